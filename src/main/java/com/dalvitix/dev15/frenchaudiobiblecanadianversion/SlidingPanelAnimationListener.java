package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.animation.Animation;

/**
 * SlidingPanel's animation listener. SlidingPanel starts no animation, so there is nothing to do.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    /**
     * All three callbacks are empty, so attaching this listener changes nothing about an
     * animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
