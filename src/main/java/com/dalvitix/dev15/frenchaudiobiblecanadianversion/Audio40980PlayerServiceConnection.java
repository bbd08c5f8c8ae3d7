/*
 * On binding to the audio service, it stores the service in the activity, syncs the seek bar and
 * stops the progress updater if playback is paused. It then reconciles playlists: a non-empty
 * service playlist contained in the activity's own is adopted by the activity, while a null or
 * empty one is replaced by the activity's playlist. Finally it may start the first track and
 * refreshes the shuffle and repeat indicators.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40980PlayerServiceConnection implements ServiceConnection {
    final Audio40980 activity;

    Audio40980PlayerServiceConnection(Audio40980 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if ((activity.audioService.getState() == PlaybackState.Paused) && (activity.progressUpdater != null)) {
            activity.progressUpdater.stop();
        }

        if ((activity.playlist != null) && (activity.audioService != null)) {
            final Playlist servicePlaylist;

            servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so ours is handed over instead.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                // If the service playlist is non-empty but not contained in the activity's,
                // neither side is changed.
                if (activity.playlist.containsPlaylist(servicePlaylist)) {
                    final PlaylistAdapter adapter;

                    // Both the activity and the service now share this one playlist object, and
                    // the adapter is repointed so the list shows it.
                    activity.playlist = servicePlaylist;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.setAutoResume(Audio40980.isAutoPlayEnabled());

                    adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.setAutoResume(Audio40980.isAutoPlayEnabled());
            }

            // needsListRefresh requests playback from index 0 once the service is available. It is
            // cleared afterwards so a later rebind does not start track 0 again.
            if (activity.needsListRefresh) {
                activity.playTrack(0);
                activity.needsListRefresh = false;
            }
        }

        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference is left as it was.
        activity.serviceBound = false;
    }
}
