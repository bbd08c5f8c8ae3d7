/*
 * Runnable that scrolls the given ScrollView to the saved offset trackInfoScrollY, with x fixed at
 * 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class AudioActivityScrollRunnable
  implements Runnable
{
  final Audio40984 activity;
  final ScrollView scrollView;

  AudioActivityScrollRunnable(Audio40984 paramAudio40984, ScrollView paramScrollView)
  {
    this.activity = paramAudio40984;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
