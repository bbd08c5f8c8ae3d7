/*
 * Runnable that removes dialog 3 and shows a long toast (length 1) with the
 * unable_to_get_track_info message on the player activity.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class PlayerActivityUnableInfoToast
  implements Runnable
{
  final Audio40985 activity;

  PlayerActivityUnableInfoToast(Audio40985 paramAudio40985)
  {
    this.activity = paramAudio40985;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
