/*
 * Clears the showingTrackInfo flag of Audio40986 when the dialog is cancelled, so the flag no
 * longer reports it as shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class PlayerDialogCancelListener3 implements DialogInterface.OnCancelListener {
	
	final Audio40986 activity;
	
	PlayerDialogCancelListener3(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
