/*
 * Holds one int table for each of four enums, indexed by a constant's ordinal and giving a fixed
 * case number starting at 1. For example, repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] is 2.
 * The tables are filled once in the static initializer, and any slot not assigned keeps 0. Each
 * assignment catches NoSuchFieldError so a constant missing from the enum at run time leaves its
 * slot 0 instead of failing class initialization.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Ordinal lookup tables for switches over enums
 *
 */
final class EnumSwitchMaps {
    /**
     * Sized from values().length, so every ordinal of the enum present at run time is a valid
     * index.
     */
    static final int[] playOrderSwitch =
            new int[PlayOrder.values().length];
    static final int[] playlistStatusSwitch;
    static final int[] playbackStateSwitch;
    static final int[] repeatModeSwitch;

    static {
        try {
            playOrderSwitch[
                    PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrderSwitch[
                    PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Declared without an initializer above, so each remaining table is created here before
        // its slots are filled.
        playlistStatusSwitch =
                new int[PlaylistStatus.values().length];
        try {
            playlistStatusSwitch[
                    PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitch[
                    PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitch[
                    PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackStateSwitch =
                new int[PlaybackState.values().length];
        try {
            playbackStateSwitch[
                    PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[
                    PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[
                    PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[
                    PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeSwitch =
                new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[
                    RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[
                    RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[
                    RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
