package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver to get updates from playlist manager:
public class Audio40972PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio40972 activity;
	
	public Audio40972PlaylistManagerReceiver(Audio40972 audio40972) {
		activity = audio40972;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        
    	// The service gets the new playlist only if it has none or holds the same one. This is
    	// computed before activity.playlist is replaced, so it checks the playlist the screen held
    	// before the load.
    	if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Hand the new playlist to the service only if it is not playing another playlist:
    		boolean refresh = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
    		
    		// Modes are read from preferences before the swap so the loaded playlist keeps the
    		// user's settings.
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getShuffleMode();
    		
    		// A null result leaves the playlist, list, saved data and service untouched.
    		Playlist loadedPlaylist = Audio40972_PlaylistManager.getCurrentPlaylist();
    		
    		if (loadedPlaylist != null) {
    			// Swap in the new playlist object:
    			activity.playlist = loadedPlaylist;
    			
    			// Preserve user preferences:
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(shuffleMode);
    			
    			// Transfer state from existing audio playlist to the new playlist:
    			Audio40972.syncPlaylist(activity, activity.playlist);
    			
    			// The list is rebuilt after syncPlaylist so rows show the carried-over state.
    			activity.updateList(activity.getListView());
    			
    			// Update the shuffle and repeat indicators:
    			activity.updateModeIndicators();
    			
    			// Save the data:
    			activity.savePlaylist();
    			
    			// refresh implies audioService was non-null when computed; syncPlaylist does not
    			// clear it.
    			if  (refresh) {
    				// Transfer the info over to the service since we may be playing audio:
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.setPlayerType(0);
    			}
    			
	    		// Controls are updated whether or not the service received the playlist.
	    		activity.updateControls();
	    		
    			// Restarts the pause blink for the new playlist, but only when the service is
    			// paused on it.
    			if (activity.audioService != null && activity.isPlaylistPlaying()
    					&& activity.audioService.getState() == PlaybackState.Paused) {
	    			activity.startTimeBlinking();
	    		}
    		}
    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// Fall back to fetching a fresh copy:
			activity.expandPlaylist();
    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Hand the new playlist to the service only if it is not playing another playlist:
    		boolean refresh = !(activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
    		
    		// Same as PLAYLIST_LOADED, except nothing is saved and controls and blink are not
    		// updated.
    		RepeatMode repeatMode = activity.getRepeatMode();
    		PlayOrder shuffleMode = activity.getShuffleMode();
    		
    		Playlist loadedPlaylist = Audio40972_PlaylistManager.getCurrentPlaylist();
    		
    		if (loadedPlaylist != null) {
    			// Swap in the new playlist object:
    			activity.playlist = loadedPlaylist;
    			
    			// Preserve user preferences:
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlayOrder(shuffleMode);
    			
    			// Transfer state from existing audio playlist to the new playlist:
    			Audio40972.syncPlaylist(activity, activity.playlist);
    			
    			activity.updateList(activity.getListView());
    			
    			// Update the shuffle and repeat indicators:
    			activity.updateModeIndicators();
    			
    			if  (refresh) {
    				// Transfer the info over to the service since we may be playing audio:
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.setPlayerType(0);
    			}
    		}
    		
			// Refreshing is done; hide the spinner:
    		activity.hideRefreshSpinner();
    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		// Nothing to do
    	} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.ERROR".equals(action)) {
    		// This key lacks the Audio40972 segment that the action names carry, so senders must
    		// use it exactly. A missing status is ignored.
    		String statusName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
    		
			if (statusName != null) {
				// valueOf throws on an unknown status name. Only ERROR_EXPANDING hides the
				// spinner; other errors leave the UI as it is.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshSpinner();
					break;
				default:
					break;
				}
			}
    	}
	}
}
