/*
 * Asks the controller's audio screen to start expanding its playlist and then refresh the playlist
 * state.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlayerRefreshRunnable implements Runnable {
   final AudioController owner;

   PlayerRefreshRunnable(AudioController controller) {
      this.owner = controller;
   }

   @Override
   public final void run() {
      this.owner.audio.startPlaylistExpand();
      this.owner.audio.refreshPlaylistState();
   }
}
