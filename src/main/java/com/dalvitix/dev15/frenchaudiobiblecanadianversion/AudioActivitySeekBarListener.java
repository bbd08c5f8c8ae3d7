/*
 * Seek bar listener that acts only on user changes, and only while the audio service is bound. It
 * seeks the service only when this activity's playlist is the one playing, but it always updates
 * the current-time label from the new progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioActivitySeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio40984 activity;

  AudioActivitySeekBarListener(Audio40984 paramAudio40984)
  {
    this.activity = paramAudio40984;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // fromUser is false for programmatic setProgress calls, which must not cause a seek.
    if ((paramBoolean) && (this.activity.audioService != null))
    {
      if (this.activity.isPlayingThisPlaylist())
        this.activity.audioService.seekTo(paramInt);
      this.activity.setCurrentTime(TimeFormatter.format(paramInt));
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
