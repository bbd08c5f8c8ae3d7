/*
 * Receives audio cache broadcasts for an Audio40966 screen. onReceive only copies the activity
 * field into a local.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40966AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio40966 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio40966 activity = this.activity;
	}
}
