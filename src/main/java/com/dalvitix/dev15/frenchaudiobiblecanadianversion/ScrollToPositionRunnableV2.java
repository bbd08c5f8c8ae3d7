/*
 * Scrolls the view horizontally to 0 and vertically to the Audio40994 screen's trackInfoScrollY,
 * which the track-info callbacks reset to 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable {
   final Audio40994 audio;
   final ScrollView view;

   ScrollToPositionRunnableV2(Audio40994 audio, ScrollView view) {
      this.audio = audio;
      this.view = view;
   }

   @Override
   public final void run() {
      this.view.scrollTo(0, this.audio.trackInfoScrollY);
   }
}
