/*
 * Binds the activity to its playback service and reconciles their playlists. On connect it stores
 * the service, marks it bound, refreshes the playback UI and shows the paused state if needed. If
 * the service holds a non-empty playlist equivalent to the activity's, the activity adopts the
 * service's instance. If the service's playlist is null or empty, the activity's playlist is
 * handed to it. A differing non-empty playlist is left untouched on both sides. Disconnect only
 * clears the bound flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{
    final Audio40977 activity;

    AudioServiceConnection2(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder fails
        // this cast.
        this.activity.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updatePlaybackUi();
        Audio40977.refreshPlaybackState();
        if (this.activity.audioService.getState() == PlaybackState.Paused)
            Audio40977.showPausedState(this.activity);
        if ((this.activity.playlist != null) && (this.activity.audioService != null))
        {
            Playlist localPlaylist = this.activity.audioService.getPlaylist();
            if ((localPlaylist != null) && (localPlaylist.size() != 0))
            {
                // The service already holds a playlist; adopt it if it matches ours
                if (this.activity.playlist.isEquivalentTo(localPlaylist))
                {
                    // Adopting the service's instance gives the activity, the adapter and the
                    // service one shared playlist object.
                    this.activity.playlist = localPlaylist;
                    this.activity.audioService.setPlayerType(0);
                    this.activity.audioService.restorePosition(Audio40977.getSavedPosition());
                    Audio40977.getSavedPosition();
                    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (localPlaylistAdapter != null)
                        localPlaylistAdapter.setPlaylist(localPlaylist);
                }
            }
            else
            {
                // Reached when the service playlist is null or empty, so the activity's playlist
                // becomes the service's.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.setPlayerType(0);
                this.activity.audioService.restorePosition(Audio40977.getSavedPosition());
            }
            Audio40977.getSavedPosition();
            // Play order and repeat mode are reapplied only when a restore is pending, and only
            // after the playlist has been settled above.
            if (this.activity.restorePending)
            {
                Audio40977.applyPlayOrder(this.activity);
                Audio40977.applyRepeatMode(this.activity);
            }
        }
        Audio40977.finishConnecting(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        // Only the flag is cleared; the audioService reference stays assigned.
        this.activity.serviceBound = false;
    }
}
