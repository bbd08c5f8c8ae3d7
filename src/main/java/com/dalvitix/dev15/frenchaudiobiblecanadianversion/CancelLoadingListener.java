/*
 * On dialog cancel, cancels audio.pendingTask with interruption allowed, clears the task and
 * pendingTrackInfoItem, and removes dialog 3. With no pending task it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener
{
	final Audio40967 audio;

	CancelLoadingListener(Audio40967 audio)
	{
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (this.audio.pendingTask != null)
		{
			this.audio.pendingTask.cancel(true);
			this.audio.pendingTask = null;
			this.audio.pendingTrackInfoItem = null;
			this.audio.removeDialog(3);
		}
	}
}
