package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Maps each enum constant's ordinal to a small case number (1, 2, 3…) so switches can branch on a
 * stable int. Each array is sized from values(), so it always has room for every current constant.
 */
final class SwitchMapHolder {

	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState;
	static final int[] $SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode;

	static {
		// Each store is wrapped separately so that a constant missing at run time raises
		// NoSuchFieldError only for that entry and the rest of the map still fills.
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		// Constants with no entry keep the default 0, which matches no case number.
		$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		// Case numbers restart at 1 for each enum. They only need to be distinct within one array.
		$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$dalvitix$dev15$frenchaudiobiblecanadianversion$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
	
}
