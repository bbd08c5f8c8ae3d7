package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Same case numbering as the other switch-map class. Each slot is the case number for an ordinal,
 * and 0 means no case.
 */
final class EnumSwitchMapsCopy
{
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

    static
    {
        // Each constant is guarded on its own, so if one is missing only its slot stays at 0.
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
        // Sized from values(), so there is one slot per PlaylistStatus constant. Saving, loading and
        // expanding get cases 1 to 3.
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
        // Preparing, Stopped, Playing and Paused get cases 1 to 4, and switches that use this
        // table depend on that order.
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
        // OFF, ONE_TRACK and ALL_TRACKS get cases 1 to 3, and any other constant keeps 0.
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
