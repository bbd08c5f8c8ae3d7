/*
 * Runnable that drives the blinking of the player's time label, using the activity's shared dirty
 * flag as the phase.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerActivityBlinkRunnable
  implements Runnable
{
  final Audio40985 activity;

  PlayerActivityBlinkRunnable(Audio40985 paramAudio40985)
  {
    this.activity = paramAudio40985;
  }

  // Toggles the current-time label on each run so that it blinks.
  @Override
  public final void run()
  {
    if (this.activity.timeCurrent != null)
    {
      // When dirty is true the label is shown (VISIBLE, 0); otherwise it is hidden but keeps its
      // space (INVISIBLE, 4). The flag then flips for the next run. Nothing happens while the
      // label is null.
      if (this.activity.dirty)
        this.activity.timeCurrent.setVisibility(0);
      else
        this.activity.timeCurrent.setVisibility(4);
      this.activity.dirty = !this.activity.dirty;
    }
  }
}
