/*
 * Walks the Audio40968 playlist off the UI thread and brings each item's cache record in line with
 * the network and the audio service, then refreshes the list if anything changed. doInBackground
 * returns a Boolean that every setAvailable or setStatus call sets to true; onPostExecute reads it
 * on the UI thread. The audio field must be assigned before execute, because doInBackground uses
 * it at once.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Object, Object>
{
	/**
	 * Assigned by the creator, not through a constructor or the params array.
	 */
	Audio40968 audio;
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		Boolean hasUpdates = new Boolean(false);
		boolean onWifi = false;
		boolean connected = false;
		// With no playlist or no bound cache service, nothing is checked and false is returned.
		if (audio.playlist != null && audio.audioCacheService != null) {
			connected = NetworkUtils.isConnected();
			onWifi = NetworkUtils.isWifi();
			if (audio.audioService != null) {
				// currentItemSame only matters together with playlistActive, so for an inactive
				// playlist the empty item just fills the slot.
				boolean playlistActive = audio.playlist.isPlayingFrom(audio.audioService.getPlaylist());
				AudioItem currentItem = playlistActive ? audio.audioService.getCurrentItem() : AudioItem.empty();
				String currentKey;
				boolean currentItemSame;
				int numItems = audio.playlist.size();
				// isCancelled is checked before each item, so a cancel stops the scan between
				// items.
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						currentKey = item.getKey();
						currentItemSame = item.isSameAs(currentItem);
						if (audio.audioCacheService.hasItem(currentKey)) {
							CacheItem cacheItem = audio.audioCacheService.getItem(currentKey);
							if (cacheItem.isCached()) {
								// A cached item stays available only when online and
								// isItemProtected approves its key; otherwise it is marked
								// unavailable.
								if ( connected && Audio40968.isItemProtected(audio, currentKey) ) {
									;
								} else {
									audio.audioCacheService.setAvailable(currentKey, false);
									hasUpdates = new Boolean(true);
								}
							}
							CacheState cacheState = cacheItem.getState();
							// Queued items download only on Wi-Fi, and only when they need it and
							// their cache entry is not ready.
							if (onWifi && cacheState == CacheState.QUEUED) {
								if ( item.needsDownload() && ! item.getCacheEntry().isReady())
									audio.audioCacheService.download(item.getKey(), false, false);
							} else {
								if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									// A PLAYING or STREAMING mark is reset to STOPPED unless this
									// row is the service's current item in the active playlist.
									if ( ! playlistActive || ! currentItemSame) {
										audio.audioCacheService.setStatus(currentKey, CacheState.STOPPED);
										hasUpdates = new Boolean(true);
									}
								}
							}
						}
						// The current row then takes its state from the service: STREAMING,
						// PLAYING or PAUSED; any other service state leaves it as is.
						if (playlistActive && currentItemSame) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(currentKey, CacheState.STREAMING);
									hasUpdates = new Boolean(true);
								} else {
									audio.audioCacheService.setStatus(currentKey, CacheState.PLAYING);
									hasUpdates = new Boolean(true);
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(currentKey, CacheState.PAUSED);
								hasUpdates = new Boolean(true);
							}
						}
					}
				}
			} else {
				// Without the audio service, only the availability check runs and playback states
				// are left untouched.
				int numItems = audio.playlist.size();
				for (int i = 0; i < numItems && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String currentKey = item.getKey();
						if (audio.audioCacheService.hasItem(currentKey)) {
							CacheItem cacheItem = audio.audioCacheService.getItem(currentKey);
							if (cacheItem.isCached()) {
								if ( connected && Audio40968.isItemProtected(audio, currentKey) ) {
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
		// The adapter is notified only when the pass was not cancelled and made at least one
		// change.
		if ( ! isCancelled() && hasUpdates) {
			BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
