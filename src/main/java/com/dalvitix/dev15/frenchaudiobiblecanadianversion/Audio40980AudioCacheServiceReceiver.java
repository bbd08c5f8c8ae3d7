/*
 * A broadcast receiver meant for the Audio40980 cache service whose onReceive ignores every
 * intent; its activity field is never assigned here.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40980AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio40980 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
