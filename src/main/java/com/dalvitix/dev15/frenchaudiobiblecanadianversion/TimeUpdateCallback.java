package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Each run flips the current time between visible and invisible; the ticker's repeats make it
 * blink.
 */
final class TimeUpdateCallback implements Runnable {
  TimeUpdateCallback(Audio40978 audio) { this.audio = audio; }
  public final void run() {
    if (audio.currentTimeView != null) {
      // hasPendingUpdate is read before it is flipped, so true shows the time now and the next run
      // hides it.
      audio.currentTimeView.setVisibility(audio.hasPendingUpdate ? View.VISIBLE : View.INVISIBLE);
      audio.hasPendingUpdate = !audio.hasPendingUpdate;
    }
  }

  final Audio40978 audio;
}
