/*
 * Receives a broadcast and only copies its package-private activity field into a local variable;
 * onReceive changes no state and ignores the intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40968AudioCacheServiceReceiver extends BroadcastReceiver
  {

    Audio40968 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio40968 audio = activity;
    }
}
