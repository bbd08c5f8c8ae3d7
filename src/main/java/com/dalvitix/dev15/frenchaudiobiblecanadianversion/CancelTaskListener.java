/*
 * When its dialog is cancelled, stops a running trackInfoTask, then refreshes the track info view,
 * clears track info state and removes dialog 3. With no task it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio40982 audioActivity;

    CancelTaskListener(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audioActivity.trackInfoTask != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread.
            audioActivity.trackInfoTask.cancel(true);
            Audio40982.updateTrackInfoView(audioActivity);
            Audio40982.clearTrackInfoState(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
