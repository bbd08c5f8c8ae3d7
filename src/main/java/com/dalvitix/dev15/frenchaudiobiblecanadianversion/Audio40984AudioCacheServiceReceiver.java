/*
 * Broadcast receiver with an unassigned Audio40984 field; onReceive copies that field into a local
 * and does nothing with the intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40984AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio40984 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio40984 activity2 = this.activity;
    }

}
