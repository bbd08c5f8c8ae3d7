/*
 * Clears the showingTrackInfo flag of Audio40986 on any dialog button click. The button id is
 * ignored, so every button acts alike.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio40986 activity;
	
	PlayerDialogClickListener(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		activity.showingTrackInfo = false;		
	}
}
