/*
 * Handles binding of Audio40991 to the AudioService. On connect it stores the service, sets
 * serviceBound, refreshes the seek bar and calls startTimeBlinking if playback is paused, then
 * reconciles playlists. Finally it calls updateModeIndicators whether or not a playlist was
 * present. On disconnect it only clears serviceBound, leaving the service reference in place.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection2
    implements ServiceConnection
{

    PlaybackConnection2(Audio40991 audio40991)
    {
        activity = audio40991;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio40991.isDebugLogEnabled();
        if(activity.audioService.getPlaybackState() == PlaybackState.Paused)
            Audio40991.startTimeBlinking(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // Take over the service's playlist when it matches ours, otherwise hand ours to the service
            if(playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that does not match is left alone: neither side's
                // playlist changes, and setPlayerType and setClient are not called.
                if(activity.playlist.matches(playlist))
                {
                    // From here the activity, the service and, after setPlaylist below, the list
                    // adapter all hold the same Playlist object.
                    activity.playlist = playlist;
                    activity.audioService.setPlayerType(0);
                    AudioService audioservice = activity.audioService;
                    audioservice.setClient(Audio40991.isShowTrackNumbers());
                    Audio40991.isShowTrackNumbers();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // An empty or missing service playlist is replaced by the activity's, and the
                // player type and client are set just as in the matching case.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                AudioService audioservice1 = activity.audioService;
                audioservice1.setClient(Audio40991.isShowTrackNumbers());
            }
            Audio40991.isShowTrackNumbers();
            // The restore step runs only when the activity has a playlist. With none, needsRestore
            // stays set for a later connection.
            if(activity.needsRestore)
            {
                Audio40991.playFirstTrack(activity);
                Audio40991.clearNeedsRestore(activity);
            }
        }
        Audio40991.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    final Audio40991 activity;
}
