/*
 * Turns user drags on the seek bar into seeks on the Audio40988's audio service and updates the
 * time label to match.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio40988 audio;
    SeekBarChangeListener2(final Audio40988 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromTouch) {
        // fromTouch filters out progress set from code, so those updates never seek back into the
        // service.
        if (fromTouch && audio.audioService != null) {
            // The label follows the thumb even when canSeek refuses the seek.
            if (audio.canSeek()) {
                audio.audioService.seekTo(progress);
            }
            // Update the current playback position label
            audio.setTime(Audio40988.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
