/*
 * When its dialog is cancelled, clears showingTrackInfo on Audio40973, so the activity no longer
 * treats track info as shown.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio40973 audio;
	DialogCancelListener2(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void onCancel(final DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
