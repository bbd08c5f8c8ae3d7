/*
 * Reconciles the cache service's record of each playlist item with the files on storage and with
 * the audio service's playback state, off the UI thread. doInBackground walks the Audio40988
 * playlist and clears cached flags for missing files. It unqueues inactive scheduled items, stops
 * stale PLAYING or STREAMING marks and marks the current item of the bound playlist. It returns
 * whether a visible change was made, and onPostExecute refreshes the list adapter only if that
 * result is true and the task was not cancelled.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask {
    /**
     * Must be assigned before execute, since doInBackground dereferences it first.
     */
    Audio40988 audio;

    @Override
    protected final Object doInBackground(final Object[] args) {
        // With no playlist or no cache service there is nothing to compare, so false is returned
        // and the adapter is left alone.
        if (audio.playlist == null || audio.cacheService == null) {
            // Nothing to sync
            return new Boolean(false);
        }

        boolean updateList = false;
        final boolean storageAllowed = NetworkUtils.isConnected();
        final boolean autocacheEnabled = NetworkUtils.isWifi();
        // The full reconciliation needs the audio service; without it, the else branch only checks
        // for deleted files.
        if (audio.audioService != null) {
            // currentItem is the service's item only when the service plays this same playlist;
            // otherwise the empty item is used in the comparisons below.
            final boolean boundPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            final AudioItem currentItem = boundPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
            // isCancelled is tested on every pass, so a cancelled task stops partway through the
            // list.
            for (int i = 0, playlistSize = audio.playlist.size(); i < playlistSize && !isCancelled(); i++) {
                final AudioItem playlistItem = audio.playlist.get(i);
                if (playlistItem == null) {
                    // Skip missing items
                    continue;
                }

                final String url = playlistItem.getUrl();
                final boolean isCurrentItem = playlistItem.isSameItem(currentItem);
                if (audio.cacheService.contains(url)) {
                    final CacheItem cacheItem = audio.cacheService.get(url);
                    // A cached item is reset when storage is not allowed or its file is gone; for
                    // example, isConnected returning false resets every cached item.
                    if (cacheItem.isCached() && (!storageAllowed || !audio.cacheFileExists(url))) {
                        // The file was deleted.  Reset the cache info for this item.
                        audio.cacheService.setCached(url, false);
                        updateList = true;
                    }
                    
                    final CacheState state = cacheItem.getState();
                    // Unqueueing an item whose schedule is inactive does not set updateList, so
                    // this change alone triggers no refresh.
                    if (autocacheEnabled && state == CacheState.QUEUED) {
                        if (playlistItem.hasSchedule() && !playlistItem.getSchedule().isActive()) {
                            audio.cacheService.setQueued(playlistItem.getUrl(), false, false);
                        }
                    } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // The item is marked as playing or streaming but isn't the
                        // current item of the bound playlist.  Mark it as stopped.
                        if (!boundPlaylist || !isCurrentItem) {
                            audio.cacheService.setState(url, CacheState.STOPPED);
                            updateList = true;
                        }
                    }
                }
                
                // Runs for the current item whether or not the cache service knows its URL, and
                // sets updateList even when the state was already the same; when the service is
                // neither playing nor paused, the state is left unchanged.
                if (boundPlaylist && isCurrentItem) {
                    // Make sure the file is marked as playing in the cache.
                    if (audio.audioService.isPlaying()) {
                        if (audio.audioService.isStreaming()) {
                            audio.cacheService.setState(url, CacheState.STREAMING);
                            updateList = true;
                        } else {
                            audio.cacheService.setState(url, CacheState.PLAYING);
                            updateList = true;
                        }
                    } else if (audio.audioService.isPaused()) {
                        // The playback is paused.
                        audio.cacheService.setState(url, CacheState.PAUSED);
                        updateList = true;
                    }
                }
            }
        } else {
            // There's no audio service.  Just make sure any deleted items
            // are accounted for.
            for (int i = 0, playlistSize = audio.playlist.size(); i < playlistSize && !isCancelled(); i++) {
                final AudioItem playlistItem = audio.playlist.get(i);
                if (playlistItem == null) {
                    // Skip missing items
                    continue;
                }
    
                final String url = playlistItem.getUrl();
                if (audio.cacheService.contains(url)) {
                    final CacheItem cacheItem = audio.cacheService.get(url);
                    if (cacheItem.isCached()) {
                        if (!storageAllowed || !audio.cacheFileExists(url)) {
                            // The file was deleted.  Reset the cache info for this item.
                            audio.cacheService.setCached(url, false);
                            updateList = true;
                        }
                    }
                }
            }
        }
        return new Boolean(updateList);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean updateList = ((Boolean)result).booleanValue();
        // Both checks gate notifyDataSetChanged, which makes the list redraw from the updated
        // cache states.
        if (!isCancelled() && updateList) {
            // Update the UI if necessary
            final BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
