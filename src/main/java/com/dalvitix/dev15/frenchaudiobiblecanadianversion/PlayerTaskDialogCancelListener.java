/*
 * When the loading dialog is cancelled, this cancels the running track-info task, allowing
 * interruption. It then refreshes the track-info views, resets their fields and removes dialog 3.
 * With no task set, cancelling does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class PlayerTaskDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio40986 activity;
	
	PlayerTaskDialogCancelListener(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			
			Audio40986.refreshTrackInfoViews(activity);
			Audio40986.resetTrackInfoFields(activity);
			
			// Dialog 3 is the loading dialog shown while track info is fetched
			activity.removeDialog(3);
		}
	}
}
