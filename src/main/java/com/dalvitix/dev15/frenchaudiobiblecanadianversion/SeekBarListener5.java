/*
 * Handles user drags of the seek bar. The service seeks only while the owner is playing its
 * playlist, but the time label follows the thumb either way. Progress set from code, and the start
 * and stop of touches, are ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener
{

	final Audio40983 audio;

    SeekBarListener5(Audio40983 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            if (audio.isPlayingPlaylist())
            {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio40983.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
