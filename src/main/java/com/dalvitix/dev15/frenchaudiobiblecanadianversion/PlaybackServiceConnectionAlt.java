/*
 * On binding, stores the playback service on an Audio40976 player, refreshes its playback UI,
 * starts the progress ticker when playback is paused, and reconciles the player's playlist with
 * the service's. A pending auto-play starts track 0, and the shuffle and repeat indicators are
 * redrawn last; on disconnect only serviceBound is cleared.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	final Audio40976 player;

	PlaybackServiceConnectionAlt(final Audio40976 player) { this.player = player; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		player.audioService = ((ServiceBinder<AudioService>)service).getService();
		player.serviceBound = true;
		player.updatePlaybackUi();
		Audio40976.refreshPlayback();
		if (player.audioService.getPlaybackState() == PlaybackState.Paused) { player.progressTicker.start(); }
		final boolean loadingPlaylist = (player.playlist != null && player.audioService != null);
		if (!loadingPlaylist) { }
		else {
			final Playlist serviceList = player.audioService.getPlaylist();
			// A null or empty service playlist takes the player's list, player type 0 and the
			// playlist key.
			if (serviceList == null || serviceList.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.setPlayerType(0);
				player.audioService.setPlaylistKey(Audio40976.getPlaylistKey());
			}
			else if (player.playlist.isOtherCopyOf(serviceList)) {
				player.playlist = serviceList;
				player.audioService.setPlayerType(0);
				player.audioService.setPlaylistKey(Audio40976.getPlaylistKey());
				Audio40976.getPlaylistKey();
				final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
				if (adapter != null) { adapter.setPlaylist(serviceList); }
			}
			Audio40976.getPlaylistKey();
			if (player.autoPlayPending) {
				player.playTrack(0);
				player.autoPlayPending = false;
			}
		}
		player.updateShuffleIndicator(player.getPlaylistMode());
		player.updateRepeatIndicator(player.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) { player.serviceBound = false; }
}
