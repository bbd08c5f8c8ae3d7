/*
 * Applies playlist-manager broadcasts to the Audio40973 activity. LOADED and EXPANDED both swap in
 * the manager's current playlist, reapply the user's repeat mode and play order, sync it with the
 * service and redraw the list and mode icons. They hand the new playlist to the service when the
 * service had none or held the same one. LOADED also saves the playlist and refreshes the playback
 * controls, while EXPANDED always hides the refresh progress. NOT_LOADED starts an expansion, and
 * an ERROR with status ERROR_EXPANDING hides the progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The broadcast receiver class
 */
public class Audio40973PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio40973 activity;
	
	public Audio40973PlaylistManagerReceiver(Audio40973 newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	     	// Computed before activity.playlist is replaced, because isSamePlaylist compares
	     	// against the old playlist. It is false without a service and true when the service
	     	// has no playlist or holds the same one, so a service playing another playlist keeps
	     	// it.
	     	boolean isPlaying = (activity.audioService != null) ? ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false;
	     	
	     	// Keep the current repeat and shuffle settings
	    	final RepeatMode repeatMode = activity.getRepeatMode();
	    	// Repeat mode and play order are read before the swap and set on the incoming playlist
	    	// right after it.
	    	final PlayOrder playOrder = activity.getPlaylistMode();
	    	Playlist loadedPlaylist = Audio40973_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the activity as it was.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio40973.syncServicePlaylist(activity, activity.playlist);
			    
				Audio40973.refreshAdapter(activity, activity.getListView());

				Audio40973.updateModeIcons(activity);
		        // Only the LOADED path writes the playlist back to storage.
		        activity.savePlaylist();
	
		        // If the service was using this playlist, hand it the new one
		        if (isPlaying) {
		        	// isPlaying is only true with a service present, so audioService is non-null
		        	// here.
		        	activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.setPlayerType(0);
		        }

		        Audio40973.checkPlaying();
				activity.updateSeekBar();
				Audio40973.checkSeekBarMissing();
				// A paused service on this playlist gets the elapsed-time blink restarted.
				if ((activity.audioService != null) && activity.isPlaylistPlaying() &&
						(activity.audioService.getState() == PlaybackState.Paused)) {
					Audio40973.startBlink(activity);
				}
				Audio40973.checkCacheUpdate();
			}
		}
		else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Start an expand
			activity.expandPlaylist();
		}
		else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	     	boolean isPlaying = (activity.audioService != null) ? ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) : false;
	     	
	     	// Keep the current repeat and shuffle settings
	    	final RepeatMode repeatMode = activity.getRepeatMode();
	    	final PlayOrder playOrder = activity.getPlaylistMode();
	    	Playlist expandedPlaylist = Audio40973_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				Audio40973.syncServicePlaylist(activity, activity.playlist);
			    
				Audio40973.refreshAdapter(activity, activity.getListView());

				Audio40973.updateModeIcons(activity);
	
		        // If the service was using this playlist, hand it the new one
		        if (isPlaying) {
		        	activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.setPlayerType(0);
		        }

		        Audio40973.checkCacheUpdate();
			}
			// Progress is hidden even when the manager returned no playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do when the playlist has been saved
		}
		else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
			if (status != null) {
				// An unknown status name throws IllegalArgumentException; only ERROR_EXPANDING has
				// an effect.
				PlaylistStatus statusType = PlaylistStatus.valueOf(status);
				switch (statusType) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
