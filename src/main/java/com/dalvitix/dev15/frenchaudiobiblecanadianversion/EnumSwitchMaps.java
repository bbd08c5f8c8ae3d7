package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Ordinal lookup tables for switches over enums
 *
 */
final class EnumSwitchMaps {
    /**
     * Each table maps an enum's ordinal to a fixed case number from 1 up, so a switch keeps
     * working if constants are reordered.
     */
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder =
            new int[PlayOrder.values().length];
    /**
     * Left unassigned here; the static block below creates each array before filling it.
     */
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError;
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
    static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

    static {
        // Each entry is guarded alone so a constant missing at run time leaves its slot 0, the
        // default case, without stopping the others.
        try {
            // SEQUENTIAL maps to case 1 and SHUFFLE to case 2, whatever their ordinals are.
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[
                    PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlayOrder[
                    PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values() so every ordinal has a slot; unlisted constants keep 0.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError =
                new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[
                    PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[
                    PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaylistError[
                    PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Case numbers 1 to 4 follow the order Preparing, Stopped, Playing, Paused as written
        // here.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState =
                new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[
                    PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[
                    PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[
                    PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[
                    PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF, ONE_TRACK and ALL_TRACKS map to cases 1, 2 and 3.
        $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode =
                new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[
                    RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[
                    RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[
                    RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
