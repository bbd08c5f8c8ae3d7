/*
 * Lookup tables that turn each enum constant's ordinal into a case number starting at 1, for
 * switches over PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each table is sized by
 * values().length, so every constant has a slot. Slots that are not assigned stay 0, which matches
 * no case.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class EnumSwitchMaps3
{
  /**
   * For example, playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] is 2, whatever ordinal SHUFFLE has.
   */
  static final int[] playOrderSwitch = new int[PlayOrder.values().length];
  static final int[] playlistStatusSwitch;
  static final int[] playbackStateSwitch;
  static final int[] repeatModeSwitch;

  static
  {
    // Each assignment is wrapped so that a constant absent at run time raises NoSuchFieldError,
    // which is swallowed. Its slot stays 0 and class initialization still succeeds.
    try
    {
      playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Each remaining table is created just before it is filled; playOrderSwitch is sized at its
    // declaration, earlier in the same initialization.
    playlistStatusSwitch = new int[PlaylistStatus.values().length];
    try
    {
      playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    playbackStateSwitch = new int[PlaybackState.values().length];
    try
    {
      playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    repeatModeSwitch = new int[RepeatMode.values().length];
    try
    {
      repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
