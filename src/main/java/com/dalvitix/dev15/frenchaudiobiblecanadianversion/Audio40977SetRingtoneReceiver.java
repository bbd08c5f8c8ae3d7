/*
 * Receiver for the ringtone service's completion and error broadcasts. It holds the activity but
 * only reads the intent action, and any other action falls through both checks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40977SetRingtoneReceiver extends BroadcastReceiver {
    final Audio40977 audio;

    public Audio40977SetRingtoneReceiver(Audio40977 activity) {
        audio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Neither the completion nor the error broadcast is acted upon.
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
