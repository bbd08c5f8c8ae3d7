/*
 * On binding, stores the playback service on an Audio40975 player, refreshes the playback UI and
 * starts the paused blink if playback is paused. It then reconciles playlists: an empty service
 * playlist receives the player's own, while another copy of the same list replaces the player's
 * and the adapter's. A pending resume plays the first track, and the cache state is synced last.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection4 implements ServiceConnection {
	final Audio40975 player;

	PlaybackServiceConnection4(final Audio40975 player) { this.player = player; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		player.audioService = ((ServiceBinder<AudioService>)service).getService();
		player.connected = true;
		player.updatePlaybackUi();
		Audio40975.refreshPlayback();
		if (player.audioService.getPlaybackState() == PlaybackState.Paused) { player.startPausedBlink(); }
		final boolean loadingPlaylist = (player.playlist != null && player.audioService != null);
		if (!loadingPlaylist) { }
		else {
			final Playlist serviceList = player.audioService.getPlaylist();
			if (serviceList == null || serviceList.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.setPlayerType(0);
				player.audioService.setPlaylistKey(Audio40975.getPlaylistKey());
			}
			else if (player.playlist.isOtherCopyOf(serviceList)) {
				player.playlist = serviceList;
				player.audioService.setPlayerType(0);
				player.audioService.setPlaylistKey(Audio40975.getPlaylistKey());
				Audio40975.getPlaylistKey();
				final PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
				if (adapter != null) { adapter.setPlaylist(serviceList); }
			}
			Audio40975.getPlaylistKey();
			// The flag is cleared after playing, so a later reconnect does not start playback
			// again.
			if (player.resumeOnConnect) {
				player.playFirstTrack();
				player.clearResumeOnConnect();
			}
		}
		Audio40975.syncCacheState(player);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) { player.connected = false; }
}
