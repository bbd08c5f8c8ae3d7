/*
 * Reacts to playlist-manager broadcasts for the Audio40977 screen. A loaded or expanded playlist
 * is fetched from Audio40977_PlaylistManager, given the activity's current repeat and play-order
 * modes, synced, and shown in the list. It is handed to the audio service when the service plays
 * this activity's playlist or has none. A failed load triggers expansion, and the result returns
 * later as the expanded broadcast, so the two actions form one chain. Errors matter only when
 * expanding, where the refresh progress is hidden.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40977PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio40977 audio;

    public Audio40977PlaylistManagerReceiver(Audio40977 activity) {
        this.audio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40977.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This check runs before the playlist field is replaced, so it compares the service
            // playlist with the activity's old one. It is true when a service is bound and holds
            // either no playlist or one that matches the activity's.
            boolean forThisActivity = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().matches(audio.playlist));
            // Both modes are read before the swap and copied onto the fetched playlist, so it
            // keeps the modes the activity reported before it arrived.
            RepeatMode mode = audio.getRepeatMode();
            PlayOrder shuffle = audio.getPlaylistMode();

            Playlist pl = Audio40977_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves every field and the UI untouched for this broadcast.
            if (pl != null) {
                audio.playlist = pl;
                audio.playlist.setRepeatMode(mode);
                audio.playlist.setPlayOrder(shuffle);

                audio.syncServicePlaylist(audio.playlist);

                audio.refreshList(audio.getListView());

                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());
                // Only the loaded branch saves the playlist; the expanded branch does not.
                audio.savePlaylist();

                // The service gets the new playlist only when the earlier check held; otherwise it
                // keeps its own.
                if (forThisActivity) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }

                audio.updatePlaybackUi();

                // When the service is paused on this playlist, the progress ticker is started if
                // one exists.
                if ((audio.audioService != null) && audio.isPlayingThisPlaylist()
                        && (audio.audioService.getState() == PlaybackState.Paused)) {
                    if (audio.progressTicker != null) {
                        audio.progressTicker.start();
                    }
                }
            }

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so expand one.
            audio.expandPlaylist();

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40977.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same check and mode capture as the loaded branch, also taken before the
            // playlist is replaced.
            boolean forThisActivity = (audio.audioService != null) && ((audio.audioService.getPlaylist() == null) || audio.audioService.getPlaylist().matches(audio.playlist));
            RepeatMode mode = audio.getRepeatMode();
            PlayOrder shuffle = audio.getPlaylistMode();

            Playlist pl = Audio40977_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                audio.playlist = pl;
                audio.playlist.setRepeatMode(mode);
                audio.playlist.setPlayOrder(shuffle);

                audio.syncServicePlaylist(audio.playlist);

                audio.refreshList(audio.getListView());

                audio.updateShuffleIndicator(audio.getPlaylistMode());
                audio.updateRepeatIndicator(audio.getRepeatMode());

                if (forThisActivity) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.setPlayerType(0);
                }
            }

            // This runs even when no playlist was fetched, so every expanded broadcast ends the
            // refresh progress.
            audio.hideRefreshProgress();

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40977.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40977.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");

            if (playlistStatusString != null) {
                // A missing status extra skips the switch. A status string that names no
                // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
