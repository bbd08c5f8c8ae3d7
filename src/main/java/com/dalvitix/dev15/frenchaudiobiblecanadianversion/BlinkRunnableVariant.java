/*
 * Toggles the visibility of an Audio40971 blink view on each run, driven by the activity's
 * blinkVisible flag, so repeated posting makes the view blink.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class BlinkRunnableVariant implements Runnable {

    final Audio40971 activity;
    BlinkRunnableVariant(Audio40971 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                // 0 is View.VISIBLE; 4 is View.INVISIBLE, which keeps the layout space.
                activity.blinkView.setVisibility(0);
            } else {
                activity.blinkView.setVisibility(4);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
