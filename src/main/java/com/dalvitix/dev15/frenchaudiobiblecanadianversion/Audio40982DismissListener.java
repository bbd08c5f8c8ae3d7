/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the flag matches the dialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class Audio40982DismissListener implements DialogInterface.OnCancelListener {
    final Audio40982 audioActivity;

    Audio40982DismissListener(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audioActivity.showingTrackInfo = false;
    }
}
