/*
 * A receiver for cache-service broadcasts. It declares an Audio40976 field, has no constructor,
 * and never reads the intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40976AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio40976 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
