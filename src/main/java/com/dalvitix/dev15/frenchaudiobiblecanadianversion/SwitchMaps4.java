/*
 * Builds the tables once, at class load. Each array is sized to its enum's value count and maps a
 * constant's ordinal to a case number, leaving 0 for any constant not listed. A switch on that
 * number keeps its cases even if the enum's constants are reordered.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Lookup tables from enum ordinals to 1-based case numbers, used for switching on PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode.
 */
final class SwitchMaps4
{
    static final int[] playOrderSwitch = new int[PlayOrder.values().length];
    static final int[] playlistStatusSwitch;
    static final int[] playbackStateSwitch;
    static final int[] repeatModeSwitch;

    static
    {
        // Each entry is guarded on its own, so a NoSuchFieldError for a constant missing from the
        // enum at run time skips only that entry.
        try
        {
            playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        // The other three tables are final and assigned only here, inside the static block, each
        // right before it is filled.
        playlistStatusSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        playbackStateSwitch = new int[PlaybackState.values().length];
        try
        {
            playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            // Example: if Paused had ordinal 3, playbackStateSwitch[3] would become 4.
            playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }

    SwitchMaps4()
    {
    }
}
