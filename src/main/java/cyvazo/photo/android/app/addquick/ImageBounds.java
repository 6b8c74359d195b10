package cyvazo.photo.android.app.addquick;

/**
 * Holds a GraffitiView together with the width and height of its image.
 */
class ImageBounds {
	final GraffitiView view;
	float width;
	float height;

	ImageBounds(final GraffitiView view, final float width, final float height) {
		this.view = view;
		this.width = width;
		this.height = height;
	}

}
