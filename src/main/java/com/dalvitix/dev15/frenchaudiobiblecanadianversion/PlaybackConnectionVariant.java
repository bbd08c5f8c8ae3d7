/*
 * Connects an Audio40971 screen to the playback service. It stores the service, refreshes the
 * views and controls, and starts blinking if playback is paused. It then reconciles playlists: it
 * adopts the service's non-empty list when the items match, or pushes the screen's list when the
 * service has none. If playOnConnect is set it plays the selection, and in every case it starts
 * progress updates. Disconnect clears only the bound flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionVariant implements ServiceConnection {

    final Audio40971 activity;
    PlaybackConnectionVariant(Audio40971 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateViews();
        Audio40971.refreshControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // With a null or empty service playlist the screen's list is pushed; a non-empty list
            // with different items is left untouched.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the service's playlist when it holds the same items
                if (activity.playlist.hasSameItems(servicePlaylist)) {
                    // Screen, service and adapter end up holding the same Playlist object.
                    activity.playlist = servicePlaylist;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.applyPlaylistState(Audio40971.refreshPlaylistState());
                    Audio40971.refreshPlaylistState();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.applyPlaylistState(Audio40971.refreshPlaylistState());
            }

            Audio40971.refreshPlaylistState();
            // The flag is read here but not cleared, so each later connect plays again while it
            // stays set.
            if (activity.playOnConnect) {
                activity.playSelected();
                activity.updatePlayButtons();
            }
        }

        activity.startProgressUpdates();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
