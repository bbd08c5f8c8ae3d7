/*
 * Holds four lookup tables, filled once when the class loads, that map an enum constant's ordinal
 * to a fixed case number for switch statements over play order, playlist status, playback state
 * and repeat mode. Each table is sized to its enum's value count, so any constant not listed keeps
 * 0. For example, the slot at PlaybackState.Paused.ordinal() holds 4, and the slot at
 * RepeatMode.ALL_TRACKS.ordinal() holds 3.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class EnumSwitchMaps4
{

    EnumSwitchMaps4()
    {
    }

    static final int playOrderSwitch[];
    static final int playlistStatusSwitch[];
    static final int playbackStateSwitch[];
    static final int repeatModeSwitch[];

    static 
    {
        playOrderSwitch = new int[PlayOrder.values().length];
        // Each store sits in its own try block, so a NoSuchFieldError for one constant leaves only
        // that slot at 0 and the others still get filled.
        try
        {
            playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1 to 3; every other status stays 0.
        playlistStatusSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        playbackStateSwitch = new int[PlaybackState.values().length];
        try
        {
            playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
