/*
 * Receives the playback service binding for Audio40987, stores the service, refreshes the
 * controls, and then reconciles the screen's playlist with the service's queue. If the service's
 * queue is missing or empty, it takes the screen's playlist. If the queue matches the screen's
 * playlist, it replaces the screen's copy and is handed to the list adapter, so both use one
 * instance. Any other queue is left as it is. A pending playback request is served after this, and
 * then the mode indicators are updated.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4
    implements ServiceConnection {
  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService)((ServiceBinder)service).getService();
    audio.audioServiceBound = true;
    audio.updateAudioControls();
    Audio40987.isDebugLogEnabled();
    // Reconnecting to a paused service starts the time readout blinking at once.
    if (audio.audioService.getState() == PlaybackState.Paused)
      Audio40987.startTimeBlinking(audio);
    if (audio.currentPlaylist != null && audio.audioService != null)
    {
      Playlist playlist = audio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0)
      {
        audio.audioService.setPlaylist(audio.currentPlaylist);
        audio.audioService.setPlayerType(0);
        AudioService service1 = audio.audioService;
        Audio40987 audio1 = this.audio;
        service1.setPlayMode(Audio40987.isShowTrackNumbers());
      }
      else
      if (audio.currentPlaylist.matches(playlist))
      {
        audio.currentPlaylist = playlist;
        audio.audioService.setPlayerType(0);
        AudioService service1 = audio.audioService;
        Audio40987 audio1 = this.audio;
        service1.setPlayMode(Audio40987.isShowTrackNumbers());
        Audio40987 audio2 = this.audio;
        Audio40987.isShowTrackNumbers();
        PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }
      Audio40987 audio1 = this.audio;
      Audio40987.isShowTrackNumbers();
      // This is checked only after the playlist is settled, so the first track comes from the
      // queue the service now holds; clearing the flag afterwards keeps it to one start.
      if (audio.pendingPlayback)
      {
        Audio40987.playFirstTrack(audio);
        Audio40987.clearPendingPlayback(audio);
      }
    }
    Audio40987.updateModeIndicators(audio);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.audioServiceBound = false;
  }

  AudioServiceConnection4(Audio40987 a) {
    audio = a;
  }

  final Audio40987 audio;
}
