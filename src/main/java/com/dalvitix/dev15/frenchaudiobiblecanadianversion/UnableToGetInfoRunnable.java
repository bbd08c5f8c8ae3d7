package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained, with the
 * player as context.
 */
final class UnableToGetInfoRunnable implements Runnable {
	final Audio40975 player;

	UnableToGetInfoRunnable(final Audio40975 player) { this.player = player; }

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
