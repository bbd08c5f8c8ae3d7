/*
 * Binds Audio40978 to the playback service and reconciles their playlists. On connect it stores
 * the service and syncs the seek bar and time display. It then adopts the service's non-empty
 * playlist when that playlist is compatible, or hands over its own when the service has none; an
 * incompatible service playlist is left alone on both sides. A pending restore then starts the
 * first track, and the mode indicators are updated last.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40978PlaybackConnection implements ServiceConnection {
  Audio40978PlaybackConnection(Audio40978 audio) { this.audio = audio; }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService) ((ServiceBinder) service).getService();
    audio.serviceConnected = true;
    audio.updateSeekBar();
    if (audio.audioService.getState() == PlaybackState.Paused) Audio40978.pauseTimeDisplay(audio);
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      // An empty service playlist counts as none, so ours is handed over instead.
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // Adopting replaces the activity's playlist object with the service's and pushes it into
        // the list adapter, so both hold the same instance.
        if (audio.playlist.isCompatibleWith(servicePlaylist)) {
          audio.playlist = servicePlaylist;
          audio.audioService.setPlayerType(0);
          audio.audioService.setAutoResume(Audio40978.isListLogEnabled());
          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if (adapter != null) adapter.updatePlaylist(servicePlaylist);
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.setPlayerType(0);
        audio.audioService.setAutoResume(Audio40978.isListLogEnabled());
      }
      if (audio.pendingRestore) { Audio40978.playFirstTrack(audio); Audio40978.clearPendingRestore(audio); }
    }
    Audio40978.updateModeIndicators(audio);
  }

  public final void onServiceDisconnected(ComponentName name) {
    audio.serviceConnected = false;
  }

  final Audio40978 audio;
}
