/*
 * On cancel of the loading dialog, stops a pending trackInfoTask with cancel(true), refreshes the
 * menu, clears the old track info and removes dialog 3. If no task is set, it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelMetadataListener implements DialogInterface.OnCancelListener {
    final Audio40966 audio;

    CancelMetadataListener(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.refreshOptionsMenu();
            audio.dismissTrackInfo();
            audio.removeDialog(3);
        }
    }
}
