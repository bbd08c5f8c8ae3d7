package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; they currently cause no update.
 */
public class Audio40985AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Never assigned here; onReceive ignores it.
     */
    Audio40985 activity;

    /**
     * Broadcasts are received and ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
