/*
 * Reconciles the cache service's per-track states with the activity's playlist on a background
 * thread, then refreshes the list if anything changed. doInBackground walks the playlist once. It
 * marks cached entries unavailable, downloads queued items on Wi-Fi and resets stale playing or
 * streaming marks to STOPPED. For the service's current track it then writes its live state. It
 * returns whether it changed any status or availability. onPostExecute notifies the list adapter
 * only for an uncancelled run that reported a change. The activity field must be assigned before
 * execute.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackStateRefreshTask extends AsyncTask
{
    Audio40976 activity;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        boolean bool1;
        // Without a playlist or a bound cache service, nothing is checked and the result is false,
        // so the adapter is not refreshed.
        if ((this.activity.playlist != null) && (this.activity.audioCacheService != null))
        {
            // Network state is read once per run, so every item in the pass is judged by the same
            // snapshot.
            boolean online = NetworkUtils.isConnected();
            boolean wifi = NetworkUtils.isWifi();
            if (this.activity.audioService != null)
            {
                // When the service plays another playlist, the current item is AudioItem.empty, so
                // no track here counts as current.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem localAudioItem1 = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int n = this.activity.playlist.size();
                bool1 = false;
                // The loop checks isCancelled on each step and stops early; null entries are
                // skipped.
                for (int i = 0; i < n && !isCancelled(); i++)
                {
                    AudioItem localAudioItem2 = this.activity.playlist.get(i);
                    if (localAudioItem2 == null)
                        continue;
                    String str = localAudioItem2.getUrl();
                    boolean isCurrent = localAudioItem2.isSameTrack(localAudioItem1);
                    if (this.activity.audioCacheService.hasItem(str))
                    {
                        CacheItem localCacheItem1 = this.activity.audioCacheService.getItem(str);
                        // A cached entry is marked unavailable unless the device is online and the
                        // item is protected; when offline, every cached entry is marked.
                        if (localCacheItem1.isCached() && !(online && Audio40976.isItemProtected(this.activity, str)))
                        {
                            this.activity.audioCacheService.setAvailable(str, false);
                            bool1 = true;
                        }
                        CacheState localCacheState1 = localCacheItem1.getState();
                        // On Wi-Fi a queued item is only downloaded, which does not set the
                        // changed flag. Off Wi-Fi a queued item falls to the next test, which it
                        // fails, so it stays queued.
                        if (wifi && localCacheState1 == CacheState.QUEUED)
                        {
                            if (localAudioItem2.isDownloadable() && !localAudioItem2.getLocation().isLocal())
                            {
                                this.activity.audioCacheService.download(localAudioItem2.getUrl(), false, false);
                            }
                        }
                        else if ((localCacheState1 == CacheState.PLAYING || localCacheState1 == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                        {
                            this.activity.audioCacheService.setStatus(str, CacheState.STOPPED);
                            bool1 = true;
                        }
                    }
                    // Mark the track the service is currently handling with its live state
                    if (samePlaylist && isCurrent)
                    {
                        // If the current track is neither playing nor paused, its status stays as
                        // the steps above left it.
                        if (this.activity.audioService.isPlaying())
                        {
                            if (this.activity.audioService.isStreaming())
                            {
                                this.activity.audioCacheService.setStatus(str, CacheState.STREAMING);
                                bool1 = true;
                            }
                            else
                            {
                                this.activity.audioCacheService.setStatus(str, CacheState.PLAYING);
                                bool1 = true;
                            }
                        }
                        else if (this.activity.audioService.isPaused())
                        {
                            this.activity.audioCacheService.setStatus(str, CacheState.PAUSED);
                            bool1 = true;
                        }
                    }
                }
            }
            else
            {
                // With no playback service, only the availability pass runs; no statuses are reset
                // or written.
                int n = this.activity.playlist.size();
                bool1 = false;
                for (int i = 0; i < n && !isCancelled(); i++)
                {
                    AudioItem localAudioItem = this.activity.playlist.get(i);
                    if (localAudioItem == null)
                        continue;
                    String str = localAudioItem.getUrl();
                    if (this.activity.audioCacheService.hasItem(str) && this.activity.audioCacheService.getItem(str).isCached() && !(online && Audio40976.isItemProtected(this.activity, str)))
                    {
                        this.activity.audioCacheService.setAvailable(str, false);
                        bool1 = true;
                    }
                }
            }
        }
        else
        {
            bool1 = false;
        }
        return new Boolean(bool1);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
        Boolean localBoolean = (Boolean)paramObject;
        // A run cancelled after finishing its work is still ignored, so a stale result never
        // triggers a refresh.
        boolean bool = isCancelled();
        if ((!bool) && (localBoolean.booleanValue()))
        {
            BaseAdapter localBaseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (localBaseAdapter != null)
                localBaseAdapter.notifyDataSetChanged();
        }
    }
}
