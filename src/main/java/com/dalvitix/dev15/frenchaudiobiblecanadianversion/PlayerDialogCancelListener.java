/*
 * Sets Audio40971.trackInfoShown to false when the dialog it is attached to is cancelled, for
 * example with the back key, so the flag no longer reports the info as showing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class PlayerDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio40971 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.trackInfoShown = false;
    }

    PlayerDialogCancelListener(Audio40971 audio1)
    {
        audio = audio1;
    }
}
