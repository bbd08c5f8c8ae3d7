/*
 * Brings the cache entries of Audio40971's playlist in line with connectivity and with the
 * playback service's state on a background thread, then redraws the list on the UI thread if
 * anything changed. doInBackground walks the playlist: it marks entries unavailable when offline
 * or not cached, starts downloads of queued remote items on Wi-Fi, and sets the playing,
 * streaming, paused or stopped status for each entry against the service's current item. It
 * returns a Boolean that onPostExecute reads, and both loops stop early once the task is
 * cancelled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40971, NetworkUtils

final class CacheRefreshTask4 extends AsyncTask
{

    /**
     * Assigned outside this class; doInBackground uses it without a null check, so it must be set
     * before the task executes.
     */
    Audio40971 audio;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Becomes true when any cache entry is changed; it is the task's result and decides
        // whether the list is redrawn.
        boolean flag = false;
        // Without a playlist or a cache service nothing is touched and the result is false.
        if(audio.playlist != null && audio.cacheService != null)
        {
            // Connectivity is read once before the loop, so a change during the walk is only seen
            // on the next run.
            boolean online = NetworkUtils.isConnected();
            boolean wifi = NetworkUtils.isWifi();
            if(audio.audioService != null)
            {
                // Service state can be matched to entries only when the activity's playlist is the
                // same as the service's; otherwise AudioItem.empty() stands in as the current
                // item.
                boolean flag3 = audio.playlist.sameAs(audio.audioService.getPlaylist());
                AudioItem audioitem;
                int j;
                if(flag3)
                    audioitem = audio.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                j = audio.playlist.size();
                int i = 0;
                while(i < j) 
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem1 = audio.playlist.get(i);
                    if(audioitem1 != null)
                    {
                        String s = audioitem1.getUrl();
                        boolean flag6 = audioitem1.matches(audioitem);
                        if(audio.cacheService.hasItem(s))
                        {
                            CacheItem cacheitem = audio.cacheService.getItem(s);
                            // An entry marked available is demoted when the device is offline or
                            // the audio for that URL is not cached.
                            if(cacheitem.isAvailable() && (!online || !audio.isAudioCached(s)))
                            {
                                audio.cacheService.setAvailable(s, false);
                                flag = true;
                            }
                            CacheState cacheitemstate = cacheitem.getState();
                            // On Wi-Fi, queued entries are downloaded only when the item is
                            // downloadable and its source is not local; off Wi-Fi they stay
                            // queued.
                            if(wifi && cacheitemstate == CacheState.QUEUED)
                            {
                                if(audioitem1.isDownloadable() && !audioitem1.getSource().isLocal())
                                    audio.cacheService.download(audioitem1.getUrl(), false, false);
                            } else
                            if((cacheitemstate == CacheState.PLAYING || cacheitemstate == CacheState.STREAMING) && (!flag3 || !flag6))
                            {
                                audio.cacheService.setStatus(s, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // For the service's current item the status follows the player: streaming
                        // or playing while it plays, paused when paused, and otherwise it is left
                        // as set above. An entry that is still marked playing but is not this item
                        // was reset to stopped just before, for example after playback moved to
                        // the next track.
                        if(flag3 && flag6)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setStatus(s, CacheState.STREAMING);
                                    flag = true;
                                } else
                                {
                                    audio.cacheService.setStatus(s, CacheState.PLAYING);
                                    flag = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.cacheService.setStatus(s, CacheState.PAUSED);
                                flag = true;
                            }
                    }
                    i++;
                }
            } else
            {
                // Without a playback service only the availability check runs, using the same
                // offline or not-cached rule.
                int k = audio.playlist.size();
                int l = 0;
                while(l < k) 
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem2 = audio.playlist.get(l);
                    if(audioitem2 != null)
                    {
                        String s2 = audioitem2.getUrl();
                        if(audio.cacheService.hasItem(s2) && audio.cacheService.getItem(s2).isAvailable() && (!online || !audio.isAudioCached(s2)))
                        {
                            audio.cacheService.setAvailable(s2, false);
                            flag = true;
                        }
                    }
                    l++;
                }
            }
        }
        return new Boolean(flag);
    }

    /**
     * Entries changed before cancellation stay changed, and the list is not redrawn for them.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        // The adapter may be null; then the changes show only after the next redraw.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
