package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

/**
 * Seeks only on user drags. The time label follows the thumb even when another playlist is
 * playing, but only this activity's playlist is seeked.
 */
final class Audio40980SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio40980 activity;

    Audio40980SeekBarListener(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false, so service-driven updates
        // never cause a seek.
        if (fromUser && (activity.audioService != null)) {
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.formatTime(progress));
        }
    }

    /**
     * Nothing is needed at drag start or end, because seeking happens on each change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
