package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog with back clears the same flag as its button.
 */
final class Audio40980DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio40980 activity;

    Audio40980DialogCancelListener(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Without this, dismissing with back would leave showingTrackInfo true.
        activity.showingTrackInfo = false;
    }
}
