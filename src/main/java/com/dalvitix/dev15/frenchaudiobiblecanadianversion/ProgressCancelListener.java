/*
 * When the progress dialog is cancelled during a track info lookup, interrupts and cancels that
 * task, clears it and the info fields, and removes dialog 3; with no task running, a cancel does
 * nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener
{

	final Audio40983 audio;

    ProgressCancelListener(Audio40983 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.clearTrackInfoTask();
            audio.resetTrackInfo();
            audio.removeDialog(3);
        }
    }
}
