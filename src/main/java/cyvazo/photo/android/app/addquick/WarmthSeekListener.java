package cyvazo.photo.android.app.addquick;

import android.widget.SeekBar;

// WarmthSeekListener.java - 시크바 값에 따라 이미지 색온도(따뜻함) 변경
class WarmthSeekListener implements SeekBar.OnSeekBarChangeListener {

	final AEdit edit;

	WarmthSeekListener(final AEdit editActivity) {
		edit = editActivity;
	}

	// 시크바 값 변경 시 호출
	@Override
	public void onProgressChanged(final SeekBar bar, final int progress,
			final boolean fromUser) {
		// The view may not exist before loading finishes, and progress is passed on unchanged as
		// the warmth.
		if (null != edit.graffitiView)
			edit.graffitiView.setWarmth(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
