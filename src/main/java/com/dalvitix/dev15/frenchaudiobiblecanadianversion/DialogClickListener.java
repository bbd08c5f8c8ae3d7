/*
 * Clears the Audio40970 showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked, whichever button that is.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio40970 activity;
    DialogClickListener(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
