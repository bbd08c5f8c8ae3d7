/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled, the
 * same change DialogOkListener makes on a click.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener
{

	final Audio40983 audio;

    DialogCancelListener3(Audio40983 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
