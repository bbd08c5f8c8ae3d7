package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the playback service binding for Audio40988, stores the service, refreshes the
 * controls, and then reconciles the screen's playlist with the service's queue. If the service's
 * queue is missing or empty, it takes the screen's playlist. If the queue matches the screen's
 * playlist, it replaces the screen's copy and is handed to the list adapter, so both use one
 * instance. Any other queue is left alone. A pending playback request is served next, and then the
 * mode indicators are updated.
 */
final class LegacyServiceConnection 
    implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService)((ServiceBinder)service).getService();
    audio.audioServiceBound = true;
    audio.updateAudioControls();
    Audio40988.isDebugLogEnabled();
    // Reconnecting to a paused service starts the time readout blinking at once.
    if (audio.audioService.getState() == PlaybackState.Paused)
      Audio40988.startTimeBlinking(audio);
    if (audio.playlist != null && audio.audioService != null)
    {
      Playlist playlist = audio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0)
      {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.setPlayerType(0);
        AudioService service1 = audio.audioService;
        Audio40988 audio1 = this.audio;
        service1.setPlayMode(Audio40988.isShowTrackNumbers());
      }
      else
      if (audio.playlist.matches(playlist))
      {
        audio.playlist = playlist;
        audio.audioService.setPlayerType(0);
        AudioService service1 = audio.audioService;
        Audio40988 audio1 = this.audio;
        service1.setPlayMode(Audio40988.isShowTrackNumbers());
        Audio40988 audio2 = this.audio;
        Audio40988.isShowTrackNumbers();
        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }
      Audio40988 audio1 = this.audio;
      Audio40988.isShowTrackNumbers();
      // This is checked only after the playlist is settled, so the first track comes from the
      // queue the service now holds; clearing the flag keeps it to a single start.
      if (audio.pendingPlayback)
      {
        Audio40988.playFirstTrack(audio);
        Audio40988.clearPendingPlayback(audio);
      }
    }
    Audio40988.updateModeIndicators(audio);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.audioServiceBound = false;
  }

  LegacyServiceConnection(Audio40988 a) {
    audio = a;
  }

  final Audio40988 audio;
}
