/*
 * Adapter for the photo grid: each cell shows the MediaStore micro thumbnail of an ImageItem,
 * rotated by the item's rotation, or a placeholder drawable when no thumbnail exists. The cell
 * whose position equals ATop.pendingViewId is drawn with a circle over it on a highlight bitmap
 * shared by the adapter.
 */
package cyvazo.photo.android.app.addquick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import cyvazo.photo.android.app.addquickfzns.R;

// ImageGridAdapter.java - 이미지 리스트 보일 때의 각종 선언
public class ImageGridAdapter extends ArrayAdapter {

	private int layoutId;
	/**
	 * Counts inflated rows; each new row is tagged with the next number.
	 */
	private int viewCount = 0;
	/**
	 * Zero means not yet read; getView loads it once from preferences, defaulting to 740.
	 */
	private int thumbSize;
	private Context context;
	private Canvas highlightCanvas;
	private Bitmap highlightBitmap;
	private Paint fillPaint;
	private Paint strokePaint;

	public ImageGridAdapter(final Context context, final int layoutId,
			final List list) {
		super(context, layoutId, list);
		this.layoutId = layoutId;
		this.context = context;
	}

	// 이미지 표시 기능
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		if (0 == thumbSize) {
			final Resources resources = context.getResources();
			thumbSize = PreferenceManager
					.getDefaultSharedPreferences(context).getInt(
							resources.getString(R.string.set_disp_width), 740);
		}
		View row = convertView;
		if (row == null) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutId, parent, false);
			row.setTag(viewCount++);
		}
		// The thumbnail is looked up by the item's MediaStore id on every getView call; nothing is
		// cached per position.
		final Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(),
				((ImageItem) getItem(position)).getId(),
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		Bitmap origin = null;
		if (null == thumbnail) {
			origin = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.btn_photo);
		} else {
			final int thumbWidth = thumbnail.getWidth();
			final Matrix matrix = new Matrix();
			matrix.preRotate(((ImageItem) getItem(position)).getRotation());
			// Takes a square of the thumbnail's width from its top-left corner, applying the
			// item's rotation.
			origin = Bitmap.createBitmap(thumbnail, 0, 0, thumbWidth,
					thumbWidth, matrix, true);
		}
		// The highlight bitmap and paints are made once, sized by the first cell's picture
		// width, and shared by every cell.
		if (null == highlightBitmap) {
			highlightBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getWidth(),
					Bitmap.Config.ARGB_8888);
			highlightCanvas = new Canvas(highlightBitmap);
			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setFilterBitmap(true);
			strokePaint = new Paint();
			strokePaint.setColor(context.getResources().getColor(
					R.color.btn_save_color));
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setAlpha(180);
			strokePaint.setStrokeWidth(2.0f);
			strokePaint.setDither(true);
			strokePaint.setAntiAlias(true);
			strokePaint.setFilterBitmap(true);
		}
		final ImageView imageView = (ImageView) row;
		// Each cell is a square a quarter of thumbSize; e.g. 740 gives 185 pixels.
		imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize / 4,
				thumbSize / 4));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(2, 2, 2, 2);
		// The view id is set to the grid position, so it changes whenever a recycled row is
		// reused.
		imageView.setId(position);
		// 선택된 위치의 이미지에 선택 표시
		if (ATop.pendingViewId == position) {
			// Redraws the picture over whatever the shared bitmap held before, then adds a circle
			// of radius width/3 at the centre. For width 96 that is centre 48 and radius 32.
			highlightCanvas.drawBitmap(origin, null, new Rect(0, 0,
					origin.getWidth(), origin.getHeight()), fillPaint);
			highlightCanvas.drawCircle(origin.getWidth() / 2,
					origin.getWidth() / 2, origin.getWidth() / 3, strokePaint);
			imageView.setImageBitmap(highlightBitmap);
		} else {
			// The white background is set only on this branch, so a recycled row keeps whatever
			// background it already had when highlighted.
			imageView.setImageBitmap(origin);
			imageView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		return imageView;
	}
}
