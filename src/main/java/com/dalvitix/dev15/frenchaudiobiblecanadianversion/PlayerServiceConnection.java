/*
 * Connects the Audio40982 screen to the player service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and syncs player state. It then reconciles the screen's playlist
 * with the service's, runs any pending list restore, and finally calls onPlayerReady. On
 * disconnect only serviceBound is cleared, so audioService keeps its last reference.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio40982 audioActivity;

    PlayerServiceConnection(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException here.
        audioActivity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audioActivity.serviceBound = true;
        audioActivity.refreshSeekBar();
        Audio40982.syncPlayerState();
        // A service that is already Paused starts progressUpdater.
        if (audioActivity.audioService.getPlaybackState() == PlaybackState.Paused)
            audioActivity.progressUpdater.start();
        if (audioActivity.playlist != null && audioActivity.audioService != null) {
            Playlist playlist = audioActivity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's own, with player
            // type 0 and the current playback mode.
            if (playlist == null || playlist.size() == 0) {
                audioActivity.audioService.setPlaylist(audioActivity.playlist);
                audioActivity.audioService.setPlayerType(0);
                audioActivity.audioService.setPlaybackMode(Audio40982.currentPlaybackMode());
            } else
            if (audioActivity.playlist.isOtherCopyOf(playlist)) {
                audioActivity.playlist = playlist;
                audioActivity.audioService.setPlayerType(0);
                audioActivity.audioService.setPlaybackMode(Audio40982.currentPlaybackMode());
                Audio40982.currentPlaybackMode();
                PlaylistAdapter adapter = (PlaylistAdapter)audioActivity.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio40982.currentPlaybackMode();
            // A pending restore starts track 0 only once the service is ready, then clears the
            // flag so it runs once.
            if (audioActivity.pendingListRestore) {
                audioActivity.playTrack(0);
                audioActivity.pendingListRestore = false;
            }
        }
        Audio40982.onPlayerReady(audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audioActivity.serviceBound = false;
    }
}
