/*
 * Applies Audio40980 playlist-manager broadcasts: a loaded or expanded playlist replaces the
 * activity's, inherits its current repeat and play-order modes, refreshes the adapter and
 * indicators, and is pushed to the service when the service's playlist is null or contains the old
 * one. The load path also saves the playlist, syncs the seek bar and stops the progress updater
 * when playback is paused. A not-loaded broadcast triggers an expand, and an expand or
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40980PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio40980 activity;

    public Audio40980PlaylistManagerReceiver(Audio40980 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action;
        final Playlist playlist;
        boolean fromServiceCallback;
        String status;
        PlaylistStatus playlistStatus;

        action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            final RepeatMode repeatMode;
            final PlayOrder playOrder;

            // True only when a service is bound and it either has no playlist or its playlist
            // contains the activity's current one. For example, with no service bound the value is
            // false and the new playlist is not pushed.
            fromServiceCallback = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().containsPlaylist(activity.playlist)));

            // Read before the swap and set on the new playlist, so the user's current modes carry
            // over.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            playlist = Audio40980_PlaylistManager.getCurrentPlaylist();
            // A null current playlist skips the refresh and keeps the old playlist.
            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                // Only the load path saves; the expanded path below does not.
                activity.savePlaylist();

                // audioService is non-null here because the test above requires it.
                if (fromServiceCallback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }

                activity.updateSeekBar();
                
                // Only a paused service playing this activity's playlist affects the updater;
                // other states are left as they are.
                if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
                    final PlaybackState playbackState;
                    
                    playbackState = activity.audioService.getState();
                    switch (playbackState) {
                        case Paused:
                            if (activity.progressUpdater != null) {
                                activity.progressUpdater.stop();
                            }
                            break;
                    }
                }
            }
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final RepeatMode repeatMode;
            final PlayOrder playOrder;

            // The same test as the loaded branch, taken before the playlist is replaced.
            fromServiceCallback = ((activity.audioService != null) && ((activity.audioService.getPlaylist() == null)
                    || activity.audioService.getPlaylist().containsPlaylist(activity.playlist)));

            repeatMode = activity.getRepeatMode();
            playOrder = activity.getPlaylistMode();
            playlist = Audio40980_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                
                if (fromServiceCallback) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }

            // This runs whether or not a playlist came back, so the refresh indicator is always
            // cleared on an expanded broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.ERROR".equals(action)) {
            status = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException if the status is not a PlaylistStatus
                // constant name. Only ERROR_EXPANDING has handling.
                playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
