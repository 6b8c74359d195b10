/*
 * Snaps ATop's horizontal scroller to whole pages when one finger is lifted. It moves the page
 * index by at most one toward the drag direction, then smooth-scrolls to that page and selects the
 * view for it.
 */
package cyvazo.photo.android.app.addquick;

import android.view.MotionEvent;
import android.view.View;

// PageSwipeTouchListener.java - 스크롤 터치를 뗄 때 이전/다음 페이지로 이동
class PageSwipeTouchListener implements View.OnTouchListener {
	final ATop top;

	PageSwipeTouchListener(final ATop top) {
		this.top = top;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		final int action = event.getActionMasked();
		if (1 == event.getPointerCount()) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Compares the current scroll with the last snapped offset. E.g. with screenWidth
				// 720 and offset 720, a scrollX of 900 moves page 1 to 2, kept below pageCount.
				if (top.scrollOffset < top.addScroll.getScrollX()) {
					if (top.pageIndex < top.pageCount - 1)
						top.pageIndex++;
				} else if (top.scrollOffset > top.addScroll.getScrollX()) {
					if (0 < top.pageIndex)
						top.pageIndex--;
				}
				// Resyncs the snapped offset so the next release is measured from the new page.
				top.scrollOffset = top.pageIndex * top.screenWidth;
				top.addScroll.smoothScrollTo(
						(int) (top.pageIndex * top.screenWidth), 0);
				top.selectView(top.getViewFromPosition(top.pageIndex));
				return true;
			default:
				break;
			}
		}
		// Multi-finger touches and other actions are not consumed, so the scroller keeps handling
		// the drag itself.
		return false;
	}

}
