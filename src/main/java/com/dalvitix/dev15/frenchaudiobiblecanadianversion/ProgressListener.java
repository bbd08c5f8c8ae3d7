package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Each run flips the current time between visible and invisible; the ticker's repeats make it
 * blink.
 */
final class ProgressListener implements Runnable {
    final Audio40980 activity;

    ProgressListener(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTimeView != null) {
            if (activity.trackInfoRequested) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after each change, so the next run undoes this one. With no view, the phase
            // stays put.
            activity.trackInfoRequested = !activity.trackInfoRequested;
        }
    }
}
