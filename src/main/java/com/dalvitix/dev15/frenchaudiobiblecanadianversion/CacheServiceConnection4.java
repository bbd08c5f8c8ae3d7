/*
 * Tracks the cache service binding. On connect it stores the service, sets serviceFlag and
 * switches to this screen's cache file. On disconnect it clears the flag and the pending request.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Audio40973 audio;
	CacheServiceConnection4(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void onServiceConnected(final ComponentName componentName,final IBinder binder) {
		audio.audioCacheService = ((ServiceBinder<AudioCacheService>)binder).getService();
		audio.serviceFlag = true;
		// The named cache file is selected right after binding, before this connection does
		// anything else.
		audio.audioCacheService.switchCache("Audio40973_cache.dat");
		audio.getPlaybackMode();
	}
	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		audio.serviceFlag = false;
		Audio40973.clearPendingRequest(audio);
		audio.getPlaybackMode();
	}
}
