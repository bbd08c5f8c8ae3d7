/*
 * Whichever dialog button is pressed (the index i is ignored), showingTrackInfo is cleared on
 * Audio40966.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    final Audio40966 audio;

    DismissListener(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}
