/*
 * Clears Audio40975's infoDialogShowing flag when the dialog this listener is attached to is
 * cancelled instead of confirmed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	final Audio40975 player;

	CancelDismissListener(final Audio40975 player) { this.player = player; }

	@Override
	public final void onCancel(final DialogInterface dialog) { player.infoDialogShowing = false; }
}
