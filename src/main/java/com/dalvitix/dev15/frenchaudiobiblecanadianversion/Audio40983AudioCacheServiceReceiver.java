/*
 * Broadcast receiver with an unassigned package-visible Audio40983 field; onReceive takes no
 * action on any intent.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40983AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio40983 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
