/*
 * Does the same background sync for an Audio40990 activity. It walks the playlist, drops download
 * marks that are stale, starts Wi-Fi downloads for QUEUED items, and marks the audio service's
 * current item as STREAMING, PLAYING or PAUSED. Other items left PLAYING or STREAMING are reset to
 * STOPPED. It returns whether any record changed, and in that case the list adapter is refreshed
 * on the UI thread. The activity field has to be assigned before the task runs.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTaskAlt extends AsyncTask {
	@Override
	protected final Object doInBackground(Object[] aobj) {
		boolean flag;
		// A missing playlist or cache service ends the run with false, so no refresh follows.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			flag = false;
		} else {
			boolean online = NetworkUtils.isConnected();
			boolean wifi = NetworkUtils.isWifi();
			// Without an audio service, the pass only clears download marks that cannot still be
			// finishing.
			if (activity.audioService == null) {
				int j = activity.playlist.size();
				int i = 0;
				flag = false;
				while (i < j && !isCancelled()) {
					AudioItem audioitem1 = activity.playlist.get(i);
					if (audioitem1 != null) {
						String s = audioitem1.getId();
						if (activity.cacheService.contains(s)) {
							CacheItem cacheitem = activity.cacheService.getItem(s);
							// A mark is cleared when there is no connection, or when isTrackCached
							// reports false for the id.
							if (cacheitem.isDownloading() && (!online || !Audio40990.isTrackCached(activity, s))) {
								activity.cacheService.setDownloading(s, false);
								flag = true;
							}
						}
					}
					i++;
				}
			} else {
				// Only when the activity and service share a playlist is the service's current
				// item compared; otherwise AudioItem.empty() is used.
				boolean flag3 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem audioitem;
				if (flag3)
					audioitem = activity.audioService.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				flag = false;
				int k = activity.playlist.size();
				int l = 0;
				while (l < k && !isCancelled()) {
					AudioItem audioitem2 = activity.playlist.get(l);
					if (audioitem2 != null) {
						String s1 = audioitem2.getId();
						boolean flag5 = audioitem2.isSameItem(audioitem);
						if (activity.cacheService.contains(s1)) {
							CacheItem cacheitem1 = activity.cacheService.getItem(s1);
							if (cacheitem1.isDownloading() && (!online || !Audio40990.isTrackCached(activity, s1))) {
								activity.cacheService.setDownloading(s1, false);
								flag = true;
							}
							CacheState cachestate = cacheitem1.getState();
							if (wifi && cachestate == CacheState.QUEUED) {
								if (audioitem2.isDownloadable() && !audioitem2.getLocation().isLocal())
									activity.cacheService.startDownload(audioitem2.getId(), false, false);
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag5)) {
								activity.cacheService.setState(s1, CacheState.STOPPED);
								flag = true;
							}
						}
						// The current item takes its state from the service; a stopped service
						// leaves the record as it is.
						if (flag3 && flag5)
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(s1, CacheState.STREAMING);
									flag = true;
								} else {
									activity.cacheService.setState(s1, CacheState.PLAYING);
									flag = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(s1, CacheState.PAUSED);
								flag = true;
							}
					}
					l++;
				}
			}
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean)obj;
		// Skipping the refresh after a cancel avoids touching an adapter the activity may no
		// longer show.
		if (!isCancelled() && boolean1.booleanValue()) {
			BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
			if (baseadapter1 != null)
				baseadapter1.notifyDataSetChanged();
		}
	}

	CacheStateSyncTaskAlt() {
	}

	Audio40990 activity;
}
