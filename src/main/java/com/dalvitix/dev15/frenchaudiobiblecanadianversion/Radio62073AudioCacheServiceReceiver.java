/*
 * Ignores every broadcast it receives and never reads its activity field.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio62073AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio62073 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// No cache broadcasts are handled here
	}
}
