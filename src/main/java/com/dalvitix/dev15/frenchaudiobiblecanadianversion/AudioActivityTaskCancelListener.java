package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Cancels the pending info task, interrupting it if it is running, and removes the progress
 * dialog.
 */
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
    // With no task there is nothing to cancel, and the dialog is left as it is.
    if (this.activity.infoTask != null)
    {
      this.activity.infoTask.cancel(true);
      Audio40984.access$5100(this.activity);
      Audio40984.access$4400(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
