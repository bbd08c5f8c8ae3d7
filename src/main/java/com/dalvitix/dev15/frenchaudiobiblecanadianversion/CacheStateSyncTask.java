/*
 * Runs on a background thread to bring the cache service's per-track records in line with the
 * network and playback state for an Audio40989 activity, then refreshes the list if anything
 * changed. It walks the activity playlist once. Along the way it drops download marks when offline
 * or when isTrackCached is false, starts queued downloads on Wi-Fi, sets the service's current
 * item to PLAYING, STREAMING or PAUSED, and moves other PLAYING or STREAMING items to STOPPED. The
 * activity field must be set before execute, because the constructor leaves it null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateSyncTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(Object[] aobj)
	{
		boolean flag;
		// Without a playlist or a cache service there is nothing to sync, and the result is false.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService service = activity.cacheService;
			}
			flag = false;
		} else {
			boolean online = NetworkUtils.isConnected();
			boolean wifi = NetworkUtils.isWifi();
			// With no bound audio service, only stale download marks are cleared; playback states
			// are left alone.
			if (activity.audioService == null) {
				int length = activity.playlist.size();
				int i = 0;
				flag = false;
				// isCancelled is checked before each item, so a cancel stops the walk partway
				// through.
				while (i < length && !isCancelled()) {
					AudioItem audioitem = activity.playlist.get(i);
					if (audioitem != null) {
						String s = audioitem.getId();
						if (activity.cacheService.contains(s)) {
							CacheItem cacheitem = activity.cacheService.getItem(s);
							// A download mark is dropped when the device is offline, or when
							// isTrackCached returns false for the id.
							if (cacheitem.isDownloading() && (!online || !Audio40989.isTrackCached(activity, s))) {
								activity.cacheService.setDownloading(s, false);
								flag = true;
							}
						}
					}
					i++;
				}
			} else {
				// The service's current item is used only when the two playlists match; otherwise
				// AudioItem.empty() stands in for the comparison below.
				boolean flag3 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
				AudioItem audioitem1;
				if (flag3)
					audioitem1 = activity.audioService.getCurrentItem();
				else
					audioitem1 = AudioItem.empty();
				int j = activity.playlist.size();
				int i1 = 0;
				flag = false;
				while (i1 < j && !isCancelled()) {
					AudioItem audioitem2 = activity.playlist.get(i1);
					if (audioitem2 != null) {
						String s1 = audioitem2.getId();
						boolean onMedia = audioitem2.isSameItem(audioitem1);
						if (activity.cacheService.contains(s1)) {
							CacheItem cacheitem1 = activity.cacheService.getItem(s1);
							if (cacheitem1.isDownloading() && (!online || !Audio40989.isTrackCached(activity, s1))) {
								activity.cacheService.setDownloading(s1, false);
								flag = true;
							}
							CacheState cachestate = cacheitem1.getState();
							// Queued items start downloading only on Wi-Fi, and only when
							// downloadable and not local; this branch never sets flag, so it alone
							// causes no list refresh.
							if (wifi && cachestate == CacheState.QUEUED) {
								if (audioitem2.isDownloadable() && !audioitem2.getLocation().isLocal()) {
									activity.cacheService.startDownload(audioitem2.getId(), false, false);
								}
							} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !onMedia)) {
								activity.cacheService.setState(s1, CacheState.STOPPED);
								flag = true;
							}
						}
						// For the item the service is on: playing a stream gives STREAMING,
						// playing otherwise gives PLAYING, paused gives PAUSED, and any other
						// state leaves the record unchanged.
						if (flag3 && onMedia) {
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
					}
					i1++;
				}
			}
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// The adapter is refreshed only for a run that was not cancelled and changed some record.
		if(!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter baseadapter1 = (BaseAdapter)activity.getListAdapter();
			if(baseadapter1 != null)
				baseadapter1.notifyDataSetChanged();
		}
	}

	CacheStateSyncTask()
	{
	}

	Audio40989 activity;
}
