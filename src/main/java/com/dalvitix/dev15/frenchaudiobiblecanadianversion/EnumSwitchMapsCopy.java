/*
 * Ordinal-indexed tables mapping PlayOrder, PlaylistStatus, PlaybackState and RepeatMode constants
 * to case numbers starting at 1, with 0 for any constant left unmapped. Each store is wrapped in
 * its own NoSuchFieldError catch, so one absent constant only leaves its slot at 0 and the
 * remaining stores still run.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class EnumSwitchMapsCopy
{
	/**
	 * Java zero-fills new int arrays, so every slot not assigned below stays 0.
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
        // Sized from values(), so there is one slot per PlaylistStatus constant. Saving, loading and
        // expanding get cases 1 to 3.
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
        // Preparing, Stopped, Playing and Paused get cases 1 to 4 in that order.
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
        // OFF is 1, ONE_TRACK 2 and ALL_TRACKS 3; the array length follows RepeatMode.values(), so
        // a new constant reads 0.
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
