/*
 * Cancelling the watched dialog clears the trackInfoShown flag on an Audio40989; nothing else is
 * touched.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class LegacyDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio40989 audio;
    LegacyDismissCancelListener(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.trackInfoShown = false;
    }
}
