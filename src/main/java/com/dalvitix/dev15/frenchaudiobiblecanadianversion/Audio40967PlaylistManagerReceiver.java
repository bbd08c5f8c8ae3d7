package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for receiving updates from PlaylistManager
 */
public class Audio40967PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio40967 activity;  // Parent activity

    /**
     * Creates new PlaylistManagerReceiver for specified activity
     *
     * @param activity Parent activity
     */
    public Audio40967PlaylistManagerReceiver(Audio40967 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        // Before the playlist is replaced, it records whether the service has no playlist or holds
        // one that matches the current activity playlist. Only then is the new playlist pushed to
        // the service after adoptPlaylist.
        boolean syncAudio = false;

        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // A null service gives false, which also guards the audioService calls further down.
            syncAudio = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            // Read before activity.playlist is replaced and set on the new list, so repeat and
            // order survive the swap.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio40967_PlaylistManager.getPlaylist();
            // A null playlist from the manager changes nothing, and the service keeps whatever it
            // holds.
            if (newPlaylist != null) {
                // Set repeat and play order before binding playlist to list view
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // adoptPlaylist runs after repeat and order are set, so it sees the final
                // settings.
                Audio40967.adoptPlaylist(activity, activity.playlist);
                // Bind the playlist to the list view
                activity.bindPlaylistToList(activity.getListView());
                // Indicate play order
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                // Indicate repeat behavior
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Save playlist
                activity.savePlaylist();
                // Associate activity playlist with service playlist and reset index
                if (syncAudio) {
                    // The player type is reset to 0 right after the new list is handed to the
                    // service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                // Update seek bar
                activity.refreshSeekBar();
                // When the service is paused on this playlist, the ticker is stopped so the time
                // text does not move.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.stop();
                    }
                }
            }
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist exists (or it was too old) -- expand short playlist
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as the loaded path: checked against the list that is about to be replaced.
            syncAudio = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist newPlaylist = Audio40967_PlaylistManager.getPlaylist();
            // A null playlist skips the update, but the progress indicator is still hidden below.
            if (newPlaylist != null) {
                // Set repeat and play order before binding playlist to list view
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                Audio40967.adoptPlaylist(activity, activity.playlist);
                // Bind the playlist to the list view
                activity.bindPlaylistToList(activity.getListView());
                // Indicate play order
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                // Indicate repeat behavior
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Associate activity playlist with service playlist and reset index
                if (syncAudio) {
                    // Unlike the loaded path, the expanded list is not saved here and the seek bar
                    // is not refreshed.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // Stop displaying progress indicator, if any, in action bar
            activity.hideRefreshProgress();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do here
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.ERROR".equals(action)) {
            String extra = receivedIntent.getStringExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            // Without a status extra, nothing happens and the progress indicator stays.
            if (extra != null) {
                // valueOf throws on an unknown status name. Only ERROR_EXPANDING is handled, and
                // it only hides the progress indicator.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                // No default branch, so any status other than ERROR_EXPANDING leaves the screen as
                // is.
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
