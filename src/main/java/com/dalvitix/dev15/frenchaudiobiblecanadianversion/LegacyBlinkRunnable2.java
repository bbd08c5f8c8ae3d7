package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Each run applies the current blinkVisible flag to the Audio40988 blink view and then flips it,
 * so successive runs alternate between visible and invisible; nothing happens while no blink view
 * is set.
 */
final class LegacyBlinkRunnable2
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

  LegacyBlinkRunnable2(Audio40988 a) {
    audio = a;
  }

  final Audio40988 audio;
}
