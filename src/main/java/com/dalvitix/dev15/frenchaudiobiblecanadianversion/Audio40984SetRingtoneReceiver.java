/*
 * Broadcast receiver bound to the Audio40984 activity passed to its constructor and kept in a
 * final field. onReceive reads the intent action and compares it with the ringtone-set and
 * ringtone-error action strings; neither comparison changes the activity or its state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40984SetRingtoneReceiver extends BroadcastReceiver {

    final Audio40984 activity;
    
    public Audio40984SetRingtoneReceiver(Audio40984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        
        action = intent.getAction();
        if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action);
        }
    }

}
