/*
 * Background task that reconciles the activity's cache service with its playlist and player.
 * Cached flags are cleared when the device is offline or the track is no longer cached. QUEUED
 * items that are downloadable and not local start caching when the device is online. Play states
 * follow the audio service for its current item. onPostExecute refreshes the list adapter only
 * when something changed and the task was not cancelled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioActivityCacheStatusTask extends AsyncTask
{
  /**
   * Must be set before the task runs; doInBackground dereferences it without a null check.
   */
  Audio40984 activity;

  // Brings each playlist item's cache entry in line with storage availability and the player state.
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean changed = false;

    // With no playlist or no cache service, nothing is checked and false is returned.
    if (this.activity.playlist != null && this.activity.audioCacheService != null)
    {
      boolean connected = NetworkUtils.isConnected();
      boolean online = NetworkUtils.isConnected();
      if (this.activity.audioService != null)
      {
        // When the service plays a different playlist, currentItem is AudioItem.empty() and the
        // status updates further down are skipped because samePlaylist is false.
        boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.activity.playlist.getCount();
        int i = 0;
        // isCancelled is checked on each pass, so a cancelled task stops partway through the list.
        while (i < count && !this.isCancelled()) {
          AudioItem audioItem = this.activity.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUrl();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.activity.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
              // The cached flag is cleared when the device is offline or when the activity no
              // longer finds the track in its cache.
              if (cacheItem.isCached() && !(connected && this.activity.isTrackCached(url)))
              {
                this.activity.audioCacheService.setCached(url, false);
                changed = true;
              }

              CacheState state = cacheItem.getState();
              CacheState queued = CacheState.QUEUED;
              // The else branch means online and QUEUED; only downloadable items whose source is
              // not local are handed to startCaching.
              if (!online || state != queued)
              {
                if (state == CacheState.PLAYING||state == CacheState.STREAMING)
                {
                  // A PLAYING or STREAMING mark on any item other than the service's current one
                  // is reset to STOPPED.
                  if (!samePlaylist || !isCurrent)
                  {
                    this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                    changed = true;
                  }
                }
              }
              else if (audioItem.isDownloadable() && !audioItem.getSource().isLocal())
                this.activity.audioCacheService.startCaching(audioItem.getUrl(), false, false);
            }

            // The current item gets STREAMING, PLAYING or PAUSED from the service; when it is
            // neither playing nor paused, its state is left as it is.
            if (samePlaylist && isCurrent)
              if (this.activity.audioService.isPlaying())
              {
                if (this.activity.audioService.isStreaming())
                {
                  this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.activity.audioService.isPaused())
              {
                this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                changed = true;
              }
          }
          ++i;
        }

      } else
      {
        // Without a bound audio service, only cached flags are checked and no play state changes.
        int count = this.activity.playlist.getCount();
        for (int i = 0; i < count && !this.isCancelled(); ++i)
        {
          AudioItem audioItem = this.activity.playlist.getItem(i);
          if (audioItem != null)
          {
            String url = audioItem.getUrl();
            if (this.activity.audioCacheService.contains(url))
            {
              CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
              if (cacheItem.isCached() && !(connected && this.activity.isTrackCached(url)))
              {
                this.activity.audioCacheService.setCached(url, false);
                changed = true;
              }
            }
          }
        }
      }
    } else
    {
      if (this.activity.playlist != null)
      {
        AudioCacheService service = this.activity.audioCacheService;
      }
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean result = (Boolean) paramObject;
    // No refresh after a cancel or when nothing changed; a null adapter is skipped.
    if (!this.isCancelled() && result.booleanValue())
    {
      BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
