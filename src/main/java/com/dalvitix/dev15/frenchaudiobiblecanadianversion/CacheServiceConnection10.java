/*
 * Tracks the cache service binding. On connect, it stores the service, sets the active flag and
 * points the service at this activity's cache file. On disconnect, it clears the flag and the
 * activity's cache state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {
	
	final Audio40986 activity;
	
	CacheServiceConnection10(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder<?>) service).getService();
		
		activity.active = true;
		activity.cacheService.switchCache("Audio40986_cache.dat");
		
		Audio40986.getSavedPosition();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.active = false;
		Audio40986.clearCacheState(activity);
		
		Audio40986.getSavedPosition();
	}
}
