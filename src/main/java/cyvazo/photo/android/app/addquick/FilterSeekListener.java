/*
 * Sends each seek bar change to the editor's graffitiView as the filter effect and records it in
 * filterEffectProgress. While the view is null, the progress is neither applied nor recorded.
 */
package cyvazo.photo.android.app.addquick;

import android.widget.SeekBar;

/**
 * Applies the seek bar progress as filter effect.
 */
class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AEdit edit;

    FilterSeekListener(AEdit editActivity) {
        edit = editActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (edit.graffitiView != null) {
            edit.graffitiView.setEffect(progress);
            edit.filterEffectProgress = progress;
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
