/*
 * Each run applies the current blinkVisible flag to the blink view and then flips it, so
 * successive runs alternate between visible and invisible; nothing happens while no blink view is
 * set.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class BlinkRunnable7
    implements Runnable {
  @Override
  public void run() {
    if (audio.blinkView != null) {
      if (audio.blinkVisible)
        audio.blinkView.setVisibility(View.VISIBLE);
      else
        audio.blinkView.setVisibility(View.INVISIBLE);
      audio.blinkVisible = audio.blinkVisible ^ true;
    }
  }

  BlinkRunnable7(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
