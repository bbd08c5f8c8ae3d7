/*
 * When run, scrolls the view to Audio40979.trackInfoScrollY as read at that moment, not when the
 * runnable was built.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
  ScrollToBottomRunnable(Audio40979 audio, ScrollView sv) { this.audio = audio; this.scrollView = sv; }
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }

  final Audio40979 audio;
  final ScrollView scrollView;
}
