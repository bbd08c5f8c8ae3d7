/*
 * Scrolls the given scroll view back to the activity's saved scrollY offset. The offset is read
 * when run executes, not when the runnable is built, and the horizontal offset is set to 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
   final Audio40970 activity;
   final ScrollView scrollView;

   ScrollRunnable2(Audio40970 activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.activity.scrollY);
   }
}
