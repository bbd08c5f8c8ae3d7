/*
 * Dialog button handler that clears Audio40975's infoDialogShowing flag; the button index is
 * ignored, so every button does the same.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class OkDismissListener implements DialogInterface.OnClickListener {
	final Audio40975 player;

	OkDismissListener(final Audio40975 player) { this.player = player; }

	@Override
	public final void onClick(final DialogInterface d, final int which) { player.infoDialogShowing = false; }
}
