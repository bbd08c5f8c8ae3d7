/*
 * Dialog cancel listener that stops a running infoTask with interruption allowed, clears infoTask
 * and pendingInfoItem and removes dialog 3; when no task is set it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioActivityTaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio40984 activity;

  AudioActivityTaskCancelListener(Audio40984 paramAudio40984)
  {
    this.activity = paramAudio40984;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.activity.infoTask != null)
    {
      this.activity.infoTask.cancel(true);
      this.activity.infoTask = null;
      this.activity.pendingInfoItem = null;
      this.activity.removeDialog(3);
    }
  }
}
