/*
 * Handles seek bar drags on Audio40982. Only user changes act, and only when a service is bound.
 * The time text always follows the drag, but the service seeks only while isPlaylistPlaying is
 * true.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio40982 audioActivity;

    SeekListener2(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // setProgress calls from the periodic updaters arrive with fromUser false, so they never
        // cause a seek back into the service.
        if (fromUser && audioActivity.audioService != null) {
            if (audioActivity.isPlaylistPlaying())
                audioActivity.audioService.seekTo(progress);
            Audio40982.setCurrentTimeText(audioActivity, Audio40982.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
