/*
 * Applies playlist manager broadcasts to an Audio40966 screen. On the loaded and expanded actions,
 * it takes the manager's static playlist, puts the screen's current repeat mode and play order on
 * it, and binds it to the list and the indicators. It hands the playlist to the audio service when
 * the service has no playlist or one matching the screen's old playlist. A not-loaded broadcast
 * asks the activity to expand the playlist, and an expanding error hides the refresh indicator.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40966PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio40966 activity;

	public Audio40966PlaylistManagerReceiver(Audio40966 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced, so the match is against the old
			// playlist. No service gives false, a service with no playlist gives true, and a
			// service holding another playlist keeps it.
			boolean shouldSync = (activity.audioService != null) ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.playlist) : true) : false;
			// Read before the swap and set on the new playlist, so repeat and order carry over.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			Playlist playlist = Audio40966_PlaylistManager.getPlaylist();
			// A null playlist skips every update; in the loaded case nothing else runs.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves state; the expanded path does not.
				activity.savePlaylistState();
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					// Each sync also calls setPlayerType(0).
					activity.audioService.setPlayerType(0);
				}
				activity.updateSeekBar();
				if (activity.audioService != null) {
					boolean isPlaylistPlaying = activity.isPlaylistPlaying();
					// After the seek bar refresh, a paused playback of this playlist stops the
					// ticker.
					if (isPlaylistPlaying && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.stop();
						}
					}
				}
			}
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No playlist is read here; the activity is asked to expand one instead.
			activity.expandPlaylist();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean shouldSync = (activity.audioService != null) ? (activity.audioService.getPlaylist() != null ? activity.audioService.getPlaylist().matches(activity.playlist) : true) : false;
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlayOrder();
			Playlist playlist = Audio40966_PlaylistManager.getPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlayOrder());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (shouldSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(0);
				}
			}
			// Runs even when the manager returns no playlist, so the indicator is hidden after
			// every expanded broadcast.
			activity.hideRefresh();
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for an unknown status name; of the known
				// statuses, only ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefresh();
					break;
				default:
					break;
				}
			}
		}
	}
}
