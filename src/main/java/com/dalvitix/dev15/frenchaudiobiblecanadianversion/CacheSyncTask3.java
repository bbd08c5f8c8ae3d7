/*
 * Runs off the UI thread to walk Audio40982's playlist and adjust each item's cache entry in the
 * cache service. It clears availability and, when a player service is bound, resets stale play
 * states and writes the live state of the current item. onPostExecute then refreshes the list
 * adapter on the UI thread, but only if something changed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the player; yields whether anything changed.
final class CacheSyncTask3 extends AsyncTask {
    /**
     * Must be set before execute; doInBackground reads it with no null check.
     */
    Audio40982 audioActivity;

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is compared and the result is false.
        if (audioActivity.playlist != null && audioActivity.audioCacheService != null) {
            // Connectivity is sampled once per run, so a change during the loop is seen only on
            // the next run.
            boolean online = NetworkUtils.isConnected();
            boolean wifi = NetworkUtils.isWifi();
            if (audioActivity.audioService != null) {
                // When the service plays a different playlist, isCurrent is tested against
                // AudioItem.empty(), and the final status block is skipped because samePlaylist is
                // false.
                boolean samePlaylist = audioActivity.playlist.matches(audioActivity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = audioActivity.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = audioActivity.playlist.size();
                // isCancelled is checked before each item, so a cancel stops between items;
                // changes already made stay.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = audioActivity.playlist.getItem(i);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        if (audioActivity.audioCacheService.hasItem(key)) {
                            CacheItem cacheitem = audioActivity.audioCacheService.getItem(key);
                            // An available entry is marked unavailable when offline, or when
                            // online and isItemLocked is false. For example, online with a locked
                            // key leaves it available.
                            if (cacheitem.isAvailable() && (!online || !Audio40982.isItemLocked(audioActivity, key))) {
                                audioActivity.audioCacheService.setAvailable(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // On Wi-Fi a queued, cacheable item that is not loaded yet
                            // is sent to download.
                            if (wifi && cachestate == CacheState.QUEUED) {
                                if (audioitem.isCacheable() && !audioitem.getCacheInfo().isLoaded())
                                    audioActivity.audioCacheService.download(audioitem.getKey(), false, false);
                            } else if (cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                if (!samePlaylist || !isCurrent) {
                                    audioActivity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                        }
                        // The current item then takes the service's live state: STREAMING or
                        // PLAYING while playing, PAUSED when paused; in other states its status is
                        // left untouched.
                        if (samePlaylist && isCurrent)
                            if (audioActivity.audioService.isPlaying()) {
                                if (audioActivity.audioService.isStreaming()) {
                                    audioActivity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audioActivity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audioActivity.audioService.isPaused()) {
                                audioActivity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }
            } else {
                // With no player service, only the availability rule runs and no status is
                // written.
                int count = audioActivity.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = audioActivity.playlist.getItem(i);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        if (audioActivity.audioCacheService.hasItem(key) && audioActivity.audioCacheService.getItem(key).isAvailable() && (!online || !Audio40982.isItemLocked(audioActivity, key))) {
                            audioActivity.audioCacheService.setAvailable(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // changed is true once any setter runs, even if it wrote the value already there; while
        // playing, each run therefore reports a change for the current item.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean)result).booleanValue();
        // A cancelled task or an unchanged pass skips the redraw.
        if (!isCancelled() && changed) {
            BaseAdapter baseadapter = (BaseAdapter)audioActivity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
