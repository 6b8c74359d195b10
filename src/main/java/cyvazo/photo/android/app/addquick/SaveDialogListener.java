package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;

// SaveDialogListener.java - 다이얼로그 버튼 클릭 시 인텐트 전송
class SaveDialogListener implements DialogInterface.OnClickListener {

	final ATop top;
	private final String name;
	private final String value;

	SaveDialogListener(final ATop imageActivity, final String n,
			final String v) {
		top = imageActivity;
		name = n;
		value = v;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Sends the name and value captured at construction, whichever button was pressed.
		top.startAppIntent(name, value);
	}
}
