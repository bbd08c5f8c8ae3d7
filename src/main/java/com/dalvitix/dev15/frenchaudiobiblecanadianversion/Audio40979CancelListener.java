/*
 * Cancelling the attached dialog clears the activity's showingTrackInfo flag, and nothing else
 * changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40979CancelListener implements DialogInterface.OnCancelListener {
  Audio40979CancelListener(Audio40979 audio) { this.audio = audio; }
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  final Audio40979 audio;
}
