/*
 * Attaches the playback service to an Audio40984 screen and syncs the two sides. On connect it
 * stores the service, refreshes the seek bar, starts progress updates, and pauses the time display
 * if playback is paused. It then reconciles the playlists. An empty service playlist receives the
 * screen's, while one holding the same items replaces the screen's copy and the adapter is
 * repointed at it. A pending restoreSelection plays track 0 once, and disconnect only drops the
 * bound flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection
{
	final Audio40984 audio;

	    PlaybackServiceConnection6(Audio40984 audio)
	    {
	    	this.audio = audio;
	    }

	    @Override
	    public final void onServiceConnected(ComponentName name, IBinder binder)
	    {
	        audio.audioService = (AudioService)((LocalBinder)binder).getService();
	        audio.serviceBound = true;
	        audio.refreshSeekBar();
	        audio.ensureProgressRunning();
	        if (audio.audioService.getPlaybackState() == PlaybackState.Paused)
	        {
	            audio.pauseTimeDisplay();
	        }
	        if (audio.playlist != null && audio.audioService != null)
	        {
	            Playlist servicePlaylist = audio.audioService.getPlaylist();
	            // Null or empty service playlist: the screen's playlist is handed over with start
	            // position 0, and the selected index comes from getRingtoneReadyFlag.
	            if (servicePlaylist == null || servicePlaylist.size() == 0)
	            {
	                audio.audioService.setPlaylist(audio.playlist);
	                audio.audioService.setStartPosition(0);
	                AudioService audioService = audio.audioService;
	                int index = audio.getRingtoneReadyFlag();
	                audioService.setSelectedIndex(index);
	            } else
	            if (audio.playlist.hasSameItems(servicePlaylist))
	            {
	                // Same items: the screen adopts the service's playlist object, and the adapter
	                // is pointed at it below.
	                audio.playlist = servicePlaylist;
	                audio.audioService.setStartPosition(0);
	                AudioService audioService = audio.audioService;
	                int index = audio.getRingtoneReadyFlag();
	                audioService.setSelectedIndex(index);
	                index = audio.getRingtoneReadyFlag();
	                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
	                if (adapter != null)
	                {
	                    adapter.setPlaylist(audio.playlist);
	                }
	            }
	            // Reached in every playlist case, including when the two playlists differ and
	            // neither side is changed.
	            audio.getRingtoneReadyFlag();
	            if (audio.restoreSelection)
	            {
	                // Happens once, since the flag is cleared right after; it is skipped when the
	                // screen has no playlist.
	                audio.playTrack(0);
	                audio.restoreSelection = false;
	            }
	        }
	        audio.updateIndicators();
	    }

	    @Override
	    public final void onServiceDisconnected(ComponentName name)
	    {
	        // The service reference is kept; only the flag changes.
	        audio.serviceBound = false;
	    }
	}
