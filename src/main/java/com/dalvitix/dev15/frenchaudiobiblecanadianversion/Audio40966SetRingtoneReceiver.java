/*
 * Listens for ringtone service results for an Audio40966 screen. It matches both the ringtone-set
 * and the error actions, and neither branch changes the screen or the activity it holds.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40966SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio40966 activity;

	public Audio40966SetRingtoneReceiver(Audio40966 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
