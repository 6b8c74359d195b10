/*
 * Animates ATop's scroller to a page. screenWidth is cast to int before multiplying, so 720 at
 * page 2 scrolls to x = 1440.
 */
package cyvazo.photo.android.app.addquick;

// SmoothScrollRunnable.java - 지정한 페이지 위치로 부드럽게 스크롤
class SmoothScrollRunnable implements Runnable {
	final ATop top;
	private final int position;

	SmoothScrollRunnable(final ATop imageActivity, final int value) {
		top = imageActivity;
		position = value;
	}

	@Override
	public void run() {
		top.addScroll.smoothScrollTo((int) top.screenWidth * position, 0);
	}
}
