/*
 * Runs off the UI thread over every playlist entry, marks entries unavailable, queues downloads,
 * and sets playing, streaming, paused or stopped states in the cache service, then refreshes the
 * list when anything changed. The audio field must be assigned before execute(), because nothing
 * in the task sets it.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the network state and the player's current track.
final class CacheSyncTask5 extends AsyncTask<Object, Object, Object> {
   Audio40993 audio;

   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed;
      // With no playlist or no cache service, nothing is touched and the list is not refreshed.
      if(this.audio.playlist != null && this.audio.audioCacheService != null) {
         boolean online = NetworkUtils.isConnected();
         boolean wifi = NetworkUtils.isWifi();
         if(this.audio.audioService != null) {
            // The screen owns the player only when the service's playlist belongs to this one;
            // otherwise an empty item stands in for the current track.
            boolean ownsPlaylist = this.audio.playlist.containsPlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentItem;
            if(ownsPlaylist) {
               currentItem = this.audio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.audio.playlist.getCount();
            changed = false;

            // The cancellation check stops the loop between entries.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  boolean isCurrent;
                  if(item.isSameAs(currentItem)) {
                     isCurrent = true;
                  } else {
                     isCurrent = false;
                  }

                  if(this.audio.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                     // Marked unavailable when offline, or when isCached rejects the key.
                     if(cacheItem.isAvailable() && (!online || !this.audio.isCached(key))) {
                        this.audio.audioCacheService.setAvailable(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // On Wi-Fi a queued entry starts downloading only if it is local and not yet
                     // complete; off Wi-Fi it stays queued.
                     if(wifi && state == CacheState.QUEUED) {
                        if(item.isLocal() && !item.getDownloadInfo().isComplete()) {
                           this.audio.audioCacheService.download(item.getKey(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!ownsPlaylist || !isCurrent)) {
                        this.audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current track's status is written even when the cache has no entry for its
                  // key, and changed is set each pass while the player plays or is paused, so the
                  // list refreshes every run in those states.
                  if(ownsPlaylist && isCurrent) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.audio.audioService.isPaused()) {
                        this.audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without the audio service only availability is updated; play states stay as they
            // are.
            int count = this.audio.playlist.getCount();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getKey();
                  if(this.audio.audioCacheService.hasItem(key)) {
                     CacheItem cacheItem = this.audio.audioCacheService.getItem(key);
                     if(cacheItem.isAvailable() && (!online || !this.audio.isCached(key))) {
                        this.audio.audioCacheService.setAvailable(key, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         changed = false;
      }

      // The result is never null, so the unboxing in onPostExecute cannot fail.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      boolean changed = ((Boolean)result).booleanValue();
      // A task cancelled after doInBackground finished does not refresh the list.
      if(!this.isCancelled()) {
         if(changed) {
            BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }

      }
   }
}
