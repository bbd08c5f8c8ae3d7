/*
 * Seek bar listener that moves playback and the time label when the user drags. onProgressChanged
 * acts only for user-initiated changes with a service present. The start and stop tracking
 * callbacks do nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class SeekPositionListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio40976 activity;

    SeekPositionListener(Audio40976 paramAudio40976)
    {
        this.activity = paramAudio40976;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
    {
        // The fromUser flag filters out setProgress calls from the progress updater, which would
        // otherwise seek to the position just read.
        if ((paramBoolean) && (this.activity.audioService != null))
        {
            // Seeking happens only when this playlist is the one playing, but the label follows
            // the thumb either way.
            if (this.activity.isPlayingThisPlaylist())
                this.activity.audioService.seekTo(paramInt);
            String str = Audio40976.formatTime(paramInt);
            this.activity.setCurrentTime(str);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar)
    {
    }
}
