package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

/**
 * Closing the track info dialog with its button clears the flag, so it is not shown again.
 */
final class Audio40980OkClickListener implements DialogInterface.OnClickListener {
    final Audio40980 activity;

    Audio40980OkClickListener(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button of the dialog clears the flag.
        activity.showingTrackInfo = false;
    }
}
