package cyvazo.photo.android.app.addquick;

import android.widget.SeekBar;

/**
 * Applies the seek bar progress as paint alpha.
 */
class BlurSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AEdit edit;

    BlurSeekListener(AEdit editActivity) {
        edit = editActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While graffitiView is null, progress is neither applied nor stored in blurProgress.
        if (edit.graffitiView != null) {
            edit.graffitiView.setPaintAlpha(progress);
            edit.blurProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Do nothing
    }
}
