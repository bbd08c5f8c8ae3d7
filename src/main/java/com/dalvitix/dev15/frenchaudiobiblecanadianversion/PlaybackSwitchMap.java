/*
 * Static lookup arrays indexed by enum ordinal, giving 1-based case numbers for PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode. Each array has one slot per enum constant and is
 * filled once when the class initialises. The numbers follow the order of the stores, so for
 * example RepeatMode.ONE_TRACK gives 2 and PlaybackState.Stopped gives 2. Any constant not
 * assigned reads as 0.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PlaybackSwitchMap
{
	static final int[] playOrderSwitch = new int[PlayOrder.values().length];
	static final int[] playlistStatusSwitch;
	static final int[] playbackStateSwitch;
	static final int[] repeatModeSwitch;

	static
	{
		// Wrapping each store in its own try lets a NoSuchFieldError for one constant leave that
		// slot at 0 without stopping the other stores.
		try
		{
			playOrderSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playOrderSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		// PlaylistStatus cases: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
		playlistStatusSwitch = new int[PlaylistStatus.values().length];
		try
		{
			playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		// PlaybackState cases: Preparing 1, Stopped 2, Playing 3, Paused 4.
		playbackStateSwitch = new int[PlaybackState.values().length];
		try
		{
			playbackStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateSwitch[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateSwitch[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		// RepeatMode cases: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
		repeatModeSwitch = new int[RepeatMode.values().length];
		try
		{
			repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
