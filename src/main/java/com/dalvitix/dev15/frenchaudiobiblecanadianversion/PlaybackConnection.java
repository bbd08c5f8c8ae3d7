/*
 * Connects an Audio40970 screen to the playback service and reconciles the two playlists. On
 * connect it stores the service and refreshes the seek bar and controls. It then either adopts the
 * service's non-empty playlist, when it holds the same items, or hands the screen's own playlist
 * to the service when the service has none. Next it starts any pending auto-play and refreshes the
 * indicators. Disconnect only clears the bound flag; the service reference stays set.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Audio40970 activity;
    PlaybackConnection(Audio40970 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio40970.refreshControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.stopProgressDisplay();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the screen's list is pushed. A
            // non-empty list with different items is left alone, and the service keeps it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // Adopt the service's playlist when it holds the same items
                if (activity.playlist.hasSameItems(servicePlaylist)) {
                    // After this, the screen, the service and the adapter all share one Playlist
                    // instance.
                    activity.playlist = servicePlaylist;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.applyPlaylistState(Audio40970.refreshPlaylistState());
                    Audio40970.refreshPlaylistState();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.applyPlaylistState(Audio40970.refreshPlaylistState());
            }

            Audio40970.refreshPlaylistState();
            if (activity.autoStartPending) {
                // Auto-play starts at index 0 once only, because the flag is cleared right after.
                activity.playTrack(0);
                activity.autoStartPending = false;
            }
        }

        activity.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
