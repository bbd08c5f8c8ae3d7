/*
 * When the loading dialog is cancelled, this cancels the track-info task, allowing interruption.
 * It then clears the task and pending-track references on Audio40985 and removes dialog 3. With no
 * task set, nothing happens.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class TaskDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio40985 activity;
	
	TaskDialogCancelListener(final Audio40985 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			
			activity.trackInfoTask = null;
			activity.pendingTrack = null;
			
			// Dialog 3 is the loading dialog shown while track info is fetched
			activity.removeDialog(3);
		}
	}
}
