package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

/**
 * Scrolls the given view to trackInfoScrollY, read when the runnable runs rather than when it is
 * built, so a later update of the offset still applies.
 */
final class ScrollToPositionRunnable4
    implements Runnable {
  @Override
  public void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }

  ScrollToPositionRunnable4(Audio40987 a1, ScrollView scrollview) {
    audio = a1;
    scrollView = scrollview;
  }

  final Audio40987 audio;
  final ScrollView scrollView;
}
