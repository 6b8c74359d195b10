package cyvazo.photo.android.app.addquick;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.widget.GridView;

import java.util.ArrayList;

import cyvazo.photo.android.app.addquickfzns.R;

// LoadImagesTask.java - 이미지 불러오기 (백그라운드 작업)
public class LoadImagesTask extends AsyncTask implements
		DialogInterface.OnCancelListener {
	final ATop top;

	Context context;
	Cursor cursor;
	Uri uri;
	ArrayList items;
	ContentResolver resolver;

	// 생성자
	public LoadImagesTask(final ATop top, final Context current) {
		super();
		this.top = top;
		context = current;
	}

	// 백그라운드 작업 : 메인스레드와 별도 (UI 작업을 제외한 각종 로직 처리 시 구현)
	// 백그라운드 메소드 실행시 호출, return 값은 이 메소드의 return 값
	// execute()로 받은 매개변수로 작업
	// 안의 내용 실행 시, 메인 스레드에 진행사항을 전달할 때 publishProgress() 호출 (전달한 값은
	// onProgressUpdate()로 전달됨
	protected ArrayList loadImages(final Integer... params) {
		final String[] projection = { ImageColumns._ID, ImageColumns.DISPLAY_NAME, ImageColumns.BUCKET_ID,
				ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_TAKEN, ImageColumns.ORIENTATION };

		try {
			// resolver and uri are set by onPreExecute, which runs on the UI thread before this
			// method.
			cursor = resolver.query(uri, projection, null, null, null);
			// A null cursor throws here and is caught below, so the list comes back as built so
			// far.
			cursor.moveToFirst();

			final int bucketColumn = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
			final int bucketNameColumn = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
			// Only _ID must exist; the other columns use getColumnIndex and can be -1.
			final int idColumn = cursor.getColumnIndexOrThrow(ImageColumns._ID);
			final int orientationColumn = cursor.getColumnIndex(ImageColumns.ORIENTATION);

			// Cancellation is checked once per row and ends the loop with the rows gathered so
			// far.
			do {
				if (isCancelled())
					break;
				try {
					final long id = cursor.getLong(idColumn);
					final String bucketName = cursor.getString(bucketNameColumn);
					final int bucketId = cursor.getInt(bucketColumn);
					final int orientation = cursor.getInt(orientationColumn);
					// Inserting at index 0 puts rows in the reverse of query order.
					items.add(0, new ImageItem(id, bucketName, bucketId, orientation));
				} catch (final Exception e) {
				}
			} while (cursor.moveToNext());
		} catch (final Exception e) {
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (final SQLiteException e) {
				e.printStackTrace();
			}
		}
		// Never null, since onPreExecute creates the list; at worst it is empty.
		return items;
	}

	// 백그라운드 작업 완료 / doInBackground() return 값 전달 받음
	protected void showResult(final ArrayList result) {
		// Runs on the UI thread and replaces top.imageAdapter, which the item click listener
		// reads.
		top.imageAdapter = new ImageGridAdapter(
				top.getApplicationContext(), R.layout.list_img_item, result);
		final GridView imageGrid = (GridView) top
				.findViewById(R.id.gridview_image);
		imageGrid.setAdapter(top.imageAdapter);
		imageGrid.setBackgroundColor(top.getResources().getColor(
				R.color.white));
	}

	@Override
	protected Object doInBackground(final Object... arg0) {
		return loadImages((Integer[]) arg0);
	}

	// doInBackground 취소 버튼 눌렀을 때 동작
	@Override
	public void onCancel(final DialogInterface dialog) {
	}

	@Override
	protected void onPostExecute(final Object result) {
		showResult((ArrayList) result);
	}

	// doInBackground가 실행되기 바로 전 호출 (UI 작업 가능)
    @Override
    protected void onPreExecute() {
        // A new list is made on every run, before doInBackground starts.
        items = new ArrayList();
        // 미디어 스토어 사용
        resolver = top.getContentResolver();
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

}
