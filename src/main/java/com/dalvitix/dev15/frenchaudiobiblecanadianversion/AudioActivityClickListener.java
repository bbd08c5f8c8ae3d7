/*
 * Dialog button handler that clears the activity's showingTrackInfo flag for any button, whatever
 * index is passed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioActivityClickListener
  implements DialogInterface.OnClickListener
{
  final Audio40984 activity;

  AudioActivityClickListener(Audio40984 paramAudio40984)
  {
    this.activity = paramAudio40984;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.showingTrackInfo = false;
  }
}
