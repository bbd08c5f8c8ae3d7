/*
 * Removes dialog 3 and shows a long toast saying that track info could not be obtained; no fields
 * or flags change.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

final class LegacyTrackInfoFailureToast implements Runnable {
    final Audio40989 audio;
    LegacyTrackInfoFailureToast(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        // Show an error and forget about it.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
