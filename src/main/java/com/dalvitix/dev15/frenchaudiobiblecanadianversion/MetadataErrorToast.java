package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

/**
 * Anonymous class to display an error toast when the
 * track info can't be displayed
 *
 */
final class MetadataErrorToast implements Runnable {
    /**
     * Used when no track info can be shown at all; it only removes the loading message and warns.
     */
    final Audio40966 audio;

    MetadataErrorToast(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        // The activity is the context, so the toast must be shown while it is alive.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
