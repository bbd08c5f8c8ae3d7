package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * AsyncTask for running list cache checks in the background on a separate thread
 *
 */
final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {

    /**
     * Set by the caller before execute; a null value fails in doInBackground.
     */
    Audio40966 audio;

    /**
     * Runs off the UI thread and checks each playlist item's cache state against the network and
     * the service, returning true if any state changed.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        boolean needsRefresh = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Get current network status to determine if we can even play from the network
            boolean canPlayOnline = NetworkUtils.isConnected();
            boolean enableQueue = NetworkUtils.isWifi();
            if (audio.audioService != null) {
                // With another playlist playing, audioNowPlaying stays empty and no item is
                // treated as current.
                boolean listPlaying = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem audioNowPlaying = listPlaying?
                        audio.audioService.getCurrentItem():AudioItem.empty();
                int count = audio.playlist.size();    // returns 0 if empty
                // Stops early when cancelled
                for (int i = 0; i < count && !isCancelled(); i++) {
                    // This local name shadows the field, so the activity is reached only as
                    // this.audio inside the loop.
                    AudioItem audio = this.audio.playlist.getItem(i);
                    if (audio != null) {
                        String path = audio.getPath();
                        boolean playingThisAudio = audio.isSameItem(audioNowPlaying);
                        if (this.audio.audioCacheService.isCached(path)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(path);
                            // First check if this cache was for an online item, but now it's offline
                            if (cacheItem.isRemote()
                                    && !(canPlayOnline && this.audio.isPlayableOnline(path))) {
                                this.audio.audioCacheService.removeItem(path, false);
                                needsRefresh = true;
                            }
                            // Now check to see if it needs to be in a new state
                            CacheState state = cacheItem.getState();
                            if (enableQueue && state == CacheState.QUEUED) {
                                // Queued items start downloading only if downloadable and not
                                // video; others stay queued.
                                if (audio.isDownloadable()
                                        && !audio.getMediaType().isVideo()) {
                                    this.audio.audioCacheService.download(audio.getPath(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING
                                    || state == CacheState.STREAMING)
                                    && !(playingThisAudio
                                    && listPlaying)) {
                                // If list isn't playing at all, we need update it, too
                                // If list is playing, only if this isn't the audio
                                this.audio.audioCacheService.setState(path,
                                        CacheState.STOPPED);
                                needsRefresh = true;
                            }
                        }
                        // The current item's mark follows the service: streaming, playing or
                        // paused; any other service state leaves it as set above.
                        if (playingThisAudio && listPlaying) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.audioCacheService.setState(path,
                                            CacheState.STREAMING);
                                    needsRefresh = true;
                                } else {
                                    this.audio.audioCacheService.setState(path,
                                            CacheState.PLAYING);
                                    needsRefresh = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.audioCacheService.setState(path,
                                        CacheState.PAUSED);
                                needsRefresh = true;
                            }
                        }
                    }
                }
            } else {
                // Service may not be running. Just check to see if any cached files are offline now
                int count = audio.playlist.size();    // returns 0 if empty
                // Stops early when cancelled
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audio = this.audio.playlist.getItem(i);
                    if (audio != null) {
                        String path = audio.getPath();
                        if (this.audio.audioCacheService.isCached(path)) {
                            CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(path);
                            // First check if this cache was for an online item, but now it's offline
                            if (cacheItem.isRemote()
                                    && !(canPlayOnline && this.audio.isPlayableOnline(path))) {
                                this.audio.audioCacheService.removeItem(path, false);
                                needsRefresh = true;
                            }
                        }
                    }
                }

            }
        }
        // Always a Boolean, which onPostExecute casts and unboxes.
        return new Boolean(needsRefresh);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean retValue = (Boolean) o;
        // The list adapter is told about changes only when something changed and the task was not
        // cancelled.
        if (!isCancelled() && retValue) {
            // come back on UI thread
            BaseAdapter ba = (BaseAdapter) audio.getListAdapter();
            if (ba != null)
                ba.notifyDataSetChanged();
        }
    }
}
