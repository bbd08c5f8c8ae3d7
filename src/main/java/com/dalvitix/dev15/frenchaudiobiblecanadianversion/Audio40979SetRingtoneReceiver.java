/*
 * Listens for the ringtone service's success and error broadcasts for the Audio40979 activity, and
 * both actions are matched without doing any work.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40979SetRingtoneReceiver extends BroadcastReceiver {

    final Audio40979 activity;


    public Audio40979SetRingtoneReceiver(Audio40979 activity0) {
        super();
        this.activity = activity0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction may return null. Calling equals on the literal keeps that from throwing, and
        // such an intent falls through both branches.
        String action = intent.getAction();

        // Both results are currently ignored.
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
