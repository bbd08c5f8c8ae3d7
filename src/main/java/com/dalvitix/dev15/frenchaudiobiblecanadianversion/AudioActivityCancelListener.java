/*
 * Dialog cancel listener that clears the activity's showingTrackInfo flag, doing for a cancel what
 * AudioActivityClickListener does for a button press.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioActivityCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio40984 activity;

  AudioActivityCancelListener(Audio40984 paramAudio40984)
  {
    this.activity = paramAudio40984;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.activity.showingTrackInfo = false;
  }
}
