package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for SetRingtoneService broadcasts
 */
public class Audio40967SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Held for the receiver's whole lifetime, so a registered receiver keeps the activity
     * reachable until it is unregistered.
     */
    final Audio40967 activity;  // Parent activity

    /**
     * Creates new SetRingtoneReceiver for specified activity
     *
     * @param activity Parent activity
     */
    public Audio40967SetRingtoneReceiver(Audio40967 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        // Both result actions are matched but ignored, and any other action also falls through
        // with no effect.
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
