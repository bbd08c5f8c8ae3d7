/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained for an
 * Audio40988; nothing else changes.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
    final Audio40988 audio;
    TrackInfoFailureToast(final Audio40988 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        // Show an error and forget about it.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
