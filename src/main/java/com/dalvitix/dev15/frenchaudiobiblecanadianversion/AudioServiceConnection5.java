/*
 * Receives the bind callbacks for the audio service and syncs an Audio40989 with it. On connect it
 * stores the service, marks it bound and reconciles the two playlists: the activity's playlist
 * goes to a service that has none, and the service's list is adopted when both share a source. It
 * then catches up after an idle period and aligns the playback position. On disconnect it only
 * clears the bound flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Audio40989 audio;
    AudioServiceConnection5(final Audio40989 activity) {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // Cast to the proper service class
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.audioServiceBound = true;

        audio.onAudioServiceConnected();
        Audio40989.debugLog();
        // A service that is already paused gets a snapshot taken right after connection.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.takePlaybackSnapshot();
        }
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist plist = audio.audioService.getPlaylist();
            if (plist == null || plist.size() == 0) {
                // The service has no playlist yet; give it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.applySettings(Audio40989.loadPlaylist());
            } else {
                // The service already has a playlist that's not empty.
                if (audio.playlist.hasSameSource(plist)) {
                    // Adopt the service's playlist.
                    audio.playlist = plist;
                    audio.audioService.setPlayerType(0);
                    audio.audioService.applySettings(Audio40989.loadPlaylist());
                    Audio40989.loadPlaylist();
                    // Point the list view's adapter at the new playlist
                    final PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(plist);
                    }
                }
            }
            Audio40989.loadPlaylist();
            // The idle catch-up sits inside the playlist branch, so it is skipped when the
            // activity has no playlist.
            if (audio.wasIdle) {
                audio.synchronizeDataAfterIdle();
                audio.clearIdleTimer();
            }
        }
        // Sync the playback position.
        audio.syncPlaybackPosition();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag changes here; audioService keeps its last reference.
        audio.audioServiceBound = false;
    }
}
