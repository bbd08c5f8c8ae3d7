/*
 * Handles playlist-manager broadcasts for the Audio40983 screen. On a load or an expansion, it
 * adopts Audio40983_PlaylistManager's current playlist with the screen's repeat mode and play
 * order, applies it, refreshes the list adapter and the shuffle and repeat indicators, and passes
 * it to the service when the service already follows it. Only a load saves the playlist, refreshes
 * the seek bar and stops the timer when paused. A not-loaded broadcast triggers expandPlaylist,
 * and an expansion or an ERROR_EXPANDING status hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40983PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio40983 activity;

	public Audio40983PlaylistManagerReceiver(Audio40983 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided against the old playlist before it is replaced: true when a bound service
            // has no playlist or one that isSameAs the current one.
            boolean shouldUpdateService = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    shouldUpdateService = true;
                }
            }
			// Read first so that the loaded playlist keeps the screen's current repeat and order
			// settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio40983_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen, the service and the saved copy untouched.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.applyPlaylist(activity.playlist);
				activity.updatePlaylistAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				activity.savePlaylist();
				// shouldUpdateService implies a non-null service; the service gets the new
				// playlist and player type 0.
				if (shouldUpdateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
				activity.refreshSeekBar();
				// Stops the timer only while the service is bound, this playlist is playing and
				// the state is Paused.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.positionTimer != null) {
							activity.positionTimer.stop();
						}
					}
				}
			}
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same service check as the load path, again taken before the playlist field changes.
            boolean shouldUpdateService = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                    shouldUpdateService = true;
                }
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio40983_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.applyPlaylist(activity.playlist);
                activity.updatePlaylistAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // No save and no seek bar refresh on this path, unlike a load.
                if (shouldUpdateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// Runs even when no playlist was found, so the refresh indicator is cleared either
			// way.
			activity.hideRefreshProgress();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws for a STATUS name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING causes a reaction.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
