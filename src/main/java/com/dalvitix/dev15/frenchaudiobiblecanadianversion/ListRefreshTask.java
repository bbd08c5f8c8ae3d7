/*
 * Background pass that brings the cache records for the activity's playlist in line with network
 * state and the playback service. It reports whether any record changed. Records are made
 * unavailable when the device is offline or the key is not cached. Queued remote items download on
 * Wi-Fi. Stale playing or streaming records are stopped, and the current track's record copies the
 * player's state. The list adapter is then refreshed on the UI thread.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ListRefreshTask extends AsyncTask<Object, Void, Boolean> {

	/**
	 * Owning activity; it must be assigned before execute, since doInBackground reads it without a
	 * null check.
	 */
	Audio40973 audio;

	@Override
	protected final Boolean doInBackground(final Object...params) {
        boolean modified = false;
        // With no playlist or no cache service bound, the task does nothing and returns false.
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
                // If the service plays a different playlist, currentPlaylist is false: mirroring
                // is skipped, and any playing or streaming record here gets stopped.
                final AudioItem currentTrack = currentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                size = audio.playlist.size();

                // isCancelled is checked before each item so a cancel ends the pass early; null
                // items are skipped.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    current = audio.playlist.getItem(i);
                    if (current == null) {
                        continue;
                    }

                    key = current.getKey();
                    final boolean isCurrent = current.matches(currentTrack);

                    if (audio.audioCacheService.hasItem(key)) {
                        item = audio.audioCacheService.getItem(key);
                        // Example: with no connection, every available record is flagged
                        // unavailable; when connected, only records whose key isCached rejects are
                        // flagged.
                        if (item.isAvailable() && (!connected || !audio.isCached(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            modified = true;
                        }

                        // A QUEUED state on Wi-Fi goes only to the download branch; otherwise
                        // PLAYING or STREAMING records are set to STOPPED unless they belong to
                        // the service's current track.
                        state = item.getState();
                        if (wifi && state == CacheState.QUEUED) {
                            // Downloads start only for remote items whose source is not local, and
                            // they do not count as a modification.
                            if (current.isRemote() && !current.getSource().isLocal()) {
                                audio.audioCacheService.download(current.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!currentPlaylist || !isCurrent)) {
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            modified = true;
                        }
                    }

                    // The service's current track is set to STREAMING, PLAYING or PAUSED from the
                    // player; if the player is neither playing nor paused, its record is
                    // untouched.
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
                // Without a playback service, the pass only checks availability; no status or
                // download changes happen.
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
        return Boolean.valueOf(modified);
    }
	
	@Override
	protected final void onCancelled() {
		return;
	}

	@Override
	protected final void onPostExecute(final Boolean modified) {
		// Runs on the UI thread; the adapter redraws only after a change and only if the task was
		// not cancelled.
		if (!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
