/*
 * Background task that walks the activity's playlist and brings each cache entry in line with
 * network and playback state. It clears availability flags, starts queued downloads when online,
 * stops stale PLAYING or STREAMING entries, and writes the current item's live status from the
 * audio service. It returns whether any entry changed, and onPostExecute redraws the list adapter
 * only in that case.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio40978LoadTask extends AsyncTask {
  Audio40978LoadTask() {}
  protected final Object doInBackground(Object params[]) {
    boolean changed = false;

    // Without a playlist or cache service nothing is touched and false is returned.
    if (audio.playlist != null && audio.audioCacheService != null) {
      boolean onWifi = NetworkUtils.isWifi();
      boolean online = NetworkUtils.isConnected();

      if (audio.audioService != null) {
        // If the service holds another playlist, currentItem becomes AudioItem.empty(), and the
        // check before the status write also needs onCurrentPlaylist.
        boolean onCurrentPlaylist = audio.playlist.isCurrentPlaylist(audio.audioService.getPlaylist());
        AudioItem currentItem = onCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

        int playlistSize = audio.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          // Cancellation is checked once per item, so a cancelled run stops between items and
          // keeps the changes already made.
          if (isCancelled()) break;
          AudioItem item = audio.playlist.getItem(i);
          if (item == null) continue;
          String key = item.getKey();
          boolean isCurrentItem = item.isSameAs(currentItem);

          if (audio.audioCacheService.hasItem(key)) {
            CacheItem cacheItem = audio.audioCacheService.getItem(key);
            // Off Wi-Fi every available entry is cleared; on Wi-Fi only entries whose key
            // isProtected keeps available.
            if (cacheItem.isAvailable() && (!onWifi || !Audio40978.isProtected(audio, key))) {
              audio.audioCacheService.setAvailable(key, false);
              changed = true;
            }
            CacheState status = cacheItem.getStatus();
            // A queued entry starts downloading only when online, streamable and not already
            // cached; starting a download does not set changed.
            if (online && status == CacheState.QUEUED) {
              if (item.isStreamable() && !item.getCacheInfo().isAvailable())
                audio.audioCacheService.download(item.getKey(), false, false);
            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
                (!onCurrentPlaylist || !isCurrentItem)) {
              // A playing or streaming entry that is not the service's current item is reset to
              // STOPPED.
              audio.audioCacheService.setStatus(key, CacheState.STOPPED);
              changed = true;
            }
          }
          // The current item gets STREAMING, PLAYING or PAUSED to match the service; if it is
          // neither playing nor paused, its status is left as is.
          if (onCurrentPlaylist && isCurrentItem) {
            if (audio.audioService.isPlaying()) {
              if (audio.audioService.isStreaming()) {
                audio.audioCacheService.setStatus(key, CacheState.STREAMING);
              } else {
                audio.audioCacheService.setStatus(key, CacheState.PLAYING);
              }
              changed = true;
            } else if (audio.audioService.isPaused()) {
              audio.audioCacheService.setStatus(key, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      } else {
        // With no audio service bound, only the availability pass runs.
        int playlistSize = audio.playlist.size();
        for (int i = 0; i < playlistSize; i++) {
          if (isCancelled()) break;
          AudioItem item = audio.playlist.getItem(i);
          if (item == null) continue;
          String key = item.getKey();
          if (audio.audioCacheService.hasItem(key)) {
            CacheItem cacheItem = audio.audioCacheService.getItem(key);
            if (cacheItem.isAvailable() && (!onWifi || !Audio40978.isProtected(audio, key))) {
              audio.audioCacheService.setAvailable(key, false);
              changed = true;
            }
          }
        }
      }
    }
    return Boolean.valueOf(changed);
  }

  protected final void onCancelled() {
  }

  protected final void onPostExecute(Object result) {
    boolean changed = ((Boolean)result).booleanValue();
    // A cancelled run or one with no changes skips the adapter refresh.
    if (isCancelled() || !changed) return;
    BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
    if (adapter != null) adapter.notifyDataSetChanged();
  }

  /**
   * Not set by the constructor; doInBackground reads it without a null check, so it must be
   * assigned before the task executes.
   */
  Audio40978 audio;
}
