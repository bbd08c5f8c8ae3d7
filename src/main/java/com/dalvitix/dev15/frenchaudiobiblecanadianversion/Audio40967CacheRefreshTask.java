/*
 * Runs a background pass that reconciles each playlist item's cache entry with the network state
 * and with what the audio service is playing. doInBackground walks the playlist by index and stops
 * early once the task is cancelled. It sets shouldRefeshUI whenever it clears a cached flag or
 * rewrites a cache state. onPostExecute then runs on the UI thread and calls notifyDataSetChanged
 * only when that flag came back true. The audio field must be assigned before execute; with no
 * playlist or cache service the pass returns false and does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio40967CacheRefreshTask extends AsyncTask<Void, Void, Boolean>
{
	Audio40967 audio;

	protected final Boolean doInBackground(Void[] paramArrayOfVoid)
	{
		boolean shouldRefeshUI = false;
		if ((this.audio.playlist != null) && (this.audio.cacheService != null))
		{
			boolean isOnline = NetworkUtils.isConnected();
			boolean isOnWifi = NetworkUtils.isWifi();

			// With a bound audio service the pass also syncs the PLAYING, STREAMING and PAUSED
			// states. Without one, only stale cached flags are cleared.
			if (this.audio.audioService != null)
			{
				boolean isPlayingThisPlaylist = this.audio.playlist.isSame(this.audio.audioService.getPlaylist());
				// When the service is playing another playlist, AudioItem.empty() is compared
				// instead. The later checks also require isPlayingThisPlaylist, so no item here
				// counts as playing.
				AudioItem playingItem = isPlayingThisPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int numItems = this.audio.playlist.getCount();
				for (int i = 0; (i < numItems) && (!isCancelled()); i++)
				{
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null)
					{
						String fileName = item.getFileName();
						boolean isPlayingThisItem = item.isSameItem(playingItem);
						if (this.audio.cacheService.contains(fileName))
						{
							CacheItem existingCacheItem = this.audio.cacheService.get(fileName);
							// A cached flag is cleared unless the device is online and the
							// isCached check passes for the file.
							if ((existingCacheItem.isCached()) && !(isOnline && Audio40967.isCached(audio, fileName)))
							{
								this.audio.cacheService.setCached(fileName, false);
								shouldRefeshUI = true;
							}
							CacheState state = existingCacheItem.getState();
							// On Wi-Fi a QUEUED entry starts caching, but only for a downloadable
							// item whose location is not local. This branch never sets
							// shouldRefeshUI.
							if ((isOnWifi) && (state == CacheState.QUEUED))
							{
								if ((item.isDownloadable()) && (!item.getLocation().isLocal()))
									this.audio.cacheService.startCaching(item.getFileName(), false, false);
							}
							else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isPlayingThisPlaylist) || (!isPlayingThisItem)))
							{
								// A PLAYING or STREAMING entry for any item other than the one now
								// playing in this playlist is reset to STOPPED.
								this.audio.cacheService.setState(fileName, CacheState.STOPPED);
								shouldRefeshUI = true;
							}
						}
						// The playing item takes its state from the service: STREAMING or PLAYING
						// while it plays, PAUSED when paused. Otherwise its state is left
						// unchanged.
						if ((isPlayingThisPlaylist) && (isPlayingThisItem))
							if (this.audio.audioService.isPlaying())
							{
								if (this.audio.audioService.isStreaming())
								{
									this.audio.cacheService.setState(fileName, CacheState.STREAMING);
									shouldRefeshUI = true;
								}
								else
								{
									this.audio.cacheService.setState(fileName, CacheState.PLAYING);
									shouldRefeshUI = true;
								}
							}
							else if (this.audio.audioService.isPaused())
							{
								this.audio.cacheService.setState(fileName, CacheState.PAUSED);
								shouldRefeshUI = true;
							}
					}
				}
			}
			else
			{
				int numItems = this.audio.playlist.getCount();
				for (int i = 0; (i < numItems) && (!isCancelled()); i++)
				{
					AudioItem item = this.audio.playlist.getItem(i);
					if (item != null)
					{
						String fileName = item.getFileName();
						if (this.audio.cacheService.contains(fileName))
						{
							CacheItem existingCacheItem = this.audio.cacheService.get(fileName);
							if ((existingCacheItem.isCached()) && !(isOnline && Audio40967.isCached(audio, fileName)))
							{
								this.audio.cacheService.setCached(fileName, false);
								shouldRefeshUI = true;
							}
						}
					}
				}
			}
		}
		else if (this.audio.playlist != null);

		return new Boolean(shouldRefeshUI);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Boolean result)
	{
		// A cancelled task skips the redraw even when result is true.
		if ((!isCancelled()) && (result.booleanValue()))
		{
			BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
