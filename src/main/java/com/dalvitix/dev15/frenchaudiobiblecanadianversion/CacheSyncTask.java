/*
 * Reconciles the cache service's records with the activity's playlist on a background thread and
 * reports whether any record changed. An item with a record is marked unavailable when the device
 * is offline or its key is not cached. On Wi-Fi, queued remote items start downloading. Items left
 * playing or streaming that are not the service's current track are stopped. When the playback
 * service is bound, the current track's record mirrors the player, and onPostExecute refreshes the
 * adapter on the UI thread if anything changed.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
	
	/**
	 * Owning activity; it must be set before execute, because doInBackground dereferences it
	 * without a null check.
	 */
	Audio40972 audio;
	
	@Override
	protected final Boolean doInBackground(final Object...params) {
        boolean modified = false;
        // Without a playlist or a bound cache service, nothing is checked and false is returned.
        if (audio.playlist != null && audio.audioCacheService != null) {
            final boolean connected = NetworkUtils.isConnected();
            final boolean wifi = NetworkUtils.isWifi();

            int size = 0;
            String key = "";
            CacheState state = null;
            AudioItem current = null;
            CacheItem item = null;

            if (audio.audioService != null) {
                final boolean currentPlaylist = audio.playlist.isCurrent(audio.audioService.getPlaylist());
                // When this playlist is not the service's, currentPlaylist is false, so the
                // status-mirroring block is skipped and any playing or streaming record is
                // stopped.
                final AudioItem currentTrack = currentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                size = audio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the loop between
                // items; null entries are skipped.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    current = audio.playlist.getItem(i);
                    if (current == null) {
                        continue;
                    }

                    key = current.getKey();
                    final boolean isCurrent = current.matches(currentTrack);

                    if (audio.audioCacheService.hasItem(key)) {
                        item = audio.audioCacheService.getItem(key);
                        // Example: offline, an available item becomes unavailable; online, it
                        // stays available only while isCached(key) holds.
                        if (item.isAvailable() && (!connected || !audio.isCached(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            modified = true;
                        }

                        // On Wi-Fi a QUEUED state only triggers the download branch; otherwise a
                        // PLAYING or STREAMING record is set to STOPPED unless it is the service's
                        // current track.
                        state = item.getState();
                        if (wifi && state == CacheState.QUEUED) {
                            // Only remote items whose source is not local are downloaded, and
                            // starting a download does not set modified.
                            if (current.isRemote() && !current.getSource().isLocal()) {
                                audio.audioCacheService.download(current.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentPlaylist || !isCurrent)) {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            modified = true;
                        }
                    }

                    // For the track the service is on, the record becomes STREAMING, PLAYING or
                    // PAUSED to match the player; a stopped player leaves it unchanged.
                    if (currentPlaylist && isCurrent) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                modified = true;
                            } else {
                                audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            } else {
                // Without a bound playback service, only availability is reconciled; no status
                // changes or downloads happen.
                size = audio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    current = audio.playlist.getItem(i);
                    if (current == null) {
                        continue;
                    }

                    key = current.getKey();

                    if (audio.audioCacheService.hasItem(key)) {
                        item = audio.audioCacheService.getItem(key);
                        if (item.isAvailable() && (!connected || !audio.isCached(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            modified = true;
                        }
                    }
                }
            }
        }
		return modified;
	}

	/**
	 * Cancellation needs no cleanup; the adapter is simply not refreshed.
	 */
	@Override
	protected final void onCancelled() { return; }

	@Override
    protected final void onPostExecute(final Boolean modified) {
        // Runs on the UI thread; the list is redrawn only when something changed and the task was
        // not cancelled.
        if (!isCancelled() && modified) {
            final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
	}
}
