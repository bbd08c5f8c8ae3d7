/*
 * Once bound, stores the AudioService on Audio40966 and syncs its seek bar, play image, playlist
 * and mode indicators with the service. If the service reports Paused, the progress ticker is
 * stopped. If the service has no or an empty playlist, it receives the screen's list. If its list
 * matches the screen's, the screen adopts the service's instance and hands it to the list adapter.
 * A pending restoreSelection then plays track 0 once. Disconnect only clears serviceBound.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Anonymous class to get the connection to the global media player background service
 *
 */
final class AudioPlayerServiceConnection implements ServiceConnection {
    final Audio40966 audio;

    AudioPlayerServiceConnection(Audio40966 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // ClassCastException follows if the binder is not a ServiceBinder around an AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio40966.setPausedImage();
        // Paused playback needs no ticking, so the ticker stops until playback resumes.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.progressTicker.stop();
        }
        // Check to see if we need to reconnect to playing Playlist
        if (audio.playlist != null && audio.audioService != null) {
            final Playlist playlistNowPlaying = audio.audioService.getPlaylist();
            // An empty or missing service playlist is replaced with the screen's, and the player
            // type and title are set to match.
            if (playlistNowPlaying == null || playlistNowPlaying.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.setTitle(Audio40966.updateTitle());
            } else if (audio.playlist.matches(playlistNowPlaying)) {
                // Lists that differ while the service's is non-empty are left untouched, so the
                // service keeps playing its own.
                audio.playlist = playlistNowPlaying;   // Set our local copy
                audio.audioService.setPlayerType(0);
                audio.audioService.setTitle(Audio40966.updateTitle());
                Audio40966.updateTitle();
                // The adapter may be null before the list view is set up, so the swap is skipped
                // then.
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null)
                    playlistAdapter.setPlaylist(playlistNowPlaying);
            }
            Audio40966.updateTitle();
            // Cleared right after playing so a reconnect does not replay track 0.
            if (audio.restoreSelection) {
                audio.playTrack(0);
                audio.restoreSelection = false;
            }
        }
        // Runs whether or not a playlist exists.
        audio.updateShuffleIndicator(audio.getPlayOrder());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // audioService is not nulled here, so code checking it for null still sees the old
        // reference.
        audio.serviceBound = false;
    }
}
