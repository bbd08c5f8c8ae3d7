/*
 * Receiver for the ringtone service broadcasts. It reads the action and compares it with the
 * completion and error actions, but changes no state for any action.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40978SetRingtoneReceiver extends BroadcastReceiver {
	final Audio40978 activity;
	
	public Audio40978SetRingtoneReceiver(Audio40978 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action);
    	}
    }
}
