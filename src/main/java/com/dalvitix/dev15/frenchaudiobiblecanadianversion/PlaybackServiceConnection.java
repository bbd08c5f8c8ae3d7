/*
 * Stores the bound AudioService on Audio40968, marks it bound and brings Audio40968 into line with
 * the service. It refreshes the seek bar, starts the time blink when the service is paused, and
 * reconciles the two playlists. It then starts any pending playback and finally updates the mode
 * indicators.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	final Audio40968 audio;

	PlaybackServiceConnection(Audio40968 audio)
	{
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		this.audio.audioService = ((AudioService)((ServiceBinder)service).getService());
		this.audio.serviceBound = true;
		this.audio.refreshSeekBar();
		if (this.audio.audioService.getState() == PlaybackState.Paused)
		{
			this.audio.startTimeBlinking();
		}
		if ((this.audio.playlist != null) && (this.audio.audioService != null))
		{
			Playlist playlist = this.audio.audioService.getPlaylist();
			// A service with no playlist or an empty one takes Audio40968's playlist. If the
			// service already holds a playlist with the same tracks, Audio40968 adopts the
			// service's instance and the adapter is pointed at it. A playlist with other tracks
			// stays in the service unchanged.
			if ((playlist == null) || (playlist.getCount() == 0))
			{
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.setPlayerType(0);
				this.audio.audioService.applySettings(Audio40968.showTrackNumbers);
			}
			else if (this.audio.playlist.hasSameTracks(playlist))
			{
				this.audio.playlist = playlist;
				this.audio.audioService.setPlayerType(0);
				this.audio.audioService.applySettings(Audio40968.showTrackNumbers);
				PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// A pending start plays track 0 once, then the flag is cleared.
			if (this.audio.startPlaybackPending)
			{
				this.audio.playTrack(0);
				this.audio.startPlaybackPending = false;
			}
		}
		this.audio.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		// Only serviceBound is cleared; audioService keeps its last reference.
		this.audio.serviceBound = false;
	}
}
