/*
 * Scrolls the view horizontally to 0 and vertically to the Audio40993 screen's trackInfoScrollY,
 * which the track-info callbacks reset to 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7 implements Runnable {
   final ScrollView view;
   final Audio40993 audio;

   ScrollToPositionRunnable7(Audio40993 audio, ScrollView sv) {
      this.audio = audio;
	   this.view = sv;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
