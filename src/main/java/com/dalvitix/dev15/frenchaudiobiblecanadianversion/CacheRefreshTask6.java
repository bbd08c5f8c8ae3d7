/*
 * Background pass that brings the cache service's per-track records in line with network state and
 * the playback service, then redraws the list on the UI thread only if something changed. For
 * every track it can revoke the available flag. With a bound playback service it also starts
 * queued downloads on Wi-Fi, stops stale playing or streaming marks, and writes the current
 * track's live status.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6
    extends AsyncTask {
  @Override
  protected Object doInBackground(Object obj[]) {
    // Stays false unless some cache record is altered; onPostExecute reads it to decide whether to
    // redraw.
    Boolean changed = new Boolean(false);
    if (audio.currentPlaylist == null || audio.cacheService == null) {
      if (audio.currentPlaylist != null && audio.cacheService == null) {
        // Nothing to refresh without a cache service.
      }
    }
    else {
      boolean online = NetworkUtils.isConnected();
      boolean wifi = NetworkUtils.isWifi();
      if (audio.audioService != null) {
        Playlist queue = audio.audioService.getPlaylist();
        // The service's current item counts only when its queue is this same playlist; otherwise
        // an empty item is used, so no track matches as current.
        boolean queueInPlaylist = audio.currentPlaylist.isSameAs(queue);
        AudioItem current = (queueInPlaylist) ? 
            audio.audioService.getCurrentItem() : AudioItem.empty();
        int playlistSize = audio.currentPlaylist.size();
        for (int i = 0; i < playlistSize; i++) {
          // Checked before each track, so a cancel stops the loop between items.
          if (isCancelled())
            break;
          AudioItem track = audio.currentPlaylist.get(i);
          if (track == null)
            continue;
          String cacheKey = track.getUrl();
          boolean isCurrent = track.isSameAs(current);
          if (audio.cacheService.hasItem(cacheKey)) {
            CacheItem cacheItem = audio.cacheService.getItem(cacheKey);
            if (cacheItem.isAvailable()) {
              // Cached entries stay available only while online and accessible.
              if (!(online && Audio40987.isTrackCached(audio, cacheKey))) {
                audio.cacheService.setAvailable(cacheKey, false);
                changed = new Boolean(true);
              }
            }
            CacheState status = cacheItem.getState();
            // Queued entries are downloaded only on Wi-Fi, and only for remote tracks whose local
            // file does not exist yet.
            if (wifi && status == CacheState.QUEUED) {
              if (track.isRemote() && !track.getLocalFile().exists())
                audio.cacheService.download(track.getUrl(), false, false);
            }
            else
            if ((status == CacheState.PLAYING
                || status == CacheState.STREAMING)
                && (!queueInPlaylist || !isCurrent)) {
              // A track still marked playing or streaming is reset to stopped once it is no longer
              // the service's current item, or once its playlist is not the service's queue.
              audio.cacheService.setStatus(cacheKey, CacheState.STOPPED);
              changed = new Boolean(true);
            }
          }
          // This runs even for a track with no cache record. A service that is neither playing nor
          // paused leaves the status unchanged.
          if (queueInPlaylist && isCurrent) {
            if (audio.audioService.isPlaying()) {
              if (audio.audioService.isStreaming()) {
                audio.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                changed = new Boolean(true);
              }
              else {
                audio.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                changed = new Boolean(true);
              }
            }
            else if (audio.audioService.isPaused()) {
              audio.cacheService.setStatus(cacheKey, CacheState.PAUSED);
              changed = new Boolean(true);
            }
          }
        }
      }
      else {
        // Without a playback service, only availability is rechecked; statuses and downloads are
        // left alone.
        int size = audio.currentPlaylist.size();
        for (int i = 0; i < size; i++) {
          if (isCancelled())
            break;
          AudioItem track = audio.currentPlaylist.get(i);
          if (track == null)
            continue;
          String cacheKey = track.getUrl();
          if (audio.cacheService.hasItem(cacheKey)) {
            CacheItem cacheItem = audio.cacheService.getItem(cacheKey);
            if (cacheItem.isAvailable()) {
              if (!(online && Audio40987.isTrackCached(audio, cacheKey))) {
                audio.cacheService.setAvailable(cacheKey, false);
                changed = new Boolean(true);
              }
            }
          }
        }
      }
    }
    return changed;
  }

  @Override
  protected void onPostExecute(Object res) {
    Boolean result = (Boolean)res;
    // Redraws only when the background pass reported a change and the task has not been cancelled.
    if (!isCancelled() && result.booleanValue()) {
      BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onCancelled() {
  }

  Audio40987 audio;
}
