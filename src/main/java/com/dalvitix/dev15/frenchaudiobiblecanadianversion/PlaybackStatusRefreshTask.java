/*
 * Reconciles the cache entries of the Audio40986 playlist with the playback service on a
 * background thread, then repaints the list if anything changed. Each cached entry still marked
 * available is marked unavailable, unless the network is connected and the item is in use. With a
 * bound service, queued entries start downloading when NetworkUtils.isWifi() holds, and stale
 * playing or streaming entries are stopped. The service's current item then gets its live status.
 * onPostExecute unwraps the Boolean result on the UI thread.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStatusRefreshTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * No constructor sets this field, so it must be assigned before execute(). doInBackground
	 * reads it without a null check.
	 */
	Audio40986 activity;

	@Override
	protected final Object doInBackground(Object... params) {
		boolean modified = false;
		
		// Without a playlist or a cache service, nothing is touched and the result is false.
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean online = NetworkUtils.isConnected();
			final boolean queueDownloads = NetworkUtils.isWifi();
			
			if (activity.audioService != null) {
				// When the service plays a different playlist, posValid is false and
				// AudioItem.empty() is used as the current item. The stop check below then applies
				// to every PLAYING or STREAMING entry.
				final boolean posValid = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				final AudioItem item = posValid ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int length = activity.playlist.size();
				
				for (int i = 0; i < length; ++i) {
					// Cancellation is checked between items, so changes made before it stay.
					// AsyncTask then calls onCancelled instead of onPostExecute.
					if (isCancelled()) {
						break;
					}
					
					final AudioItem testItem = activity.playlist.getItem(i);
					
					if (testItem != null) {
						final String uri = testItem.getUri();
						final boolean matchesCur = testItem.matches(item);
						
						// Only cached items have their availability or status reconciled here. The
						// current-item block below runs whether or not the item is cached.
						if (activity.cacheService.hasItem(uri)) {
							final CacheItem cacheItem = activity.cacheService.getItem(uri);
							
							if (cacheItem.isAvailable()) {
								boolean purge = true;

								// Skip items that are still in use
								if (online) {
									// Purging is skipped only when the network is connected and
									// the item is in use. Offline, every available entry is marked
									// unavailable.
									if (Audio40986.isItemInUse(activity, uri)) {
										purge = false;
									}
								}
								
								if (purge) {
									activity.cacheService.setAvailable(uri, false);
									modified = true;
								}
							}
							
							final CacheState status = cacheItem.getState();
							
							// A queued entry downloads only if the item is downloadable and its
							// local file is missing. For example, an entry left PLAYING after the
							// service moved to another track has matchesCur false, so it becomes
							// STOPPED.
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
						
						// Reflect the service's state on the current item
						if (posValid && matchesCur) {
							// A playing service marks the current item STREAMING or PLAYING, and a
							// paused one marks it PAUSED. Any other service state leaves the
							// status unchanged.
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
				// With no playback service, only the availability pass runs; statuses and
				// downloads are left alone.
				final int length = activity.playlist.size();
				
				for (int i = 0; i < length; ++i) {
					if (isCancelled()) {
						break;
					}
					
					final AudioItem item = activity.playlist.getItem(i);
					
					if (item != null) {
						final String uri = item.getUri();
						
						if (activity.cacheService.hasItem(uri)) {
							final CacheItem cacheItem = activity.cacheService.getItem(uri);
							
							if (cacheItem.isAvailable()) {
								boolean purge = true;
								
								// Skip items that are still in use
								if (online) {
									if (Audio40986.isItemInUse(activity, uri)) {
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
		
		// The result is boxed so onPostExecute can unwrap it, and it is returned even after a
		// cancel.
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
			// The adapter is notified only after an uncancelled run that changed something, and
			// only if an adapter is attached.
			final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
