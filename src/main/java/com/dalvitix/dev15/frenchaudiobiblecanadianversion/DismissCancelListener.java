/*
 * Clears trackInfoShown on an Audio40988 when the dialog it watches is cancelled, so the activity
 * no longer treats track info as showing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio40988 audio;
    DismissCancelListener(final Audio40988 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        audio.trackInfoShown = false;
    }
}
