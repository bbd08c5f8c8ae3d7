/*
 * Holds the same ordinal-to-case tables as SwitchMapHolder. For each of PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode there is an int array indexed by ordinal(). Its listed constants
 * hold 1, 2, 3 or 4, numbered in the order they are assigned below.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class SwitchMapHolderCopy {

    /**
     * Sized by values().length, so every ordinal is a valid index and unlisted constants read 0;
     * for example, a PlaybackState other than the four named yields 0.
     */
    static final int[] playOrderSwitch = new int[PlayOrder.values().length];
    static final int[] playlistStatusSwitch;
    static final int[] playbackStateSwitch;
    static final int[] repeatModeSwitch;

    static {
        // The per-entry catch lets class initialization finish even if a named constant is missing
        // from the enum at run time; that slot simply stays 0.
        try {
            playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        playlistStatusSwitch = new int[PlaylistStatus.values().length];
        try {
            playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        playbackStateSwitch = new int[PlaybackState.values().length];
        try {
            playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
