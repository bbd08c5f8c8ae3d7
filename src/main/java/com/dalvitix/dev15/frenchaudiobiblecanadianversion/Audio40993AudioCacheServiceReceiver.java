/*
 * Receiver whose onReceive does nothing, so each broadcast it gets is dropped; no constructor here
 * sets its activity field.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40993AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio40993 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
