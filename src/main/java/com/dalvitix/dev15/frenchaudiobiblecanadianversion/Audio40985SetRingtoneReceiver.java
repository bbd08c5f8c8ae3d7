/*
 * Broadcast receiver bound to the Audio40985 activity from its constructor; onReceive reads the
 * action and compares it with the ringtone-set and ringtone-error strings, without changing the
 * activity.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40985SetRingtoneReceiver extends BroadcastReceiver {
	final Audio40985 activity;

	public Audio40985SetRingtoneReceiver(Audio40985 audio40985) {
		activity = audio40985;
	}

	@Override
	public void onReceive( Context context, Intent target ) {
		String action = target.getAction();
		if ( !"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals( action );
		}
	}
}
