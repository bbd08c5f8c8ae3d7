/*
 * Runnable that refreshes the player's seek bar and time label from the audio service position; it
 * does nothing when the service or the seek bar is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerActivityProgressRunnable
  implements Runnable
{
  final Audio40985 activity;

  PlayerActivityProgressRunnable(Audio40985 paramAudio40985)
  {
    this.activity = paramAudio40985;
  }

  // Updates the seek bar and elapsed time, and runs again a second later while playing.
  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int i = this.activity.audioService.getCurrentPosition();
        // A position of -1 is still passed to setProgress, which clamps it to the bar's range,
        // while the label shows 0:00 instead of a formatted -1.
        if (i != -1)
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setTimeCurrent(TimeFormatter.format(i));
        }
        else
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setTimeCurrent("0:00");
        }
        // The repost uses activity.progressUpdater rather than this object, and happens only while
        // playing, so updates stop once playback stops or pauses.
        if (this.activity.audioService.isPlaying())
          this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
      }
      else
      {
      }
    }
  }
}
