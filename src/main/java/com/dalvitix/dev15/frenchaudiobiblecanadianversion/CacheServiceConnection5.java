/*
 * Stores the bound cache service on an Audio40975 player, flags it connected and points the
 * service at that player's cache file; on disconnect it clears the flag and the pending operation.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio40975 player;

	CacheServiceConnection5(final Audio40975 player) { this.player = player; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		player.audioCacheService = ((ServiceBinder<AudioCacheService>)service).getService();
		player.cacheConnected = true;
		// Must come after the assignment above, because the call goes through the stored
		// reference.
		player.audioCacheService.switchCache("Audio40975_cache.dat");
		Audio40975.getPlaylistKey();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		player.cacheConnected = false;
		player.clearPendingOperation();
		Audio40975.getPlaylistKey();
	}
}
