/*
 * Removes dialog 3 and shows a long toast (duration 1, LENGTH_LONG) with the
 * unable_to_get_track_info text.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Audio40982 audioActivity;

    ToastRunnable(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Toast.makeText(audioActivity, R.string.unable_to_get_track_info, 1).show();
    }
}
