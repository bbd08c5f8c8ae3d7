/*
 * Reconciles each playlist item's cache entry with the network state and the playback service on a
 * background thread, then refreshes the list on the UI thread if anything changed. doInBackground
 * walks the owner's playlist. It drops expired entries, un-queues some queued ones, and moves
 * PLAYING, STREAMING or PAUSED marks onto the item the service is actually on. Without a playback
 * service it only drops expired entries. The Boolean it returns tells onPostExecute whether to
 * call notifyDataSetChanged, and every loop checks isCancelled so a cancel stops the scan between
 * items.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{
	/**
	 * Owner whose playlist, services and adapter are read; it must be set before execute, because
	 * doInBackground dereferences it without a null check.
	 */
	Audio40983 audio;

	    @Override
	    protected final Object doInBackground(Object[] params)
	    {
	        boolean changed;
	        // Both the playlist and the cache service are needed; if either is missing, no entry
	        // is touched and the result is false.
	        if (audio.playlist != null && audio.audioCacheService != null)
	        {
	            boolean connected = NetworkUtils.isConnected();
	            boolean restricted = NetworkUtils.isWifi();
	            if (audio.audioService != null)
	            {
	                // When the service is playing a different playlist, AudioItem.none() is used
	                // as the current item, so every PLAYING or STREAMING entry here is reset
	                // below.
	                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
	                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.none();
	                int count = audio.playlist.size();
	                changed = false;
	                for (int i = 0; i < count && !isCancelled(); i++)
	                {
	                    AudioItem audioItem = audio.playlist.getItem(i);
	                    if (audioItem != null)
	                    {
	                        String key = audioItem.getKey();
	                        boolean isCurrent = audioItem.isSameItem(currentItem);
	                        if (audio.audioCacheService.contains(key))
	                        {
	                            CacheItem cacheItem = audio.audioCacheService.getItem(key);
	                            // expired entries go, unless they are protected while online
	                            if (cacheItem.isExpired() && !(connected && audio.isProtected(key)))
	                            {
	                                audio.audioCacheService.removeItem(key, false);
	                                changed = true;
	                            }
	                            CacheState state = cacheItem.getState();
	                            // When isWifi reports true, a queued entry whose item has a
	                            // remote, uncached source is un-queued; this does not set changed,
	                            // so on its own it never refreshes the list.
	                            if (restricted && state == CacheState.QUEUED)
	                            {
	                                if (audioItem.hasRemoteSource() && !audioItem.getSource().isCached())
	                                {
	                                    audio.audioCacheService.setQueued(audioItem.getKey(), false, false);
	                                }
	                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
	                            {
	                                // An entry still marked PLAYING or STREAMING that is not the
	                                // service's current item, for example the previous track after
	                                // a skip, goes back to STOPPED.
	                                audio.audioCacheService.setState(key, CacheState.STOPPED);
	                                changed = true;
	                            }
	                        }
	                        // Runs even when the cache has no entry for the key: the current item
	                        // is set to STREAMING or PLAYING while playing, or PAUSED when paused;
	                        // otherwise it keeps the state left above.
	                        if (samePlaylist && isCurrent)
	                        {
	                            if (audio.audioService.isPlaying())
	                            {
	                                if (audio.audioService.isStreaming())
	                                {
	                                    audio.audioCacheService.setState(key, CacheState.STREAMING);
	                                    changed = true;
	                                } else
	                                {
	                                    audio.audioCacheService.setState(key, CacheState.PLAYING);
	                                    changed = true;
	                                }
	                            } else if (audio.audioService.isPaused())
	                            {
	                                audio.audioCacheService.setState(key, CacheState.PAUSED);
	                                changed = true;
	                            }
	                        }
	                    }
	                }
	            } else
	            {
	                // Without a playback service only expiry is applied, with the same rule that
	                // protected keys survive while connected.
	                int count = audio.playlist.size();
	                changed = false;
	                for (int i = 0; i < count && !isCancelled(); i++)
	                {
	                    AudioItem audioItem = audio.playlist.getItem(i);
	                    if (audioItem != null)
	                    {
	                        String key = audioItem.getKey();
	                        if (audio.audioCacheService.contains(key) && audio.audioCacheService.getItem(key).isExpired() && !(connected && audio.isProtected(key)))
	                        {
	                            audio.audioCacheService.removeItem(key, false);
	                            changed = true;
	                        }
	                    }
	                }
	            }
	        } else
	        {
	            if (audio.playlist != null)
	            {
	                AudioCacheService service = audio.audioCacheService;
	            }
	            changed = false;
	        }
	        // Boxed because the AsyncTask is untyped; onPostExecute casts it back.
	        return new Boolean(changed);
	    }

	    @Override
	    protected final void onCancelled()
	    {
	    }

	    @Override
	    protected final void onPostExecute(Object result)
	    {
	        Boolean changed = (Boolean) result;
	        // No refresh after a cancel, and none unless at least one entry was removed or had its
	        // state set.
	        if (!isCancelled() && changed.booleanValue())
	        {
	            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
	            if (adapter != null)
	            {
	                adapter.notifyDataSetChanged();
	            }
	        }
	    }
}
