/*
 * Receives the success and error broadcasts of SetRingtoneService on behalf of Audio40972. Both
 * branches are empty, so neither result changes the activity; the constructor only stores the
 * owning activity.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40972SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio40972 activity;

	public Audio40972SetRingtoneReceiver(Audio40972 audio40972)
	{
		activity = audio40972;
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
