/*
 * Cancelling the dialog this listener is attached to clears the activity's showingTrackInfo flag,
 * and nothing else changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40978CancelListener implements DialogInterface.OnCancelListener {
  Audio40978CancelListener(Audio40978 audio) { this.audio = audio; }
  public final void onCancel(DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  final Audio40978 audio;
}
