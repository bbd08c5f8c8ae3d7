/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio40982 audioActivity;

    DismissClickListener(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audioActivity.showingTrackInfo = false;
    }
}
