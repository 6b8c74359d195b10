/*
 * Loads a small, upright thumbnail from a content Uri. The picture is decoded through
 * BitmapDecoder and copied to a private file so that its EXIF orientation can be read from a path.
 * It is then rotated by that angle.
 */
package cyvazo.photo.android.app.addquick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;

// BitmapLoader.java - 이미지 불러오기 및 EXIF 방향에 따른 회전 처리
public class BitmapLoader {
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; a missing tag, any other value or
	 * an unreadable file gives 0.
	 */
	public static int readOrientation(final String path) {		
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		int orientation = 0;
		if (null != exif) {
			final int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			if (exifOrientation != -1) {
				switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				}
			}
		}
		return orientation;
	}

	/**
	 * Any exception yields null. An OutOfMemoryError retries recursively at half the size, e.g.
	 * 160, then 80, then 40.
	 */
	public static Bitmap loadThumbnail(final Context context, final Uri origin,
			float size) {
		Bitmap bitmap = null;
		try {
			final BitmapDecoder decoder = new BitmapDecoder(context);
			final Bitmap decoded = decoder.decodeBitmap(origin, (int) size, (int) size);
			// Each call overwrites the same cache file, selected.image.
			final String realPath = copyToCache(context, origin,
					"selected.image");
			bitmap = rotateBitmap(decoded, readOrientation(realPath));
		} catch (final Exception e) {
		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
			if (null != bitmap && !bitmap.isRecycled())
				bitmap.recycle();
			bitmap = loadThumbnail(context, origin, size / 2);
		}
		return bitmap;
	}

	/**
	 * Rotates about the centre and recycles the input only when a new bitmap was made. On
	 * OutOfMemoryError the unrotated bitmap is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, final int orientation) {

		if (orientation != 0 && null != bitmap) {
			final Matrix m = new Matrix();
			m.setRotate(orientation, bitmap.getWidth() / 2.0f,
					bitmap.getHeight() / 2.0f);
			try {
				final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = rotated;
				}
			} catch (final OutOfMemoryError ex) {
			}
		}
		return bitmap;
	}

	/**
	 * Copies the stream in 4 KB chunks into an app-private file and returns its absolute path, or
	 * null if opening or copying fails.
	 */
	public static String copyToCache(final Context context, final Uri uri,
			final String fileName) {
		String filePath = null;
		// Start copy
		try (final InputStream originalFile = context.getContentResolver()
					.openInputStream(uri);
			final FileOutputStream copiedFile = context.openFileOutput(
					fileName, Context.MODE_PRIVATE)) {
			final byte[] buffer = new byte[1024 * 4];
			while (true) {
				final int length = originalFile.read(buffer);
				if (-1 == length) {
					break;
				}
				copiedFile.write(buffer, 0, length);
			}
			filePath = context.getFileStreamPath(fileName).getAbsolutePath();
		} catch (final Exception e) {
		}
		return filePath;
	}

}
