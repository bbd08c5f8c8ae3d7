/*
 * Sets Audio40972.trackInfoShown to false on any button click, whichever button is pressed;
 * closing by cancel is handled by PlayerDialogCancelListener2.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972

final class PlayerDialogOkListener2
    implements android.content.DialogInterface.OnClickListener
{

    final Audio40972 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.trackInfoShown = false;
    }

    PlayerDialogOkListener2(Audio40972 audio1)
    {
        audio = audio1;
    }
}
