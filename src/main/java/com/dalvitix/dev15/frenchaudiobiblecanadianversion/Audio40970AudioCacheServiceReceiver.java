/*
 * Receives broadcasts for an Audio40970 screen and leaves every one unhandled, since onReceive has
 * an empty body.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40970AudioCacheServiceReceiver
    extends BroadcastReceiver
{
    Audio40970 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
