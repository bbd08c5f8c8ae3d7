/*
 * Receiver for Audio40979 cache-service broadcasts. It has no constructor taking the activity, so
 * its activity field starts null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40979AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio40979 activity;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
