package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;

// ClearDialogListener.java - 다이얼로그 버튼 선택 시 편집 이미지를 원본으로 되돌림
class ClearDialogListener implements DialogInterface.OnClickListener {

	final AEdit edit;

	ClearDialogListener(final AEdit editActivity) {
		edit = editActivity;
	}

	// 다이얼로그 버튼 선택 시 호출
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Ignores which button was pressed, and does nothing if no image view has been created
		// yet.
		if (null != edit.graffitiView)
			edit.graffitiView.restoreOriginal();
	}

}
