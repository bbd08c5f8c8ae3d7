/*
 * Receiver tied to an Audio40983 activity that tells the set-ringtone service's success broadcast
 * apart from its error broadcast, and takes no action for either one or for any other action.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40983SetRingtoneReceiver extends BroadcastReceiver {

    final Audio40983 activity;

    public Audio40983SetRingtoneReceiver(Audio40983 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
