/*
 * Clears the Audio40990 activity's infoDialogShown flag on a click of any button of the dialog it
 * listens to, whatever index arrives.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class AudioDialogOkListenerAlt
        implements android.content.DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.infoDialogShown = false;
	}

	AudioDialogOkListenerAlt(Audio40990 audioactivity) {
		activity = audioactivity;
	}

	final Audio40990 activity;
}
