/*
 * Links an Audio40990 activity to its playback service once the binder arrives, then reconciles
 * the activity's playlist with the service's. The service reference and audioBound are set first,
 * because every later step reads audioService. If the service already holds a non-empty playlist
 * with the same content, the activity adopts the service's instance; otherwise it pushes its own
 * playlist to the service. A pending restore then starts the first track, and the mode indicators
 * are refreshed last.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
        implements ServiceConnection
{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.audioBound = true;
        activity.onAudioServiceConnected();
        Audio40990.isDebugLogEnabled();
        // A service that is already paused when binding completes makes the time display start
        // blinking.
        if(activity.audioService.getState() == PlaybackState.Paused)
            Audio40990.startTimeBlinking(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist1 = activity.audioService.getPlaylist();
            if(playlist1 != null && playlist1.size() != 0)
            {
                // Adopting the service's object means the activity, the service and the list
                // adapter all refer to one playlist.
                if(activity.playlist.hasSameContent(playlist1))
                {
                    activity.playlist = playlist1;
                    activity.audioService.setPlayerType(0);
                    activity.audioService.configure(Audio40990.isShowTrackNumbers());
                    Audio40990.isShowTrackNumbers();
                    PlaylistAdapter playlistadapter1 = (PlaylistAdapter)activity.getListAdapter();
                    if(playlistadapter1 != null)
                        playlistadapter1.setPlaylist(playlist1);
                }
            } else
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.setPlayerType(0);
                activity.audioService.configure(Audio40990.isShowTrackNumbers());
            }
            Audio40990.isShowTrackNumbers();
            // pendingRestore is cleared right after the first track starts, so a later reconnect
            // does not start it again.
            if(activity.pendingRestore)
            {
                Audio40990.playFirstTrack(activity);
                Audio40990.clearPendingRestore(activity);
            }
        }
        Audio40990.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared here; audioService keeps its last reference.
        activity.audioBound = false;
    }

    AudioServiceConnection6(Audio40990 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40990 activity;
}
