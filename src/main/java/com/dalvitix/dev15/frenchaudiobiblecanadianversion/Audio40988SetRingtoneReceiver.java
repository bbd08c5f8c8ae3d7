/*
 * Receives the RINGTONE_SET and ERROR broadcasts that the activity registers it for. Both actions,
 * like any other, complete without touching the held activity or showing anything.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40988SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio40988 activity;

	public Audio40988SetRingtoneReceiver(Audio40988 audio40988)
	{
		activity = audio40988;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// No action is taken on success
    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
    		// No action is taken on error
    	}
	}
}
