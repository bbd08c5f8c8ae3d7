/*
 * Listens for the ringtone service's success and error broadcasts for the Audio40980 activity, and
 * both actions are matched without doing any work.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40980SetRingtoneReceiver extends BroadcastReceiver {
    final Audio40980 activity;

    public Audio40980SetRingtoneReceiver(Audio40980 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action;

        // A null action matches neither literal, and equals on the literal keeps it from throwing.
        action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
