/*
 * Once bound, stores the AudioService on the Audio40967 screen and brings its UI and playlist in
 * line with the service. On connect it refreshes the seek bar and play image and stops the
 * progress ticker if playback is paused. Then it either gives the service the screen's playlist,
 * when the service has none, or adopts the service's instance when the two match. A pending
 * needsPlaylistSync request starts track 0 only after that reconciliation. Disconnect clears only
 * the connected flag; audioService keeps its old reference.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous class to connect to shared audio background service
 *
 */
final class AudioConnection implements ServiceConnection {
    final Audio40967 audio;

    AudioConnection(Audio40967 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.refreshSeekBar();
        Audio40967.setPausedImage();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.stop();
        }
        // Check to see if we need to reconnect to playing Playlist
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playlistNowPlaying = audio.audioService.getPlaylist();
            // A null or empty service playlist means nothing is loaded, so the screen's list
            // becomes the service's.
            if (playlistNowPlaying == null || playlistNowPlaying.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setTitle(Audio40967.updateTitle());
            } else if (audio.playlist.matches(playlistNowPlaying)) {
                // When the lists differ and the service's list is non-empty, neither branch runs
                // and the service keeps its own list.
                audio.playlist = playlistNowPlaying;   // Set our local copy
                audio.audioService.setPlayerType(0);
                audio.audioService.setTitle(Audio40967.updateTitle());
                Audio40967.updateTitle();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlistNowPlaying);
            }
            Audio40967.updateTitle();
            // The flag is cleared after starting playback so a later reconnect does not restart
            // track 0.
            if (audio.needsPlaylistSync) {
                audio.playTrack(0);
                audio.needsPlaylistSync = false;
            }
        }
        // Indicators are refreshed even when the screen has no playlist.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        audio.serviceConnected = false;
    }
}
