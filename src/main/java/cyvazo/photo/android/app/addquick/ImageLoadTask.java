package cyvazo.photo.android.app.addquick;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import cyvazo.photo.android.app.addquickfzns.R;

// ImageLoadTask.java - 이미지 불러오기 (백그라운드 작업)
public class ImageLoadTask extends AsyncTask {

	final String tag = "MyAsyncTask";
	final AEdit edit;
	int state = 0;
	Context context;

	// 다이얼로그 형태
	ProgressDialog progressDialog;

	// 생성자
	public ImageLoadTask(final AEdit editActivity, final Context current) {
		edit = editActivity;
		context = current;
	}

	// 백그라운드 작업 시작 전 호출 (UI 스레드)
	@SuppressLint("InlinedApi")
	@Override
	protected void onPreExecute() {
        // THEME_HOLO_LIGHT exists only from Honeycomb; older versions get the default dialog
        // style.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            progressDialog = new ProgressDialog(context);
        }

		// 다이얼로그 형태
		progressDialog.setCancelable(false);
		// The dialog cannot be cancelled, and only showResult dismisses it.
		progressDialog.setMessage(edit.getString(R.string.loading));
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// show it
		progressDialog.show();
	}

	// 백그라운드 작업 : 메인스레드와 별도 (UI 작업을 제외한 각종 로직 처리 시 구현)
	// 백그라운드 메소드 실행시 호출, return 값은 이 메소드의 return 값
	// execute()로 받은 매개변수로 작업
	// 안의 내용 실행 시, 메인 스레드에 진행사항을 전달할 때 publishProgress() 호출 (전달한 값은
	// onProgressUpdate()로 전달됨
	protected Long loadFilterImage(final Uri... uris) {
		// 이미지 편집을 위한 객체
		edit.graffitiView = new GraffitiView(context, uris[0]);

		// 필터 선택 미리보기 이미지 생성
		try {
			// 기기에 따른 크기 변경
			edit.previewBitmap = BitmapLoader.loadThumbnail(
					edit.getBaseContext(), uris[0], 80.0f);
			// Only uris[0] is used. The thumbnail is scaled so its shorter side equals
			// filter_size, then center-cropped to a filter_size square.
			if (null != edit.previewBitmap) {
				final int width = edit.previewBitmap.getWidth();
				final int height = edit.previewBitmap.getHeight();
				final boolean landscape = width > height;
				final float size = edit.getResources().getDimension(
						R.dimen.filter_size);
				// For example, 120x80 with filter_size 60 gives scale 0.75 and 90x60, cropped at x
				// 15 to 60x60.
				final float scale = size / Math.min(width, height);
				// 가로/세로 사이즈에 따라 설정
				if (landscape) {
					edit.previewBitmap = Bitmap.createScaledBitmap(
							edit.previewBitmap, (int) (width * scale),
							(int) (height * scale), true);
					edit.previewBitmap = Bitmap.createBitmap(edit.previewBitmap,
							(edit.previewBitmap.getWidth() - edit.previewBitmap
									.getHeight()) / 2, 0, (int) size,
							(int) size);
				} else {
					edit.previewBitmap = Bitmap.createScaledBitmap(
							edit.previewBitmap, (int) (width * scale),
							(int) (height * scale), true);
					edit.previewBitmap = Bitmap.createBitmap(edit.previewBitmap, 0,
							(edit.previewBitmap.getHeight() - edit.previewBitmap
									.getWidth()) / 2, (int) size, (int) size);
				}
			} else {
				// With no thumbnail, the preview falls back to the bundled filter_00 image.
				edit.previewBitmap = (((BitmapDrawable) edit.getResources()
						.getDrawable(R.drawable.filter_00))).getBitmap();
			}
		} catch (Exception e) {
			// Any exception while decoding, scaling or cropping also falls back to filter_00.
			edit.previewBitmap = (((BitmapDrawable) edit.getResources().getDrawable(
					R.drawable.filter_00))).getBitmap();
		}
		// The result carries nothing; showResult receives null.
		return null;
	}

	// 백그라운드 작업 완료 / doInBackground() return 값 전달 받음
	protected void showResult(final Long result) {
		// Runs on the UI thread: it adds the view, sizes the layout to it, closes the dialog, then
		// redraws and refreshes the filter previews.
		edit.editLayout.addView(edit.graffitiView);
		edit.setImageSize((int) edit.graffitiView.getViewW(),
				(int) edit.graffitiView.getViewH());
		progressDialog.dismiss();
		edit.graffitiView.invalidate();
		edit.refreshFilterPreviews();
	}

	// 진행상황 업데이트 : publishProgress시 호출
	// publishProgress()로 넘겨준 값을 받아 UI작업 (진행률 표시)
	protected void updateProgress(final Integer... values) {

	}

	@Override
	protected Object doInBackground(final Object... arg0) {
		// Arguments are cast to Uri[], and only the first one is loaded.
		return loadFilterImage((Uri[]) arg0);
	}

	@Override
	protected void onPostExecute(final Object result) {
		showResult((Long) result);
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		updateProgress((Integer[]) values);
	}

}
