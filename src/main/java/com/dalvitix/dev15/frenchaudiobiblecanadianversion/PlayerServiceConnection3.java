/*
 * Connects Audio40993 to AudioService. On connect it stores the service, refreshes the seek bar,
 * matches the screen's playlist with the service's, and updates the shuffle and repeat indicators.
 * On disconnect it only clears serviceConnected.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
   final Audio40993 audio;

   PlayerServiceConnection3(Audio40993 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a LocalBinder, or this cast throws ClassCastException.
      this.audio.audioService = (AudioService)((LocalBinder)binder).getService();
      this.audio.serviceConnected = true;
      this.audio.refreshSeekBar();
      PlaybackState state = this.audio.audioService.getState();
      PlaybackState paused = PlaybackState.Paused;
      // A paused player gets its paused display back straight away on connect.
      if(state == paused) {
         this.audio.blinkCurrentTime();
      }

      // The playlist step runs only when the screen has a playlist of its own.
      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist service = this.audio.audioService.getPlaylist();
         // If the service has a non-empty playlist, the screen takes the service's instance only
         // when isSameAs matches; otherwise neither side changes. A missing or empty service
         // playlist is replaced by the screen's.
         if(service != null && service.getCount() != 0) {
            if(this.audio.playlist.isSameAs(service)) {
               this.audio.playlist = service;
               // Whenever one playlist is adopted, position goes back to 0 and the default play
               // order is applied again.
               this.audio.audioService.setPosition(0);
               AudioService player = this.audio.audioService;
               player.applyPlayOrder(Audio40993.sDefaultEnabled);
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.updatePlaylist(service);
               }
            }
         } else {
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.setPosition(0);
            AudioService player = this.audio.audioService;
            player.applyPlayOrder(Audio40993.sDefaultEnabled);
         }

         // Starts track 0 once and clears the flag, so a later reconnect does not restart
         // playback.
         if(this.audio.listNeedsSync) {
            this.audio.playTrackAt(0);
            this.audio.listNeedsSync = false;
         }
      }

      // Runs whether or not a playlist was matched.
      this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
      this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.audio.serviceConnected = false;
   }
}
