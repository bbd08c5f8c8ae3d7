/*
 * Connects the player activity to the audio service. On connect it stores the service, refreshes
 * the seek bar and starts blinking when paused. It then either adopts the service's non-empty
 * playlist or hands the service this activity's playlist, may start track 0, and refreshes the
 * mode indicators. Disconnect only clears serviceBound.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerActivityServiceConnection
  implements ServiceConnection
{
  final Audio40985 activity;

  PlayerActivityServiceConnection(Audio40985 paramAudio40985)
  {
    this.activity = paramAudio40985;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.activity.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.activity.serviceBound = true;
    this.activity.updateSeekBar();
    if (this.activity.audioService.getState() == PlaybackState.Paused)
      this.activity.startBlinking();
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist localPlaylist = this.activity.audioService.getPlaylist();
      // A null or empty service playlist is replaced by this activity's playlist. A non-empty one
      // is adopted only when canReplaceWith allows it, and the list adapter is switched to it as
      // well.
      if ((localPlaylist != null) && (localPlaylist.getCount() != 0))
      {
        // Adopt the service's playlist when it replaces the one shown here.
        if (this.activity.playlist.canReplaceWith(localPlaylist))
        {
          this.activity.playlist = localPlaylist;
          // Player type 0 and Audio40985.enabled are applied only when the playlist changes hands;
          // a non-empty service playlist that is not adopted keeps the service's settings.
          this.activity.audioService.setPlayerType(0);
          this.activity.audioService.configure(Audio40985.enabled);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.setPlayerType(0);
        this.activity.audioService.configure(Audio40985.enabled);
      }
      // needsReselect starts playback at index 0 once and is then cleared, so later reconnects do
      // not restart it.
      if (this.activity.needsReselect)
      {
        this.activity.playTrackAt(0);
        this.activity.needsReselect = false;
      }
    }
    // Runs even when no playlist is set.
    this.activity.updateModeIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.activity.serviceBound = false;
  }
}
