/*
 * Handles a tap on a photo in the grid. It stores the position on ATop, builds a MediaStore
 * content Uri from the item id and loads a 160-pixel thumbnail into the selection preview. A tap
 * on the pending position hides the check panel and saves the no-uri string. Any other tap shows
 * the panel and saves the Uri. If no thumbnail loads, an error dialog is shown.
 */
package cyvazo.photo.android.app.addquick;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cyvazo.photo.android.app.addquickfzns.R;

// ImageItemClickListener.java - 아이템 클릭한 부분 선택됐음을 표시함
class ImageItemClickListener implements AdapterView.OnItemClickListener {

	final ATop top;

	ImageItemClickListener(final ATop imageActivity) {
		top = imageActivity;
	}
	

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		// 현재 선택한 위치(position) 저장
		top.selectedPosition = position;
		// 선택한 위치 시각화되도록
		top.imageGrid.setItemChecked(position, true);
		
		// 선택한 위치에 해당하는 아이템 전달
		final ImageItem selected = (ImageItem) top.imageAdapter
				.getItem(position);
		// The Uri is stored on ATop before loading, so it stays set even when the load fails.
		top.pendingUri = ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.getId());
		final Bitmap bitmap = BitmapLoader.loadThumbnail(
				top.getActivityContext(), top.pendingUri, 160.0f);
		if (null != bitmap) {
			// 눌렀던 이미지 다시 선택하면 패널 사라짐
			final ImageView selectedImg = (ImageView) top.findViewById(R.id.top_select_img);
			selectedImg.setImageBitmap(bitmap);
			// The comparison uses pendingViewId as it stands before hideCheckPanel or
			// showCheckPanel runs.
			if (ATop.pendingViewId == position) {
				top.hideCheckPanel(position);
				top.saveImageUri(top
						.getActivityContext()
						.getString(R.string.setvalue_no_uri));
			} else {
				top.showCheckPanel(position);
				top.saveImageUri(top.pendingUri.toString());
			}
		} else {
			// 에러 다이얼로그 표시
			top.showSelectOtherDialog(0);
		}
	}

}
