/*
 * Jumps ATop's scroller without animation to a page. screenWidth is cast to int before
 * multiplying, so 720.5 at page 3 gives 2160.
 */
package cyvazo.photo.android.app.addquick;

// ScrollToPositionRunnable.java - 스크롤을 지정한 페이지 위치로 이동시키는데 사용
class ScrollToPositionRunnable implements Runnable {
	final ATop top;
	private final int position;

	ScrollToPositionRunnable(final ATop imageActivity, final int value) {
		top = imageActivity;
		position = value;
	}

	@Override
	public void run() {
		top.addScroll.scrollTo((int) top.screenWidth * position, 0);
	}
}
