/*
 * Lookup tables that map enum ordinals to 1-based case numbers for PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode. Each array is sized to its enum's values(), so constants not
 * listed here map to 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class SwitchMapHolder {

	static final int[] playOrderSwitch = new int[PlayOrder.values().length];
	static final int[] playlistStatusSwitch;
	static final int[] playbackStateSwitch;
	static final int[] repeatModeSwitch;

	static {
		// Each assignment has its own NoSuchFieldError guard, so a constant absent from the enum
		// at run time leaves only its slot at 0 while the rest of the table still fills.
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
