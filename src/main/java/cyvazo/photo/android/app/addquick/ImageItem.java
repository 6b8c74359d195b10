package cyvazo.photo.android.app.addquick;

// ImageItem.java - one picture of the media store: LoadImagesTask makes it, the grid shows it
class ImageItem {
	private final long id;
	private final int orientation;

	ImageItem(final long id, final String bucketName, final int bucketId,
			final int orientation) {
		this.id = id;
		this.orientation = orientation;
	}

	/**
	 * The media store row id; a picked cell's stored URI is the images content URI ending in this
	 * id.
	 */
	long getId() {
		return id;
	}

	/** The orientation in degrees, by which the grid turns the thumbnail. */
	int getRotation() {
		return orientation;
	}

}
