/*
 * Receives broadcasts for the activity passed to it, reads each action and tests it against the
 * ringtone service's set and error action names.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40986SetRingtoneReceiver extends BroadcastReceiver {
	final Audio40986 activity;

	public Audio40986SetRingtoneReceiver(Audio40986 audio40986) {
		activity = audio40986;
	}

	@Override
	public void onReceive( Context context, Intent target ) {
		// The action may be null, which is why the literal's equals is called rather than the
		// action's.
		String action = target.getAction();
		if ( !"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals( action );
		}
	}
}
