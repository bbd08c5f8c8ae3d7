/*
 * Forwards user drags on a seek bar to an Audio40970 screen's playback service and updates the
 * screen's time label; progress changes that the code sets itself are ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class Audio40970SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio40970 activity;
    Audio40970SeekListener(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service only seeks when it is playing this screen's playlist; otherwise only the
            // label moves.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setTimeText(Audio40970.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
