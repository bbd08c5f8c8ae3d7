/*
 * Lookup tables that turn enum constants into small case numbers for switch statements. Each array
 * is indexed by ordinal, and constants without a mapping read as 0. Each assignment sits in its
 * own try that swallows NoSuchFieldError, so a constant missing at run time leaves its slot at 0
 * instead of failing class initialisation.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class EnumSwitchMaps2
{
	/**
	 * One slot per PlayOrder constant; SEQUENTIAL maps to 1 and SHUFFLE to 2.
	 */
	static final int[] playOrderSwitch = new int[PlayOrder.values().length];
	static final int[] playlistStatusSwitch;
	static final int[] playbackStateSwitch;
	static final int[] repeatModeSwitch;

    static
    {
        try
        {
            playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Only the three error states are mapped, to 1, 2 and 3; any other PlaylistStatus reads 0
        // and falls to a switch's default.
        playlistStatusSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Four playback states map to 1 to 4; for example,
        // playbackStateSwitch[PlaybackState.Paused.ordinal()] is 4.
        playbackStateSwitch = new int[PlaybackState.values().length];
        try
        {
            playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
