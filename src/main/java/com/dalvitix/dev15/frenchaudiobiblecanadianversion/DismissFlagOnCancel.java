/*
 * Clears the track-info-shown flag when the dialog is cancelled without a button press, so the
 * flag follows the screen.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissFlagOnCancel 
    implements DialogInterface.OnCancelListener {
  @Override
  public void onCancel(DialogInterface dialog) {
    audio.trackInfoShown = false;
  }

  DismissFlagOnCancel(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
