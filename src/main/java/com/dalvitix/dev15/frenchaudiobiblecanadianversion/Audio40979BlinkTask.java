/*
 * Each run flips currentTimeView between visible (0) and invisible (4), with unusedFlag as the
 * phase; while the view is null, neither the view nor the flag changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class Audio40979BlinkTask implements Runnable {
  Audio40979BlinkTask(Audio40979 audio) { this.audio = audio; }
  public final void run() {
    // Toggles the view's visibility on each run
    if (audio.currentTimeView != null) {
      if (audio.unusedFlag) {
        audio.currentTimeView.setVisibility(0);
      } else {
        audio.currentTimeView.setVisibility(4);
      }
      audio.unusedFlag = !audio.unusedFlag;
    }
  }

  final Audio40979 audio;
}
