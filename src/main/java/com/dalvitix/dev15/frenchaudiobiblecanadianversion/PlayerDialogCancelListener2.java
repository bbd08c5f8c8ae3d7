/*
 * Sets Audio40972.trackInfoShown to false on cancel; PlayerDialogOkListener2 does the same on a
 * button click, so either way of closing the dialog leaves the flag false.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972

final class PlayerDialogCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio40972 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.trackInfoShown = false;
    }

    PlayerDialogCancelListener2(Audio40972 audio1)
    {
        audio = audio1;
    }
}
