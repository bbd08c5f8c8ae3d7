/*
 * Background task that reconciles the cache records of the activity's playlist with connectivity
 * and the playback service, then redraws the list if anything changed. doInBackground walks the
 * playlist once. It marks unconfirmed entries unavailable, starts downloads of queued remote
 * entries on wifi, and moves play states between STOPPED, PLAYING, STREAMING and PAUSED.
 * onPostExecute unboxes the returned Boolean on the UI thread. The activity field is never set by
 * the constructor and must be assigned before execute, because doInBackground dereferences it.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7 extends AsyncTask
{

    CacheRefreshTask7()
    {
    }

    // Brings the cache states of the playlist's items in line with the network and the player;
    // returns whether anything changed
    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean flag;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if(activity.playlist != null && activity.cacheService != null)
        {
            // Connectivity is read once per run, and every entry is judged against this snapshot.
            boolean online = NetworkUtils.isConnected();
            boolean wifi = NetworkUtils.isWifi();
            if(activity.audioService != null)
            {
                boolean flag3 = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                AudioItem audioitem;
                int i;
                int j;
                // When the service plays another playlist, AudioItem.empty() is compared instead.
                // Its match result never matters, because every later use of flag6 is also gated
                // by flag3.
                if(flag3)
                    audioitem = activity.audioService.getCurrentItem();
                else
                    audioitem = AudioItem.empty();
                i = activity.playlist.size();
                j = 0;
                flag = false;
                // A cancelled run stops early, and the result then reflects only the entries
                // already visited.
                for(; j < i && !isCancelled(); j++)
                {
                    AudioItem audioitem1 = activity.playlist.getItem(j);
                    if(audioitem1 == null)
                        continue;
                    String s = audioitem1.getUrl();
                    boolean flag6 = audioitem1.isSameItem(audioitem);
                    if(activity.cacheService.hasItem(s))
                    {
                        CacheItem cacheitem = activity.cacheService.getItem(s);
                        // An available entry stays available only if the network is up and
                        // isTrackCached confirms it. Offline, every available entry is marked
                        // unavailable and the result becomes true.
                        if(cacheitem.isAvailable())
                        {
                            boolean flag8 = false;
                            if(online)
                                flag8 = Audio40991.isTrackCached(activity, s);
                            if(!flag8)
                            {
                                activity.cacheService.setAvailable(s, false);
                                flag = true;
                            }
                        }
                        CacheState cachestate = cacheitem.getState();
                        // On wifi, a QUEUED entry is downloaded if it is remote and its location
                        // is not local. Any other PLAYING or STREAMING entry is reset to STOPPED
                        // unless it is the current item of the playlist the service plays. A
                        // QUEUED entry off wifi fails both tests and keeps its state.
                        if(wifi && cachestate == CacheState.QUEUED)
                        {
                            if(audioitem1.isRemote() && !audioitem1.getLocation().isLocal())
                                activity.cacheService.download(audioitem1.getUrl(), false, false);
                        } else
                        if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag3 || !flag6))
                        {
                            activity.cacheService.setStatus(s, CacheState.STOPPED);
                            flag = true;
                        }
                    }
                    // The current item gets its state from the player even if it has no cache
                    // record: streaming wins over playing, and a player that is neither playing
                    // nor paused leaves the state as it is. Because the flag is set every time,
                    // each run during playback returns true and the list is redrawn.
                    if(flag3 && flag6)
                        if(activity.audioService.isPlaying())
                        {
                            if(activity.audioService.isStreaming())
                            {
                                activity.cacheService.setStatus(s, CacheState.STREAMING);
                                flag = true;
                            } else
                            {
                                activity.cacheService.setStatus(s, CacheState.PLAYING);
                                flag = true;
                            }
                        } else
                        if(activity.audioService.isPaused())
                        {
                            activity.cacheService.setStatus(s, CacheState.PAUSED);
                            flag = true;
                        }
                }

            } else
            {
                // Without a playback service only the availability check runs, and play states are
                // left untouched.
                int k = activity.playlist.size();
                int l = 0;
                flag = false;
                while(l < k && !isCancelled()) 
                {
                    AudioItem audioitem2 = activity.playlist.getItem(l);
                    if(audioitem2 != null)
                    {
                        String s1 = audioitem2.getUrl();
                        if(activity.cacheService.hasItem(s1) && activity.cacheService.getItem(s1).isAvailable())
                        {
                            boolean flag4 = false;
                            if(online)
                                flag4 = Audio40991.isTrackCached(activity, s1);
                            if(!flag4)
                            {
                                activity.cacheService.setAvailable(s1, false);
                                flag = true;
                            }
                        }
                    }
                    l++;
                }
            }
        } else
        {
            if(activity.playlist != null)
            {
                AudioCacheService audiocacheservice = activity.cacheService;
            }
            flag = false;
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
        // A cancelled task, or a run with no changes, leaves the list alone. The adapter may also
        // be null, in which case nothing is redrawn.
        if(!isCancelled() && boolean1.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio40991 activity;
}
