/*
 * Tracks the cache-service binding for the Audio40969 screen: on connect it stores the service,
 * sets cacheBound and switches the service to that screen's cache file; on disconnect it clears
 * the flag and the stored binding.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
	final Audio40969 audio;
	CacheServiceConnection2(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName arg0, IBinder serviceBind) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBind).getService();
		audio.cacheBound = true;
		audio.audioCacheService.switchCache("Audio40969_cache.dat");
		Audio40969.getSavedPosition();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		audio.cacheBound = false;
		Audio40969.clearCacheBinding(audio);
		Audio40969.getSavedPosition();
	}
}
