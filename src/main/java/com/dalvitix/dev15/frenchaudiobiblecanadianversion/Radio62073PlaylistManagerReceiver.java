/*
 * Reacts to the playlist manager's broadcasts for Radio62073. A loaded or expanded playlist
 * becomes the screen's playlist, with repeat off and the screen's play order, and is bound to the
 * list. It is handed to the audio service when the service has no playlist or the same one. A
 * playlist that failed to load is expanded instead. The refresh indicator is hidden after an
 * expansion or an expansion error, and only a loaded playlist is saved again.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio62073PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio62073 activity;

	public Radio62073PlaylistManagerReceiver(Radio62073 radio) {
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean updateService = true;
		String action = intent.getAction();
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Compares against the screen's current playlist before it is replaced, so a service
			// playing a different playlist keeps it.
			if ((this.activity.audioService == null)
					|| (this.activity.audioService.getPlaylist() != null
							&& !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist loaded = Radio62073_PlaylistManager.getPlaylist();
			// If the manager has no playlist, the screen stays as it was.
			if (loaded != null) {
				this.activity.playlist = loaded;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				this.activity.savePlaylist();
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(3);
				}
				this.activity.updateNowPlaying();
				// A paused service leaves the progress ticker stopped after the update.
				if ((this.activity.audioService != null) && this.activity.isPlayingPlaylist()
						&& (this.activity.audioService.getPlaybackState() == PlaybackState.Paused))
					this.activity.stopProgress();
			}
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if ((this.activity.audioService == null)
					|| (this.activity.audioService.getPlaylist() != null
							&& !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)))
				updateService = false;
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist expanded = Radio62073_PlaylistManager.getPlaylist();
			if (expanded != null) {
				this.activity.playlist = expanded;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.bindListAdapter(this.activity.getListView());
				if (updateService) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setPlayerType(3);
				}
			}
			// Runs even when no expanded playlist came back.
			this.activity.hideRefreshing();
		} else if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for an unknown status name. Only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
}
