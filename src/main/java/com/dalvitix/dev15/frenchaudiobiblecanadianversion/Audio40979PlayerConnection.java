/*
 * Playback service connection that stores the bound AudioService and refreshes the playback UI. It
 * then reconciles playlists: an equivalent copy held by the service is adopted, and an empty or
 * missing service playlist is replaced by the activity's. Any pending saved state is restored
 * afterwards.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio40979PlayerConnection implements ServiceConnection {
  Audio40979PlayerConnection(Audio40979 audio) { this.audio = audio; }
  public final void onServiceConnected(ComponentName name, IBinder service) {
    audio.audioService = (AudioService) ((ServiceBinder) service).getService();
    audio.serviceConnected = true;
    audio.refreshPlaybackUi();
    Audio40979.refreshProgressState();
    // The play/pause control is updated here only when the service is paused.
    if (audio.audioService.getState() == PlaybackState.Paused) Audio40979.updatePlayPauseState(audio);
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // A non-empty service playlist that is not another copy leaves both playlists unchanged.
        if (audio.playlist.isOtherCopyOf(servicePlaylist)) {
          audio.playlist = servicePlaylist;
          audio.audioService.setPlayerType(0);
          audio.audioService.setPlaybackIndex(Audio40979.getCurrentIndex());
          Audio40979.getCurrentIndex();
          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          // The adapter is pointed at the adopted list so the rows and the service share one
          // playlist object.
          if (adapter != null) adapter.setPlaylist(servicePlaylist);
        }
      } else {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.setPlayerType(0);
        audio.audioService.setPlaybackIndex(Audio40979.getCurrentIndex());
      }
      Audio40979.getCurrentIndex();
      // Playback state is restored before the list position.
      if (audio.pendingStateRestore) { Audio40979.restorePlaybackState(audio); Audio40979.restoreListPosition(audio); }
    }
    Audio40979.refreshPlaybackState(audio);
  }

  public final void onServiceDisconnected(ComponentName name) {
    // Only the flag is cleared; the audioService reference stays set.
    audio.serviceConnected = false;
  }

  final Audio40979 audio;
}
