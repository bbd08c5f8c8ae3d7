/*
 * Toggles the visibility of an Audio40970 current-time view on each run, so posting it repeatedly
 * makes the view blink; the shared blinkVisible flag picks the next state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class BlinkRunnable2 implements Runnable {
    final Audio40970 activity;
    BlinkRunnable2(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the view's layout space
                // while it is hidden.
                activity.currentTimeView.setVisibility(0);
            } else {
                activity.currentTimeView.setVisibility(4);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
