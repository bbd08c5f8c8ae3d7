/*
 * Builds lookup tables that map each constant of PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode to a case number starting at 1, indexed by ordinal; for example
 * playbackStateSwitch[PlaybackState.Playing.ordinal()] is 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Ordinal lookup tables for switches over the player's enums.
final class PlaybackSwitchMaps2 {
   /**
    * Each array is sized from values(), so every ordinal has a slot; unassigned slots stay 0 and
    * match no case.
    */
   static final int[] playOrderSwitch = new int[PlayOrder.values().length];
   static final int[] playlistStatusSwitch;
   static final int[] playbackStateSwitch;
   static final int[] repeatModeSwitch;

   static {
      // NoSuchFieldError is thrown if the runtime enum has no such constant; catching it leaves
      // that slot at 0 and lets the remaining entries still be filled.
      try {
         playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // The remaining tables are filled in the same way, each one allocated before its entries are
      // written.
      playlistStatusSwitch = new int[PlaylistStatus.values().length];

      try {
         playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      playbackStateSwitch = new int[PlaybackState.values().length];

      try {
         playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      repeatModeSwitch = new int[RepeatMode.values().length];

      try {
         repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}
