/*
 * Receives audio cache broadcasts for an Audio40967 screen. No constructor sets the activity
 * field, so it stays null unless code in the package assigns it, and onReceive only reads it into
 * a local.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for AudioCacheService broadcasts
 */
public class Audio40967AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio40967 activity;    // Parent activity

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio40967 activity = this.activity;
    }
}
