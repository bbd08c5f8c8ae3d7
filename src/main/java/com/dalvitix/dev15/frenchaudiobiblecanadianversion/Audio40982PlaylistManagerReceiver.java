/*
 * Reacts to playlist-manager broadcasts for the Audio40982 screen. On a load or an expansion, it
 * adopts Audio40982_PlaylistManager's current playlist, carries over the screen's repeat mode and
 * play order, syncs it to the service, rebinds the list and refreshes the shuffle and repeat
 * icons. Only the load path also saves the playlist, refreshes the seek bar and starts the
 * progress updater when paused. A not-loaded broadcast asks the activity to expand the playlist,
 * and both an expansion and an ERROR_EXPANDING status hide the refresh progress.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40982PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio40982 activity;
        
        public Audio40982PlaylistManagerReceiver(Audio40982 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before activity.playlist is replaced, so it compares against the old
                // playlist. It is true when the service has no playlist or holds the same one, and
                // false when no service is bound.
                boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                // Modes are read before the swap so that the new playlist inherits the screen's
                // current repeat and order settings.
                RepeatMode mode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist loaded = Audio40982_PlaylistManager.getCurrentPlaylist();
                // A null current playlist leaves the screen, the service and the saved playlist
                // untouched.
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateShuffleIcon(activity.getPlaylistMode());
                    activity.updateRepeatIcon(activity.getRepeatMode());
                    activity.savePlaylist();
                    // wasPlaying implies audioService is non-null; the service receives the new
                    // playlist with its position reset to 0.
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPosition(0);
                    }
                    activity.refreshSeekBar();
                    // The updater starts only when the service is bound, this playlist is playing
                    // and the state is Paused.
                    if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.start();
                        }
                    }
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same check as on load, again taken before the playlist field changes.
                boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode mode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlaylistMode();
                Playlist loaded = Audio40982_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateShuffleIcon(activity.getPlaylistMode());
                    activity.updateRepeatIcon(activity.getRepeatMode());
                    // Unlike the load path, this one does not save the playlist or touch the seek
                    // bar.
                    if (wasPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPosition(0);
                    }
                }
                // Runs whether or not a playlist was found, so the refresh indicator is cleared in
                // every case.
                activity.hideRefreshProgress();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Ignore.
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws if the STATUS name matches no PlaylistStatus constant;
                    // ERROR_EXPANDING is the only status with a reaction.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
