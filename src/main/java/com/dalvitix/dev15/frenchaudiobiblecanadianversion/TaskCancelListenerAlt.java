/*
 * When the dialog is cancelled, cancels the Audio40990 activity's running task with interruption,
 * clears the task and track-info item references, and removes dialog 3; with no task it does
 * nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class TaskCancelListenerAlt
        implements android.content.DialogInterface.OnCancelListener
{
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.currentTask != null) {
			activity.currentTask.cancel(true);
			Audio40990.clearCurrentTask(activity);
			Audio40990.clearTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}

	TaskCancelListenerAlt(Audio40990 audioactivity) {
		activity = audioactivity;
	}

	final Audio40990 activity;
}
