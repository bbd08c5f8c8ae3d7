/*
 * On any button click in its dialog, whichever button it is, clears showingTrackInfo on
 * Audio40973.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
	final Audio40973 audio;
	DialogClickListener2(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void onClick(final DialogInterface dialog,final int which) {
		audio.showingTrackInfo = false;
	}
}
