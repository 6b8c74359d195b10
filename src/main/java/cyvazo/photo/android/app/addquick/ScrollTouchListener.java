package cyvazo.photo.android.app.addquick;

import android.view.MotionEvent;
import android.view.View;

// ScrollTouchListener.java - 스크롤 터치를 뗄 때 이전/다음 페이지로 이동
class ScrollTouchListener implements View.OnTouchListener {

	final AEdit edit;

	ScrollTouchListener(final AEdit editActivity) {
		edit = editActivity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		final int action = event.getActionMasked();
		// Only single-finger releases snap; all other events return false and reach the scroll
		// view.
		if (1 == event.getPointerCount()) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Moves at most one page per release, toward the drag direction from the last
				// snapped offset, kept within 0..pageCount-1.
				if (edit.scrollOffset < edit.scrollView.getScrollX()) {
					if (edit.pageIndex < edit.pageCount - 1)
						edit.pageIndex++;
				} else if (edit.scrollOffset > edit.scrollView.getScrollX()) {
					if (0 < edit.pageIndex)
						edit.pageIndex--;
				}
				edit.scrollOffset = edit.pageIndex * edit.displayWidth;
				edit.scrollView.smoothScrollTo(edit.pageIndex
						* edit.displayWidth, 0);
				return true;
			default:
				break;
			}
		}
		return false;
	}

}
