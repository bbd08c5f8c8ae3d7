/*
 * Handles the broadcast that reports the result of setting a ringtone, alarm or notification
 * sound. It recognizes both the success action and the error action, and neither one changes any
 * state here.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40990SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio40990 activity;

	public Audio40990SetRingtoneReceiver(Audio40990 audio40990)
	{
		activity = audio40990;
	}
	
	/**
	 * The action is matched by string equality on the constant, so a null action or any other
	 * action falls through both branches without effect.
	 */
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
