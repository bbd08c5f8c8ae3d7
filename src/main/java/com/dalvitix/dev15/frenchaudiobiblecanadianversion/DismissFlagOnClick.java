/*
 * Clears the track-info-shown flag on any button press in the dialog; the button id is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissFlagOnClick 
    implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int button) {
    audio.trackInfoShown = false;
  }

  DismissFlagOnClick(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
