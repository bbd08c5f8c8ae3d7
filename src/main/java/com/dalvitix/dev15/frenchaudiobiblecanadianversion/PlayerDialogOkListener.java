/*
 * Sets Audio40971.trackInfoShown to false on any button click, since the which argument is
 * ignored; closing by cancel is handled by PlayerDialogCancelListener.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971

final class PlayerDialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio40971 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.trackInfoShown = false;
    }

    PlayerDialogOkListener(Audio40971 audio1)
    {
        audio = audio1;
    }
}
