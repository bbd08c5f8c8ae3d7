/*
 * Sets the radio screen's service fields when the bind completes and reconciles the two playlists:
 * a missing or empty service playlist is replaced by the screen's, and a matching one is adopted
 * by the screen and its list adapter so both hold one object. A service playlist that differs is
 * left as it is. A pending initial sync then starts the first track.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the radio screen to the audio service and brings the service's playlist and the screen's
 * playlist into line.
 */
final class AudioConnection2 implements ServiceConnection
{
    final Radio62073 activity;

    AudioConnection2(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        activity.serviceBound = true;
        activity.updateNowPlaying();
        if (activity.audioService.getState() == PlaybackState.Paused)
        {
            activity.stopProgress();
        }

        // Nothing is synced while the screen has no playlist, and initialSyncPending stays set.
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty service playlist counts as none, so the screen's is handed over instead.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(3);
                activity.audioService.setAutoResume(false);
            }
            else if (activity.playlist.isSameAs(servicePlaylist))
            {
                // The screen drops its own list for the service's instance, so later changes made
                // by either side touch the same list.
                activity.playlist = servicePlaylist;
                activity.audioService.setPlayerType(3);
                activity.audioService.setAutoResume(false);

                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            if (activity.initialSyncPending)
            {
                // Runs once per pending flag, on whichever branch above was taken, including when
                // neither branch matched.
                activity.playTrack(0);
                activity.initialSyncPending = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService still holds the old reference.
        activity.serviceBound = false;
    }
}
