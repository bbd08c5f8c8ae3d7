/*
 * On cancel, interrupts the pending trackInfoTask, refreshes the track info views, resets the
 * stored track info and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40978CancelTaskListener implements DialogInterface.OnCancelListener {
  Audio40978CancelTaskListener(Audio40978 audio) { this.audio = audio; }
  public final void onCancel(DialogInterface dialog) {
    // With no task set, cancelling does nothing.
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      Audio40978.refreshTrackInfoViews(audio);
      Audio40978.resetTrackInfo(audio);
      audio.removeDialog(3);
    }
  }

  final Audio40978 audio;
}
