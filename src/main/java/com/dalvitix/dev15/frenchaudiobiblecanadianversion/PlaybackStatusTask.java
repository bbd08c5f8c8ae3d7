/*
 * Runs the cache and playback status pass for Audio40985 off the UI thread and repaints its list
 * when anything changed. Every available cached entry in the playlist is marked unavailable,
 * except items in use while NetworkUtils.isConnected() holds. When a playback service is bound,
 * queued entries download if NetworkUtils.isWifi() holds. Entries still PLAYING or STREAMING but
 * not current are set to STOPPED, and the current entry mirrors the service's playing, streaming
 * or paused state. The Boolean result drives the adapter refresh.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStatusTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Nothing in this class assigns this field, so the caller must set it before execute(); every
	 * step reads it unchecked.
	 */
	Audio40985 activity;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean modified = false;
		
		// Both the playlist and the cache service are required; otherwise the task returns false
		// and changes nothing.
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean online = NetworkUtils.isConnected();
			final boolean queueDownloads = NetworkUtils.isWifi();
			
			if (activity.audioService != null) {
				// If the service plays another playlist, posValid is false and AudioItem.empty()
				// is used instead of the service's item. The !posValid test then stops every
				// active entry in this playlist.
				final boolean posValid = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem item = posValid ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int length = activity.playlist.size();
				
				for (int i = 0; i < length; ++i) {
					// A cancel stops the loop between items, and changes already made remain.
					if (isCancelled()) {
						break;
					}
					
					final AudioItem testItem = activity.playlist.getItem(i);
					
					if (testItem != null) {
						final String uri = testItem.getUri();
						
						final boolean matchesCur = testItem.matches(item);
						
						if (activity.cacheService.hasItem(uri)) {
							// Mark cached entries as unavailable
							final CacheItem cacheItem = activity.cacheService.getItem(uri);
							
							if (cacheItem.isAvailable()) {
								boolean purge = true;
								
								// Skip items that are still in use
								if (online) {
									// An in-use item keeps its availability only while connected;
									// offline, it is marked unavailable like the rest.
									if (Audio40985.isItemInUse(activity, uri)) {
										purge = false;
									}
								}
								
								if (purge) {
									activity.cacheService.setAvailable(uri, false);
									modified = true;
								}
							}
							
							final CacheState status = cacheItem.getState();
							
							// The queued test comes first, so a QUEUED entry never reaches the
							// stop branch. A download also needs a downloadable item with no
							// existing local file.
							if (queueDownloads && status == CacheState.QUEUED) {
								if (testItem.isDownloadable() && !testItem.getLocalFile().exists()) {
									activity.cacheService.download(testItem.getUri(), false, false);
								}
							} else if ((status == CacheState.PLAYING || status == CacheState.STREAMING)
									&& (!posValid || !matchesCur)) {
								activity.cacheService.setStatus(uri, CacheState.STOPPED);
								modified = true;
							}
						}
						
						// The current entry takes the service's state even when it is not cached.
						// A service that is neither playing nor paused leaves the status alone.
						if (posValid && matchesCur) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(uri, CacheState.STREAMING);
									modified = true;
								} else {
									activity.cacheService.setStatus(uri, CacheState.PLAYING);
									modified = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(uri, CacheState.PAUSED);
								modified = true;
							}
						}
					}
				}
			} else {
				// With no service bound, only availability is updated, and no downloads start.
				final int length = activity.playlist.size();
				
				for (int i = 0; i < length; ++i) {
					if (isCancelled()) {
						break;
					}
					
					final AudioItem item = activity.playlist.getItem(i);
					
					if (item != null) {
						final String uri = item.getUri();
						
						// Mark cached entries as unavailable
						if (activity.cacheService.hasItem(uri)) {
							final CacheItem cacheItem = activity.cacheService.getItem(uri);
							
							if (cacheItem.isAvailable()) {
								boolean purge = true;
								
								// Skip items that are still in use
								if (online) {
									if (Audio40985.isItemInUse(activity, uri)) {
										purge = false;
									}
								}
								
								if (purge) {
									activity.cacheService.setAvailable(uri, false);
									modified = true;
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(modified);
	}
	
	@Override
	protected final void onCancelled() {
		;
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean modified = (Boolean) result;
		
		// Repaint the list adapter if the playlist was modified
		if (!isCancelled() && modified.booleanValue()) {
			// The adapter is refreshed only for an uncancelled run that changed something, and
			// only when an adapter exists.
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
