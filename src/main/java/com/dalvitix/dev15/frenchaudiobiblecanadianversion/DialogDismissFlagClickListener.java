/*
 * Clears the showingTrackInfo flag of Audio40985 when any dialog button is clicked. The button id
 * is ignored, so every button behaves the same way.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogDismissFlagClickListener implements DialogInterface.OnClickListener {
	
	final Audio40985 activity;
	
	DialogDismissFlagClickListener(final Audio40985 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.showingTrackInfo = false;
	}
}
