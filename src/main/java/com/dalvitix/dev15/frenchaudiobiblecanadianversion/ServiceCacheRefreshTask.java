package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each playlist item's cache state; TRUE means the list must be
 * redrawn.
 */
final class ServiceCacheRefreshTask extends AsyncTask<Object, Object, Object>
{
	Audio40969 audio;
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		Boolean hasUpdates = new Boolean(false);
		boolean connected = false;
		// With no playlist or cache service the task does nothing and returns FALSE.
		if (audio.playlist != null && audio.audioCacheService != null) {
			connected = NetworkUtils.isConnected();
			boolean onWifi = NetworkUtils.isWifi();
			if (audio.audioService != null) {
				// the audio service is bound: check whether this playlist is the one it plays
				boolean playlistActive = audio.playlist.isPlayingFrom(audio.audioService.getPlaylist());
				// An empty item matches nothing, so no item counts as current when another
				// playlist plays.
				AudioItem currentItem = playlistActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
				String currentKey;
				boolean currentItemSame;
				int numItems = audio.playlist.size();
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						currentKey = item.getKey();
						// is this item the service's current item?
						currentItemSame = item.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(currentKey)) {
							CacheItem cacheItem = audio.audioCacheService.getItem(currentKey);
							if (cacheItem.isCached()) {
								// Cached items stay available only when connected and
								// isItemProtected holds.
								if ( connected && Audio40969.isItemProtected(audio, currentKey) ) {
									;
								} else {
									// mark item as not available in the cache
									audio.audioCacheService.setAvailable(currentKey, false);
									hasUpdates = new Boolean(true);
								}
							}
							CacheState cacheState = cacheItem.getState();
							// Downloads of queued items start only on Wi-Fi, so mobile data is not
							// used.
							if (onWifi && cacheState == CacheState.QUEUED) {
								// The item is waiting for an opportunity to download.
								// If the item is not yet cached, download it
								if ( item.needsDownload() && ! item.getCacheEntry().isReady())
									audio.audioCacheService.download(item.getKey(), false, false);
							} else {
								// the item is marked as playing or streaming
								if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									if ( ! playlistActive || ! currentItemSame) {
										// the playlist is not active or this is not the current item:
										// reset the item to stopped
										audio.audioCacheService.setStatus(currentKey, CacheState.STOPPED);
										hasUpdates = new Boolean(true);
									}
								}
							}
						}
						// Runs after the stale reset so the current item ends up with the
						// service's live state.
						if (playlistActive && currentItemSame) {
							// the current playlist is active, and this item is the current item
							if (audio.audioService.isPlaying()) {
								// This item is currently playing
								if (audio.audioService.isStreaming()) {
									// This item is currently streaming
									audio.audioCacheService.setStatus(currentKey, CacheState.STREAMING);
									hasUpdates = new Boolean(true);
								} else {
									// This item is currently playing from a local file
									audio.audioCacheService.setStatus(currentKey, CacheState.PLAYING);
									hasUpdates = new Boolean(true);
								}
							} else if (audio.audioService.isPaused()) {
								// This item is paused
								audio.audioCacheService.setStatus(currentKey, CacheState.PAUSED);
								hasUpdates = new Boolean(true);
							}
						}
					}
				}
			} else {
				// the audio service is not bound
				int numItems = audio.playlist.size();
				// Play states are left alone since no service can report them.
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String currentKey = item.getKey();
						if (audio.audioCacheService.hasItem(currentKey)) {
							CacheItem cacheItem = audio.audioCacheService.getItem(currentKey);
							// mark item as not available in the cache
							if (cacheItem.isCached()) {
								if ( connected && Audio40969.isItemProtected(audio, currentKey) ) {
									;
								} else {
									audio.audioCacheService.setAvailable(currentKey, false);
									hasUpdates = new Boolean(true);
								}
							}
						}
					}
				}
			}
		}
		return hasUpdates;
	}
	
	protected void onCancelled() {
		
	}
	
	protected void onPostExecute(Object result)
	{
		Boolean hasUpdates = (Boolean) result;
		// A cancelled task or one with no changes does not redraw the list.
		if ( ! isCancelled() && hasUpdates) {
			BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
