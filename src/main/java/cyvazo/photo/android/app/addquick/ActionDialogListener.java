package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;

// ActionDialogListener.java - 다이얼로그 버튼 선택 시 동작 코드에 따라 처리
class ActionDialogListener implements DialogInterface.OnClickListener {

	final ATop top;
	private final int action;

	ActionDialogListener(final ATop imageActivity, final int value) {
		top = imageActivity;
		action = value;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only action code 100 does anything (taking a photo); every other code ignores the click.
		switch (action) {
		case 100:
			// 사진 촬영 실행
			top.openCamera();
			break;
		default:
			break;
		}
	}
}
