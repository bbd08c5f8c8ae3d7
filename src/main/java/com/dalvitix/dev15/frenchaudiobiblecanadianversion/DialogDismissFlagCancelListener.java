/*
 * Clears the showingTrackInfo flag of Audio40985 when the dialog is cancelled, so the flag no
 * longer reports the dialog as shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogDismissFlagCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio40985 activity;
	
	DialogDismissFlagCancelListener(final Audio40985 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
