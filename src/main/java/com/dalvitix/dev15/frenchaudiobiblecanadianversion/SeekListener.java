package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

/**
 * Anonymous class to respond to user using the SeekBar
 *
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Only user drags act; changes made by code are ignored.
     */
    final Audio40966 audio;

    SeekListener(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only seek if this playlist is the one playing
        if (fromUser && audio.audioService != null) {
            // Seeking is skipped when another playlist plays, so dragging cannot move someone
            // else's track, yet the shown time still follows the drag.
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setElapsedTime(Audio40966.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
