/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the main audio
 * screen and, in both cases, as for any other action, does nothing; the screen it is built with is
 * held in a field for the receiver's lifetime.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40994SetRingtoneReceiver extends BroadcastReceiver {

    final Audio40994 activity;

    public Audio40994SetRingtoneReceiver(Audio40994 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // nothing to do
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
            // nothing to do
        }
    }

}
