package cyvazo.photo.android.app.addquick;

/**
 * Holds a GraffitiView together with an x and y offset.
 */
class ImageBounds {
	final GraffitiView view;
	float offsetX;
	float offsetY;

	ImageBounds(final GraffitiView view, final float x, final float y) {
		this.view = view;
		offsetX = x;
		offsetY = y;
	}

}
