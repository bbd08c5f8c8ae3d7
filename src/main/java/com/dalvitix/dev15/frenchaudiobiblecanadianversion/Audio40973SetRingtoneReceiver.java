package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver class
 */
public class Audio40973SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Listens for the ringtone service's results; both outcomes are accepted with no further
	 * action.
	 */
	final Audio40973 activity;

	public Audio40973SetRingtoneReceiver(Audio40973 newActivity) {
		activity = newActivity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is compared first, so a null action from getAction matches neither branch
        // instead of throwing.
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// Nothing to do when the ringtone has been set
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
        	// Nothing to do on an error
        }
    }
};
