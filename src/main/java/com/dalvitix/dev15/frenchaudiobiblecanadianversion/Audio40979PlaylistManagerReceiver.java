/*
 * Applies playlist-manager broadcasts to the Audio40979 activity. On a load or expand it takes the
 * manager's current playlist, keeps the activity's repeat and play-order settings on it, refreshes
 * the list and mode icons, and gives it to the service if the service was on the old playlist or
 * had none. Only the load path saves the playlist and refreshes the playback UI. A not-loaded
 * broadcast asks the activity to expand the playlist. An expanded broadcast or an ERROR_EXPANDING
 * error hides the expanding progress, and saved broadcasts or other error statuses change nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40979PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Every handler reads and writes this activity's playlist, service and views directly, so it
     * must be set before the receiver is registered.
     */
    final Audio40979 activity;


    public Audio40979PlaylistManagerReceiver(Audio40979 activity0) {
        super();
        this.activity = activity0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {

            // Whether the service is playing this activity's current playlist.
            boolean isActive = true;
            // Because && binds tighter than ||, isActive is false when no service is bound, or
            // when the service holds a playlist that is not the same as this one. A service with a
            // null playlist still counts as active and is given the new playlist below.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                isActive = false;
            }
            // The modes are read before activity.playlist is replaced and then set on the new
            // playlist, so the user's repeat and shuffle choices carry over.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentShuffleMode = activity.getShuffleMode();

            // A null current playlist skips the whole refresh and the activity keeps its old
            // playlist.
            Playlist playlist1 = Audio40979_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null) {

                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayOrder(currentShuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                // Update the shuffle and repeat mode settings.
                activity.updateModeIcons();

                // Save the loaded playlist.
                activity.savePlaylist();

                // Only a service that was on the old playlist, or had none, is switched to the new
                // one. audioService is non-null here because isActive requires it.
                if (isActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                activity.refreshPlaybackUi();

                // audioService is checked again because isActive may have been false for a null
                // service. The time label blinks only when the service is paused on this
                // activity's playlist.
                if (activity.audioService != null
                        && activity.isCurrentPlaylistActive()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.blinkCurrentTime();
                }
            }
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {

            activity.expandPlaylist();

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            // Whether the service is playing this activity's current playlist.
            boolean isActive = true;
            // The same active test as the loaded branch, taken before the playlist is swapped.
            if (activity.audioService == null
                    || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                isActive = false;
            }
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            PlayOrder currentShuffleMode = activity.getShuffleMode();

            Playlist playlist1 = Audio40979_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null) {
                activity.playlist = playlist1;
                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setPlayOrder(currentShuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                // Update the shuffle and repeat mode settings.
                activity.updateModeIcons();

                // audioService is non-null here because isActive requires it.
                if (isActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // This runs even when no playlist came back, so the expanding indicator is cleared
            // after every expanded broadcast.
            activity.hideExpandingProgress();

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {

            // Nothing to do once the playlist is saved.

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.ERROR"
                .equals(action)) {

            // The STATUS extra must be the name of a PlaylistStatus constant, because valueOf
            // throws IllegalArgumentException for any other string. A missing extra is skipped.
            String status = intent.getStringExtra(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus key = PlaylistStatus.valueOf(status);

                // Only ERROR_EXPANDING has handling; it clears the same progress indicator as a
                // successful expand.
                switch (key) {
                case ERROR_EXPANDING:
                    activity.hideExpandingProgress();
                    break;
                default:
                    break;
                }

            }
        }
    }

}
