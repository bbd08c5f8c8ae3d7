/*
 * When the audio service binds, the Audio40969 screen stores it, refreshes the seek bar and
 * playback UI, and reconciles playlists. If the service holds a non-empty playlist that
 * isOtherCopyOf the screen's, the screen adopts the service's copy and its adapter shows it; if
 * the service holds none, it receives the screen's playlist. A pending start request is then
 * carried out, and finishServiceConnect runs on every connect.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
	final Audio40969 audio;
	
	PlaybackServiceConnection2(Audio40969 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder serviceBind) {
		audio.audioService = (AudioService) ((ServiceBinder) serviceBind).getService();
		audio.serviceBound = true;
		audio.refreshSeekBar();
		Audio40969.refreshPlaybackUi();
		if (audio.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio40969.showPausedState(audio);
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				// When the two lists are not copies of each other, neither playlist is changed.
				if (audio.playlist.isOtherCopyOf(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.setPlayerType(0);
					audio.audioService.setPlaybackPosition(Audio40969.getSavedPosition());
					Audio40969.getSavedPosition();
					PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.updatePlaylist(servicePlaylist);
					}
				}
			} else {
				// A missing or empty service playlist is replaced by the screen's, with player
				// type 0 and the saved position.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.setPlayerType(0);
				audio.audioService.setPlaybackPosition(Audio40969.getSavedPosition());
			}
			Audio40969.getSavedPosition();
			// A pending start runs only when the screen had a playlist; finishPlaybackStart
			// follows startPlayback.
			if (audio.startPlaybackPending) {
				Audio40969.startPlayback(audio);
				Audio40969.finishPlaybackStart(audio);
			}
		}
		Audio40969.finishServiceConnect(audio);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		audio.serviceBound = false;
	}
}
