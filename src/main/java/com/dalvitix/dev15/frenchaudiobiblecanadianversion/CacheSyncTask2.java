/*
 * Walks the player's playlist on a background thread and reconciles each item's cache entry with
 * the network and playback state, then reports whether any entry changed. With a playback service
 * bound, it also queues downloads on Wi-Fi, stops stale playing states and sets the current item's
 * state; without one, it only updates availability. onPostExecute refreshes the list adapter when
 * the pass changed something and was not cancelled. No constructor sets the player field, so it
 * must be assigned before execute.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Void, Void, Boolean> {
	Audio40975 player;

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(final Boolean result) {
		if (isCancelled() == false && result.booleanValue() == true) {
			final BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null) { adapter.notifyDataSetChanged(); }
		}
	}

	@Override
	protected final Boolean doInBackground(final Void... dummy) {
		boolean updated = false;
		// Without a playlist or cache service the pass changes nothing and returns false.
		if (player.playlist == null || player.audioCacheService == null) { }
		else {
			final boolean connected = NetworkUtils.isConnected();
			final boolean wifi = NetworkUtils.isWifi();
			final boolean hasServiceList = (player.audioService != null);
			final boolean playingThisPlaylist = ((hasServiceList == true) && player.playlist.isSamePlaylist(player.audioService.getPlaylist()));

			final AudioItem current = playingThisPlaylist == true ? player.audioService.getCurrentItem() : AudioItem.empty();
			if (hasServiceList == true) {
				final int size = player.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the loop between
				// items.
				for (int i = 0; (i < size) && (isCancelled() == false); i++) {
					final AudioItem item = player.playlist.getItem(i);
					if (item != null) {
						final String key = item.getKey();
						final boolean isCurrent = item.isSameItem(current);
						if (player.audioCacheService.hasItem(key) == true) {
							final CacheItem cacheItem = player.audioCacheService.getItem(key);
							// A cached entry is marked unavailable unless the device is connected
							// and the key is protected. Being offline, or being online with an
							// unprotected key, both clear availability.
							if (cacheItem.isCached() == true && !((connected == true) && (Audio40975.isProtected(player, key) == true))) {
								player.audioCacheService.setAvailable(key, false);
								updated = true;
							}
							final CacheState status = cacheItem.getState();
							// On Wi-Fi, a queued streamable item whose source is unavailable is
							// downloaded, and the stop check below is skipped for it.
							if ((wifi == true) && (status == CacheState.QUEUED)) {
								if (item.isStreamable() && !item.getSource().isAvailable()) {
									player.audioCacheService.download(item.getKey(), false, false);
								}
							}
							else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (playingThisPlaylist == false || isCurrent == false)) {
								player.audioCacheService.setStatus(key, CacheState.STOPPED);
								updated = true;
							}
						}
						// This runs after the reset above, so the current item ends as PLAYING,
						// STREAMING or PAUSED, even without a prior cache entry; when neither
						// playing nor paused, its state is left as is.
						if ((playingThisPlaylist == true) && (isCurrent == true)) {
							if (player.audioService.isPlaying()) {
								if (player.audioService.isStreaming()) {
									player.audioCacheService.setStatus(key, CacheState.STREAMING);
									updated = true;
								}
								else {
									player.audioCacheService.setStatus(key, CacheState.PLAYING);
									updated = true;
								}
							}
							else if (player.audioService.isPaused()) {
								player.audioCacheService.setStatus(key, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else {
				final int size = player.playlist.size();
				for (int i = 0; (i < size) && (isCancelled() == false); i++) {
					final AudioItem item = player.playlist.getItem(i);
					if (item != null) {
						final String key = item.getKey();
						final boolean cached = player.audioCacheService.hasItem(key) && player.audioCacheService.getItem(key).isCached();
						if ((cached == true) && !((connected == true) && (Audio40975.isProtected(player, key) == true))) {
							player.audioCacheService.setAvailable(key, false);
							updated = true;
						}
					}
				}
			}
		}
		return Boolean.valueOf(updated);
	}
}
