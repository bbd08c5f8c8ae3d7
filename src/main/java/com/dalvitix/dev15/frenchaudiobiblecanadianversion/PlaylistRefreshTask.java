/*
 * Background task that walks an Audio40970 playlist and brings its cache-service entries in line
 * with the network state and with what the playback service is doing. doInBackground returns a
 * Boolean changed flag, which onPostExecute reads on the UI thread to decide whether the list
 * adapter redraws. The activity field must be set before execute is called. Both loops check
 * isCancelled per item, and a cancelled task skips the redraw.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask extends AsyncTask {

   Audio40970 activity;

   // Syncs the cache entries of the playlist with availability and the playback state
   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed = false;
      // Without a playlist or a cache service nothing is touched and false is returned.
      if (activity.playlist != null && activity.audioCacheService != null) {
         boolean online = NetworkUtils.isConnected();
         boolean downloadAllowed = NetworkUtils.isWifi();
         if (activity.audioService != null) {
            boolean sameList = activity.playlist.isSameList(activity.audioService.getPlaylist());
            AudioItem currentItem;
            // When the lists differ, currentItem is AudioItem.empty(), and the live-state update
            // below also requires sameList, so no play state is written.
            if (sameList) {
               currentItem = activity.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = activity.playlist.size();

            for (int i = 0; i < count; ++i) {
               if (this.isCancelled()) {
                  break;
               }

               AudioItem item = activity.playlist.get(i);
               if (item != null) {
                  String url = item.getUrl();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if (activity.audioCacheService.hasItem(url)) {
                     CacheItem cacheItem = activity.audioCacheService.getItem(url);
                     // A cached copy is marked unavailable when offline or when isCacheValid
                     // rejects it. For example, online with an invalid cache gives unavailable,
                     // and online with a valid cache leaves it untouched.
                     if (cacheItem.isCached() && !(online && activity.isCacheValid(url))) {
                        activity.audioCacheService.setAvailable(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // Queued items download only when isWifi is true and only when the item is
                     // downloadable and its source is not local; otherwise the else-if below is
                     // checked.
                     if (downloadAllowed && state == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.getSource().isLocal()) {
                           activity.audioCacheService.download(item.getUrl(), false, false);
                        }
                     } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                        // A PLAYING or STREAMING mark on anything other than the service's current
                        // item is stale and is reset to STOPPED.
                        if (!sameList || !isCurrent) {
                           activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current item's status is rewritten from live service state on every pass,
                  // even when it had no cache entry; if the service is neither playing nor paused,
                  // the status is left as it is.
                  if (sameList && isCurrent) {
                     if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                           activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                           activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                        }

                        changed = true;
                     } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no playback service, only the availability check runs and play states are never
            // changed.
            int count = activity.playlist.size();

            for (int i = 0; i < count; ++i) {
               if (this.isCancelled()) {
                  break;
               }

               AudioItem item = activity.playlist.get(i);
               if (item != null) {
                  String url = item.getUrl();
                  if (activity.audioCacheService.hasItem(url) && activity.audioCacheService.getItem(url).isCached() && (!online || !activity.isCacheValid(url))) {
                     activity.audioCacheService.setAvailable(url, false);
                     changed = true;
                  }
               }
            }
         }
      }

      // The flag is boxed because the raw AsyncTask returns Object.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // A cancelled task skips only the redraw; changes already made to the cache service stay.
      if (!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
