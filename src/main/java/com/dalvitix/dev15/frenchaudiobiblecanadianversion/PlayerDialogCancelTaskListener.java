/*
 * When a dialog is cancelled, aborts Audio40971's track-info task if there is one, then resumes
 * updates, clears the task and removes dialog 3. With no task set, nothing happens and dialog 3
 * stays.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class PlayerDialogCancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio40971 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            Audio40971.resumeUpdates(audio);
            Audio40971.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }

    PlayerDialogCancelTaskListener(Audio40971 audio1)
    {
        audio = audio1;
    }
}
