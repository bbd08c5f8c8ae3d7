/*
 * Receiver for cache-service broadcasts. For any intent it only calls Audio40978.isListLogEnabled;
 * it has no constructor taking the activity, so its activity field starts null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40978AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio40978 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio40978.isListLogEnabled();
    }
}
