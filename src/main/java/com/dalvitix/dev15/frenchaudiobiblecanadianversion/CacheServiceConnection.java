/*
 * Stores the bound AudioCacheService on Audio40968 and marks it bound. It then switches the
 * service to the Audio40968_cache.dat cache.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Audio40968 audio;

	CacheServiceConnection(Audio40968 audio)
	{
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
		// throw ClassCastException.
		this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		this.audio.cacheBound = true;
		this.audio.audioCacheService.switchCache("Audio40968_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		this.audio.cacheBound = false;
		// On disconnect the bound flag is cleared before playlistRequest is cleared.
		this.audio.playlistRequest = null;
	}
}
