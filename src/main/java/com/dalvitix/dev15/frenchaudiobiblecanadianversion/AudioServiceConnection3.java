/*
 * Connects the activity to the playback service. When the connection comes up, it stores the
 * service, marks it bound, syncs and refreshes the playback UI, then reconciles the activity's
 * playlist with the service's. If the service has no items, it is given the activity's list and
 * saved position. If both lists hold the same items, the activity adopts the service's instance.
 * Disconnecting only clears the bound flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
	
	final Audio40986 activity;
	
	AudioServiceConnection3(final Audio40986 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService; any other binder makes
		// these casts throw.
		activity.audioService = (AudioService) ((ServiceBinder<?>) service).getService();
		activity.serviceBound = true;

		activity.syncPlaybackState();

		// Update the UI to reflect the service's current playback state
		Audio40986.initPlaybackUi();
		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio40986.onPlaybackPaused(activity);
		}

		// Check for an existing playlist, use it if available
		if (activity.playlist == null || activity.audioService == null) {
			;
		} else {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				// No service playlist, send it ours
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.setPlayerType(0);
				activity.audioService.setResumePosition(Audio40986.getSavedPosition());
			} else {
				// Taking the service's own playlist object puts the activity and the adapter on
				// the same instance the service plays from. If the items differ, the activity's
				// list is left as it is.
				if (activity.playlist.hasSameItems(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					
					activity.audioService.setPlayerType(0);
					activity.audioService.setResumePosition(Audio40986.getSavedPosition());
					Audio40986.getSavedPosition();
					
					final PlaylistAdapter adapter =
						(PlaylistAdapter) activity.getListAdapter();
					
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}

			Audio40986.getSavedPosition();
			
			if (activity.needsReselect) {
				Audio40986.restoreListPosition(activity);
				Audio40986.restoreSelection(activity);
			}
		}
		// This runs on every connection, whether or not the activity had a playlist.
		Audio40986.onServiceReady(activity);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag changes here, and audioService keeps its last value.
		activity.serviceBound = false;
	}
}
