/*
 * On binding to the audio service, stores it on the Audio40994 screen, refreshes the seek bar,
 * starts the blink when paused, reconciles the screen's playlist with the service's, starts the
 * first track when a sync is pending, and updates the mode indicators. Disconnect only clears
 * serviceConnected.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
   final Audio40994 audio;

   PlayerServiceConnection2(Audio40994 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.audioService = (AudioService)((LocalBinder)binder).getService();
      this.audio.serviceConnected = true;
      this.audio.refreshSeekBar();
      Audio40994.isDebugLogEnabled();
      PlaybackState state = this.audio.audioService.getState();
      PlaybackState paused = PlaybackState.Paused;
      // A paused player gets blinkCurrentTime run straight away on connect.
      if(state == paused) {
         Audio40994.blinkCurrentTime(this.audio);
      }

      if(this.audio.playlist != null && this.audio.audioService != null) {
         Playlist service = this.audio.audioService.getPlaylist();
         // If the service already holds a non-empty playlist matching this one, the screen adopts
         // the service's instance and the adapter is pointed at it; a different non-empty playlist
         // in the service is left untouched.
         if(service != null && service.getCount() != 0) {
            if(this.audio.playlist.isSameAs(service)) {
               this.audio.playlist = service;
               this.audio.audioService.setPosition(0);
               AudioService player = this.audio.audioService;
               player.applyPlayOrder(Audio40994.isDefaultEnabled());
               Audio40994.isDefaultEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
               if(adapter != null) {
                  adapter.updatePlaylist(service);
               }
            }
         } else {
            // An empty or missing service playlist is replaced by the screen's, starting at
            // position 0.
            this.audio.audioService.setPlaylist(this.audio.playlist);
            this.audio.audioService.setPosition(0);
            AudioService player = this.audio.audioService;
            player.applyPlayOrder(Audio40994.isDefaultEnabled());
         }

         Audio40994.isDefaultEnabled();
         if(this.audio.listNeedsSync) {
            // The flag is cleared right after the first track starts, so a later reconnect does
            // not restart playback.
            Audio40994.playFirstTrack(this.audio);
            Audio40994.clearListNeedsSync(this.audio);
         }
      }

      Audio40994.updateModeIndicators(this.audio);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The audioService reference stays set; only the flag marks the loss.
      this.audio.serviceConnected = false;
   }
}
