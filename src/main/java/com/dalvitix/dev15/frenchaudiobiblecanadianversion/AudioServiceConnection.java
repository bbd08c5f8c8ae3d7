/*
 * Links the activity to the playback service. On connect it stores the service, refreshes the seek
 * bar, starts the blink when playback is paused, and reconciles the activity's playlist with the
 * service's. On disconnect it only clears serviceBound.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Audio40973 audio;
	AudioServiceConnection(final Audio40973 audio) { this.audio = audio; }
	@Override
	public final void onServiceConnected(final ComponentName componentName,final IBinder binder) {
		audio.audioService = ((ServiceBinder<AudioService>)binder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		final PlaybackState playbackState = audio.audioService.getPlaybackState();
		final boolean resumable = playbackState == PlaybackState.Paused;
		if (resumable) {
			Audio40973.startBlink(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the activity's own, with player
			// type 0 and the activity's playback mode.
			if (playlist == null || playlist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setMode(audio.getPlaybackMode());
			} else if (audio.playlist.isOtherCopyOf(playlist)) {
				audio.playlist = playlist;
				audio.audioService.setPlayerType(0);
				audio.audioService.setMode(audio.getPlaybackMode());
				audio.getPlaybackMode();
				final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			audio.getPlaybackMode();
			// A pending refresh request starts the first track once and is then cleared, so a
			// later reconnect does not restart playback.
			if (audio.refreshListOnResume) {
				Audio40973.playFirstTrack(audio);
				Audio40973.clearRefreshListOnResume(audio);
			}
		}
		Audio40973.updateModeIcons(audio);
	}
	@Override
	public final void onServiceDisconnected(final ComponentName componentName) {
		audio.serviceBound = false;
	}
}
