package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class EnumSwitchMaps2
{
	/**
	 * Each array maps an enum constant's ordinal to a small case number starting at 1. A slot left
	 * at 0 means the constant has no case, so a switch on it falls to its default branch.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

    static
    {
        // Each assignment is guarded on its own, so a constant missing at run time leaves only its
        // slot at 0 and the rest of the table still fills.
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // The remaining arrays are sized from values() here, so each one has exactly one slot per
        // constant of its enum.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Playback states get cases 1 to 4 in the order Preparing, Stopped, Playing, Paused. Code
        // that switches through this table depends on that numbering.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Repeat modes get cases 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS. Any other
        // constant keeps case 0.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
