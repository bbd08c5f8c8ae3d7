package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Lookup tables from enum ordinals to 1-based case numbers, used for switching on PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode.
 */
final class SwitchMaps4
{
    /**
     * Each array is sized from values(), so an added constant gets a slot holding 0, which matches
     * no case.
     */
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError;
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

    /**
     * Each entry is set in its own try block. A constant that no longer exists raises
     * NoSuchFieldError, which is ignored, and the other entries are still filled.
     */
    static
    {
        try
        {
            // SEQUENTIAL maps to 1 and SHUFFLE to 2.
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to 1 through 3.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
    }

    SwitchMaps4()
    {
    }
}
