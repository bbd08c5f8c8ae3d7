/*
 * On cancel, stops any running track-info task, clears the task and the collected info, and
 * removes dialog 3; with no task it does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
	final Audio40975 player;

	MetadataCancelListener(final Audio40975 player) { this.player = player; }

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.clearTrackInfoTask();
			player.clearTrackInfo();
			player.removeDialog(3);
		}
	}
}
