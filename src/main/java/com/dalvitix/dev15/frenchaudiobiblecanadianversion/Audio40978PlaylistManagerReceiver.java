/*
 * Handles playlist-manager broadcasts for Audio40978. A loaded or expanded playlist replaces the
 * activity's, keeps the current repeat and shuffle modes, is reconciled with the service, and
 * reloads the list and indicators. It is handed to the service when the service holds no playlist
 * or a compatible one. A not-loaded broadcast asks for expansion, whose result returns as the
 * expanded broadcast, and an expansion error hides the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40978PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio40978 activity;
    
    public Audio40978PlaylistManagerReceiver(Audio40978 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This check runs before the playlist is replaced, so compatibility is judged against
            // the activity's previous playlist. It is false whenever no service is bound.
            boolean samePlaylist = activity.audioService != null 
                    && (activity.audioService.getPlaylist() == null 
                    || activity.audioService.getPlaylist().isCompatibleWith(activity.playlist));
            // Both modes are captured before the swap and copied onto the loaded playlist, so the
            // current modes survive the reload.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist loadedPlaylist = Audio40978_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity unchanged for this broadcast.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio40978.updatePlaylistFromService(activity, activity.playlist);
                Audio40978.reloadList(activity, activity.getListView());
                Audio40978.updateModeIndicators(activity);
                // Saving happens only on load; the expanded branch skips it.
                activity.savePlaylist();
                // The service gets the playlist only when the earlier check held, so a service
                // holding an incompatible playlist keeps its own.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }

                Audio40978.isSeekLogEnabled();
                activity.updateSeekBar();
                Audio40978.isPositionLogEnabled();
                // If the service is paused on this playlist, the time updater is stopped when one
                // is present.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Paused) {
                        if (activity.timeUpdater != null) {
                            activity.timeUpdater.stop();
                        }
                    }
                }
                Audio40978.isListLogEnabled();
            }
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist = activity.audioService != null 
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isCompatibleWith(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist expandedPlaylist = Audio40978_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                Audio40978.updatePlaylistFromService(activity, activity.playlist);
                Audio40978.reloadList(activity, activity.getListView());
                Audio40978.updateModeIndicators(activity);
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                Audio40978.isListLogEnabled();
            }
            // This runs even when no playlist came back, so every expanded broadcast ends the
            // refresh progress.
            activity.hideRefreshProgress();
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.ERROR".equals(action)) {
            String code = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
            if (code != null) {
                // Only a non-null status is parsed, and only ERROR_EXPANDING has an effect. A
                // string that names no PlaylistStatus constant makes valueOf throw
                // IllegalArgumentException.
                PlaylistStatus status = PlaylistStatus.valueOf(code);
                
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                    
                default:
                    break;
                }
                
            }
        }
    }
}
