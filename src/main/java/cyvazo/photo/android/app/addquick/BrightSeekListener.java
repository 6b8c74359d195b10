/*
 * Sends each seek bar change to the editor's graffitiView as paint brightness. Changes are ignored
 * while that view is null, and nothing is stored on AEdit, unlike the blur and filter listeners.
 */
package cyvazo.photo.android.app.addquick;

import android.widget.SeekBar;

/**
 * Applies the seek bar progress as paint brightness.
 */
class BrightSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AEdit edit;

    BrightSeekListener(AEdit editActivity) {
        edit = editActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (edit.graffitiView != null) {
            edit.graffitiView.setBrightPaint(progress);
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
