/*
 * Applies playlist-manager broadcasts to the Audio40984 screen. On a load or an expansion, it
 * takes Audio40984_PlaylistManager's current playlist, copies over the screen's repeat mode and
 * play order, applies it, refreshes the list and indicators, and hands it to the service with
 * resume position 0 when the service already follows it. Only a load also saves the playlist,
 * refreshes the seek bar and pauses the time display if playback is paused. A not-loaded broadcast
 * starts expandPlaylist, and an expansion or an ERROR_EXPANDING status hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40984PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio40984 activity;
    
    public Audio40984PlaylistManagerReceiver(Audio40984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio40984 activity2;
        String action;
        boolean wasPlaying;
        Playlist pland;
        PlaylistStatus status;
        String statusCode;
        RepeatMode repeatMode;
        PlayOrder playlistMode;
        
        activity2 = this.activity;
        action = intent.getAction();
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before the playlist field changes: true when a bound service has no
            // playlist or one with the same folder as the current playlist, and false without a
            // service.
            wasPlaying = (activity2.audioService != null)
            ? (activity2.audioService.getPlaylist() == null || (activity2.audioService.getPlaylist().hasSameFolder(activity2.playlist))) : false;
            // Captured first so that the loaded playlist inherits the screen's current repeat and
            // order settings.
            repeatMode = activity2.getRepeatMode();
            playlistMode = activity2.getPlaylistMode();
            pland = Audio40984_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen, the service and the saved playlist as
            // they were.
            if (pland != null) {
                activity2.playlist = pland;
                activity2.playlist.setRepeatMode(repeatMode);
                activity2.playlist.setPlayOrder(playlistMode);
                activity2.applyLoadedPlaylist(activity2.playlist);
                activity2.refreshList(activity2.getListView());
                activity2.updateIndicators();
                activity2.savePlaylist();
                // wasPlaying implies a bound service, so audioService is non-null here.
                if (wasPlaying) {
                    activity2.audioService.setPlaylist(activity2.playlist);
                    activity2.audioService.setResumePosition(0);
                }
                activity2.refreshSeekBar();
                // The time display is paused only when the service is bound, this playlist is
                // playing and the state is Paused.
                if (activity2.audioService != null && activity2.isPlayingThisPlaylist()
                        && activity2.audioService.getState() == PlaybackState.Paused) {
                    activity2.pauseTimeDisplay();
                }
            }
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist was loaded, so the activity is asked to expand one.
            activity2.expandPlaylist();
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same folder check as on load, made before the field is replaced.
            wasPlaying = (this.activity.audioService != null)
                    ? (this.activity.audioService.getPlaylist() == null || (this.activity.audioService.getPlaylist().hasSameFolder(this.activity.playlist))) : false;
            repeatMode = activity2.getRepeatMode();
            playlistMode = activity2.getPlaylistMode();
            pland = Audio40984_PlaylistManager.getCurrentPlaylist();
            if (pland != null) {
                activity2.playlist = pland;
                activity2.playlist.setRepeatMode(repeatMode);
                activity2.playlist.setPlayOrder(playlistMode);
                activity2.applyLoadedPlaylist(activity2.playlist);
                activity2.refreshList(activity2.getListView());
                activity2.updateIndicators();
                // The expansion path skips saving and the seek bar refresh.
                if (wasPlaying) {
                    activity2.audioService.setPlaylist(activity2.playlist);
                    activity2.audioService.setResumePosition(0);
                }
            }
            // Runs even when no playlist came back, so the refresh indicator clears in every case.
            activity2.hideRefreshProgress();
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No action necessary.
        }
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.ERROR".equals(action)) {
            statusCode = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (statusCode != null) {
                // valueOf throws on a STATUS name that matches no PlaylistStatus constant; only
                // ERROR_EXPANDING hides the refresh progress.
                status = PlaylistStatus.valueOf(statusCode);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity2.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
