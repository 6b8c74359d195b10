/*
 * Decodes an image from a content Uri at a reduced size that still covers a requested width and
 * height. decodeBitmap first reads only the bounds, then uses computeTargetSize for each axis and
 * calculateSampleSize to pick a power-of-two subsample, and decodes again. Very large results are
 * then scaled down once more.
 */
package cyvazo.photo.android.app.addquick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

// BitmapDecoder.java - 요청 크기에 맞춰 이미지 디코딩
public class BitmapDecoder {

	private Context context;

	public BitmapDecoder(final Context context) {
		this.context = context;
	}

	/**
	 * Returns the largest power of two not above the smaller of the two size ratios, and never
	 * less than 1; e.g. 4000x3000 against 1333x1000 gives ratio min(3.0, 3.0)=3, so the result is
	 * 2.
	 */
	static int calculateSampleSize(final int width, final int height,
			final int targetWidth, final int targetHeight) {
		// 원본과 요청 크기의 가로/세로 비율 중 작은 값
		final double ratio = Math.min((double) width / targetWidth,
				(double) height / targetHeight);
		// 비율을 넘지 않는 가장 큰 2의 거듭제곱
		float sampleSize = 1.0f;
		while (sampleSize * 2.0f <= ratio) {
			sampleSize *= 2.0f;
		}
		return (int) sampleSize;
	}

	/**
	 * Computes one axis and is called twice with the arguments swapped. With both requests zero it
	 * returns the original size; with only w zero it derives w from the aspect ratio. With both
	 * set, it widens w so the image covers h; e.g. 4000x3000 asked at 1000x1000 gives 1333 for
	 * width and 1000 for height.
	 */
	private int computeTargetSize(final int width, final int height,
			final int originWidth, final int originHeight) {
		int w = width;
		int h = height;

		if (w == 0 && h == 0) {
			w = originWidth;
		} else if (w == 0) {
			w = (int) ((double) h / originHeight * originWidth);
		} else if (h != 0) {
			final double imageRatio = (double) originHeight / originWidth;
			if (imageRatio * w < h) {
				w = (int) ((double) h / imageRatio);
			}
		}
		return w;
	}

	// 이미지를 디코딩 함수
	public Bitmap decodeBitmap(final Uri origin, final int width,
			final int height) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 사이즈를 가져옴 ( 비트맵은 생성되지 않음 )
		// size retrieve
		InputStream is = context.getContentResolver().openInputStream(origin);
		// With inJustDecodeBounds set, only outWidth and outHeight are filled, so a second stream
		// must be opened for the real decode.
		BitmapFactory.decodeStream(is, null, options);
		// 사이즈 가져오기
		is.close();
		final int originWidth = options.outWidth;
		final int originHeight = options.outHeight;
		// 대상 크기 계산
		final int targetWidth = computeTargetSize(width, height, originWidth,
				originHeight);
		final int targetHeight = computeTargetSize(height, width, originHeight,
				originWidth);
		// 이미지를 읽음
		options.inJustDecodeBounds = false;
		int sampleSize = calculateSampleSize(originWidth, originHeight,
				targetWidth, targetHeight);
		// Caps the subsample at 2 when the requested width is over 160 and the longest side is
		// under 3400, which keeps more detail than a factor of 4 would.
		if (width > 160
				&& (Math.max(originWidth, originHeight) < 3400 && sampleSize >= 4)) {
			sampleSize = 2;
		}
		options.inSampleSize = sampleSize;
		is = context.getContentResolver().openInputStream(origin);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();

		if (null != bitmap
				&& (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
			// Rescaling happens only when the decoded bitmap exceeds the target and holds more
			// than 1,587,600 pixels; otherwise it is returned as decoded, or null if decoding
			// failed.
			if (bitmap.getHeight() * bitmap.getWidth() > 1587600) {
				if (targetWidth * targetHeight > 1440000) {
					final Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
							targetWidth, targetHeight, true);
					bitmap.recycle();
					bitmap = scaled;
				} else if (bitmap.getWidth() * bitmap.getHeight() > 6000000) {
					// Scales the target so its shorter side becomes 1200; e.g. 1333x1000 gets
					// ratio 1.2 and becomes 1600x1200. Above a 2:1 aspect ratio the longer side
					// becomes 1200 instead.
					final float boundary = 1200f;
					float ratio = Math.max(boundary / targetWidth, boundary
							/ targetHeight);
					if ((float) Math.max(targetWidth, targetHeight)
							/ Math.min(targetWidth, targetHeight) > 2.0f)
						ratio = Math.min(boundary / targetWidth, boundary
								/ targetHeight);
					final Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
							(int) (targetWidth * ratio),
							(int) (targetHeight * ratio), true);
					bitmap.recycle();
					bitmap = scaled;
				}
			}
		}
		return bitmap;
	}

}
