/*
 * Clears the owner's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; the which argument is ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener
{

	final Audio40983 audio;

    DialogOkListener(Audio40983 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
