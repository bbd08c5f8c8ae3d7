/*
 * Handles the playback service connection for Audio40972. On connect it stores the service,
 * refreshes the controls and starts the time blinking if playback is paused. It then settles which
 * playlist is used: a service with no playlist is given the activity's, while a service holding
 * one from the same source replaces the activity's and the adapter's. Finally it plays the first
 * track if autoPlay is set and updates the mode indicators; on disconnect it only clears the bound
 * flag.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            Audio40972, AudioService, PlaybackState, 
//            Playlist, PlaylistAdapter

final class PlaybackServiceConnection3
    implements ServiceConnection
{

    final Audio40972 audio;

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.audioServiceBound = true;
        audio.updateControls();
        Audio40972.isDebugLogEnabled();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio40972.startTimeBlinking(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty.
            if(playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet, hand it ours
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.setPlayerType(0);
                audio.audioService.applySettings(Audio40972.isShowTrackNumbers());
            } else
            if(audio.playlist.sameSourceAs(playlist))
            {
                // Taking the service's instance keeps the activity, the adapter and the service on
                // one Playlist object.
                audio.playlist = playlist;
                audio.audioService.setPlayerType(0);
                audio.audioService.applySettings(Audio40972.isShowTrackNumbers());
                Audio40972.isShowTrackNumbers();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio40972.isShowTrackNumbers();
            // Auto-play is reached only inside the playlist branch, so with no activity playlist
            // autoPlay is not acted on here.
            if(audio.autoPlay)
            {
                Audio40972.playFirstTrack(audio);
                Audio40972.clearAutoPlay(audio);
            }
        }
        Audio40972.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.audioServiceBound = false;
    }

    PlaybackServiceConnection3(Audio40972 audio1)
    {
        audio = audio1;
    }
}
