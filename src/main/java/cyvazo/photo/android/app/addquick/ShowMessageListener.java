package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;

// ShowMessageListener.java - 다이얼로그 버튼 클릭 시 마켓 열기
class ShowMessageListener implements DialogInterface.OnClickListener {
	final ATop top;
	private final String packageName;

	ShowMessageListener(final ATop imageActivity, final String packageName) {
		top = imageActivity;
		this.packageName = packageName;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Passes the stored package name to openGooglePlay whichever button was pressed.
		top.openGooglePlay(packageName);
	}
}
