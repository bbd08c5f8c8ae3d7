/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched; as a
 * Runnable it can be posted to the UI thread.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable {

    final Audio40970 activity;
    UnableTrackInfoToast(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
