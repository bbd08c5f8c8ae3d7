/*
 * On dialog cancel, cancels a started track info task with interruption, then resets the
 * play/pause button, dismisses the progress dialog and removes dialog 3; with no task nothing
 * happens.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelInfoTaskOnCancel
    implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(DialogInterface dialog) {
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
	  audio.setPlayPauseButtonState();
      audio.dismissProgressDialog();
      audio.removeDialog(3);
    }
  }

  CancelInfoTaskOnCancel(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
