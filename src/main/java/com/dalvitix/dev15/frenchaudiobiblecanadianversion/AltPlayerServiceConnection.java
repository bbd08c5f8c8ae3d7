/*
 * Connects the Audio40983 screen to the player service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and syncs player state. It then reconciles the screen's playlist
 * with the one the service holds, runs any pending restore, and finally calls onPlayerReady. On
 * disconnect only serviceBound is cleared, so audioService keeps its last reference.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection implements ServiceConnection {
    final Audio40983 audioActivity;

    AltPlayerServiceConnection(Audio40983 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException here.
        audioActivity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audioActivity.serviceBound = true;
        audioActivity.refreshSeekBar();
        Audio40983.syncPlayerState();
        if (audioActivity.audioService.getPlaybackState() == PlaybackState.Paused)
            audioActivity.positionTimer.stop();
        // Reconciling needs both a screen playlist and the service; without a screen playlist, no
        // pending restore runs either.
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's own, with player
            // type 0 and the current playback mode.
            if (playlist == null || playlist.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.setPlayerType(0);
                audioActivity.audioService.setPlaybackMode(Audio40983.currentPlaybackMode());
            } else
            if (audioActivity.playlist.isOtherCopyOf(playlist)) {
                audioActivity.playlist = playlist;
                audioActivity.audioService.setPlayerType(0);
                audioActivity.audioService.setPlaybackMode(Audio40983.currentPlaybackMode());
                Audio40983.currentPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio40983.currentPlaybackMode();
            // A pending restore starts track 0 once the service is ready, and the flag is then
            // cleared so it runs once.
            if (audioActivity.restorePending) {
                audioActivity.playTrack(0);
                audioActivity.restorePending = false;
            }
        }
        Audio40983.onPlayerReady(audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audioActivity.serviceBound = false;
    }
}
