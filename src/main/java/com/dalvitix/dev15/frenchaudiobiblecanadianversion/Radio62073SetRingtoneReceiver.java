/*
 * Handles the result broadcasts of SetRingtoneService for the Radio62073 screen it is built with,
 * telling the RINGTONE_SET action from the ERROR action by comparing the intent's action string.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio62073SetRingtoneReceiver extends BroadcastReceiver {
	final Radio62073 activity;

	public Radio62073SetRingtoneReceiver(Radio62073 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action);
		}
	}
}
