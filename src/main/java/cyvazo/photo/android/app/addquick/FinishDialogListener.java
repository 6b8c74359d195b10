package cyvazo.photo.android.app.addquick;

import android.content.DialogInterface;
import android.content.Intent;

// FinishDialogListener.java - 다이얼로그 버튼 선택 시 처음 화면(ATop)으로 이동 후 편집 화면 종료
class FinishDialogListener implements DialogInterface.OnClickListener {

	final AEdit edit;

	FinishDialogListener(final AEdit editActivity) {
		edit = editActivity;
	}

	// 다이얼로그 버튼 선택 시 호출
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Opens ATop first and then finishes this screen, whichever dialog button was pressed.
		edit.startActivity(new Intent(edit.getBaseContext(), ATop.class));
		edit.finish();
	}

}
