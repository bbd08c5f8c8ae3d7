/*
 * Broadcast receiver with a package-visible Audio40982 field that this class never assigns;
 * onReceive takes no action on any intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40982AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio40982 activity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
