package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

// Ordinal lookup tables used by switch statements over the player's enums.
final class PlaybackSwitchMaps
{

    /**
     * Each table maps an enum ordinal to a case number starting at 1, so a switch does not depend
     * on ordinal order.
     */
    static final int $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[];
    static final int $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[];
    static final int $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[];

    static 
    {
        // Every entry has its own try so a constant missing at run time leaves only that slot at 0
        // instead of failing the whole class.
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Unset slots stay 0, which matches no case and falls to the switch's default.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Example: Paused maps to case 4 whatever its ordinal is.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Adding a constant to any of these enums needs a new entry here, or its switch takes the
        // default.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
