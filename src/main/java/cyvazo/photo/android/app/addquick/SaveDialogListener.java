package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;

// SaveDialogListener.java - 다이얼로그 버튼 클릭 시 인텐트 전송
class SaveDialogListener implements DialogInterface.OnClickListener {

	final ATop top;
	private final String packageName;
	private final String className;

	SaveDialogListener(final ATop imageActivity, final String packageName,
			final String className) {
		top = imageActivity;
		this.packageName = packageName;
		this.className = className;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Sends the package and class name given at construction, whichever button was pressed.
		top.startAppIntent(packageName, className);
	}
}
