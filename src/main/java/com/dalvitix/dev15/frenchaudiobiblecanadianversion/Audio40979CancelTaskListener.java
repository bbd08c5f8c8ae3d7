/*
 * On cancel, interrupts the pending trackInfoTask, refreshes the track info views, resets the
 * stored track info and removes dialog 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40979CancelTaskListener implements DialogInterface.OnCancelListener {
  Audio40979CancelTaskListener(Audio40979 audio) { this.audio = audio; }
  public final void onCancel(DialogInterface dialog) {
    // With no task set, cancelling does nothing.
    if (audio.trackInfoTask != null) {
      audio.trackInfoTask.cancel(true);
      Audio40979.refreshTrackInfoViews(audio);
      Audio40979.resetTrackInfo(audio);
      audio.removeDialog(3);
    }
  }

  final Audio40979 audio;
}
