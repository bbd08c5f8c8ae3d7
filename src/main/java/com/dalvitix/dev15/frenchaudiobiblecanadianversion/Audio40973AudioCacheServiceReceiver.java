/*
 * Forwards every broadcast it receives, whatever its action, to the static
 * Audio40973.checkCacheUpdate without reading the intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver class
 */
public class Audio40973AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio40973 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio40973.checkCacheUpdate();
	}
}
