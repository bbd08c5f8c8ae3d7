/*
 * Stores the bound cache service on an Audio40976 player, sets serviceStarted and switches the
 * service to that player's cache file; on disconnect it clears the flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Audio40976 player;

	CacheServiceConnectionAlt(final Audio40976 player) { this.player = player; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		player.audioCacheService = ((ServiceBinder<AudioCacheService>)service).getService();
		player.serviceStarted = true;
		// Each player class passes its own file name here, so this connection works on the
		// Audio40976 cache file.
		player.audioCacheService.switchCache("Audio40976_cache.dat");
		Audio40976.getPlaylistKey();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Losing the cache service also drops the pending operation.
		player.serviceStarted = false;
		player.pendingOperation = null;
		Audio40976.getPlaylistKey();
	}
}
