package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Ordinal lookup tables for switches over the player's enums.
final class PlaybackSwitchMaps2 {
   /**
    * Each table maps an enum ordinal to a fixed case number from 1 upward, so a switch keeps
    * working when constants are reordered.
    */
   static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError;
   static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
   static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

   static {
      // A NoSuchFieldError means that constant is gone from the enum; its slot stays 0 and falls
      // to the switch's default.
      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Tables are sized from values() at class load, so new constants fit and get 0.
      $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError = new int[PlaylistStatus.values().length];

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Case numbers follow the order listed here, not the order the enum declares.
      $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Removing a try block makes that constant take the default branch.
      $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }
   }
}
