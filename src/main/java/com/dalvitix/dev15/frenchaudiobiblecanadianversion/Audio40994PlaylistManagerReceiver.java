/*
 * Reacts to playlist-manager broadcasts for the main audio screen. A loaded or expanded playlist
 * is taken from Audio40994_PlaylistManager, given the screen's repeat mode and play order, pushed
 * to the audio service and shown. A not-loaded result starts an expansion, whose EXPANDED or
 * ERROR_EXPANDING result later hides the refresh spinner. All work goes through the activity
 * passed in, whose playlist and audioService fields are read and written directly.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40994PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The screen whose playlist, service link and views every branch reads and changes.
     */
    final Audio40994 activity;

    public Audio40994PlaylistManagerReceiver(Audio40994 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // apply the stored "repeat" and "shuffle" configuration to the new playlist
            boolean resumePlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // resumePlaying above is worked out against the old activity.playlist, and both modes
            // are also taken before activity.playlist is swapped; moving the check below the swap
            // would compare the service against the new list instead.
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder po = activity.getPlaylistMode();
            Playlist newPlayList = Audio40994_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves screen and service untouched.
            if (newPlayList != null) {
                activity.playlist = newPlayList;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(po);
                // The new list takes on the modes before it is synced and drawn, so the service
                // and the views both see them.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the LOADED path writes the playlist back to file; the EXPANDED path below
                // does not.
                activity.savePlaylistToFile();
                // The service is handed the new list and rewound only when it had no playlist or
                // held the one being replaced; a service on some other playlist keeps it.
                if (resumePlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.seekTo(0);
                }
                activity.refreshSeekBar();
                // When the service is paused on this playlist, the current time blinks to show the
                // pause.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // A playlist that could not be loaded is built by expansion instead, which ends in the
            // EXPANDED or ERROR broadcast handled here.
            activity.startPlaylistExpand();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // apply the stored "repeat" and "shuffle" configuration to the new playlist
            boolean resumePlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode rm = activity.getRepeatMode();
            PlayOrder po = activity.getPlaylistMode();
            Playlist newPlayList = Audio40994_PlaylistManager.getCurrentPlaylist();
            if (newPlayList != null) {
                activity.playlist = newPlayList;
                activity.playlist.setRepeatMode(rm);
                activity.playlist.setPlayOrder(po);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (resumePlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.seekTo(0);
                }
            }
            // Runs even when no playlist came back, so the spinner is hidden after every expansion
            // result, with or without a playlist.
            activity.hideRefreshSpinner();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to do once saved
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.ERROR".equals(action)) {
            String data = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (data != null) {
                // The status extra must hold the exact name of a PlaylistStatus constant, since
                // valueOf throws for any other text; only ERROR_EXPANDING changes anything.
                PlaylistStatus status = PlaylistStatus.valueOf(data);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshSpinner();
                    break;

                default:
                    break;

                }
            }
        }
    }

}
