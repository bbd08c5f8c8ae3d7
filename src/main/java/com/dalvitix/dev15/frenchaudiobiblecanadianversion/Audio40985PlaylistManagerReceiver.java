/*
 * Reacts to the Audio40985 playlist manager's broadcasts for the activity given to its
 * constructor. A loaded or expanded playlist is taken from the manager's static current playlist,
 * given the stored repeat mode and play order, installed as the activity's playlist and pushed to
 * the service, the list and the mode indicators. A not-loaded result starts an expansion instead.
 * An expansion error only hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40985PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio40985 activity;
	
	public Audio40985PlaylistManagerReceiver(Audio40985 audio40985) {
		activity = audio40985;
	}

	@Override
	public void onReceive( Context context, Intent target ) {
		String action = target.getAction();
		if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40985.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {				
			// Hand the new playlist to the service if it has none or plays the current one.
			boolean restore = this.activity.audioService != null
				&& (this.activity.audioService.getPlaylist() == null
				|| this.activity.audioService.getPlaylist().sameAs(this.activity.playlist));
			// restore was evaluated before the activity's playlist is replaced below, so sameAs
			// compares the service list with the previous playlist, not the newly loaded one.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist playlist = Audio40985_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
	            this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				// Only the loaded branch asks the activity to save the playlist.
				this.activity.savePlaylist();
				// When restore holds, the service receives the new playlist again and starts from
				// position zero.
				if (restore) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setStartPosition(0);
				}
            	this.activity.updateSeekBar();
				// A paused service that is playing this playlist restarts the blinking time label.
				if (this.activity.audioService != null
						&& this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlaybackState.Paused) {
					this.activity.startBlinking();
				}
			}
		} else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
			this.activity.expandPlaylist();
		} else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40985.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
			boolean restore = this.activity.audioService != null
				&& (this.activity.audioService.getPlaylist() == null
				|| this.activity.audioService.getPlaylist().sameAs(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlaylistMode();
			Playlist playlist = Audio40985_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
	            this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				this.activity.updateModeIndicators();
				if (restore) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.setStartPosition(0);
				}
			}
			// The refresh progress is hidden even when the manager holds no playlist.
			this.activity.hideRefreshProgress();
		} else if ( !"com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40985.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )
				&& "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40985.PlaylistManager.broadcast.ERROR".equals( action ) ) {
			// Reached only for the ERROR action, so PLAYLIST_SAVED falls through with no effect.
			// The STATUS extra must name a PlaylistStatus constant, and only ERROR_EXPANDING hides
			// the refresh progress.
			String status = target.getStringExtra( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS" );
			if ( status != null ) {
				switch ( PlaylistStatus.valueOf( status ) ) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
