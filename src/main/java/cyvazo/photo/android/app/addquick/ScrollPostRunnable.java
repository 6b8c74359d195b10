/*
 * Jumps the edit screen's scroll view, without animation, to x = displayWidth × position; e.g.
 * width 720 and page 2 give 1440.
 */
package cyvazo.photo.android.app.addquick;

// ScrollPostRunnable.java - 스크롤을 지정한 페이지 위치로 이동시키는데 사용
class ScrollPostRunnable implements Runnable {

	final AEdit edit;
	private final int position;

	ScrollPostRunnable(final AEdit editActivity, final int value) {
		edit = editActivity;
		position = value;
	}

	@Override
	public void run() {
		edit.scrollView.scrollTo(edit.displayWidth * position, 0);
	}

}
