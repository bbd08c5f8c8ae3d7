/*
 * When the track info dialog is cancelled, showingTrackInfo is cleared so Audio40966 no longer
 * treats it as shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio40966 audio;

    CancelListener(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}
