package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread. CANCEL is
 * acted on in onStartCommand on the main thread, so it can reach a request that is already
 * running.
 */
public class Audio40986_PlaylistManager extends IntentService
{
	// Actions
	public static final String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.CANCEL";
	
	// Broadcasts
	public static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.ERROR";
	
	// Extras
	public static final String EXTRA_STATUS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// Preferences
	private static final String PLAYLIST_PREFS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	// Default values
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L; // 24 hours, in milliseconds
	
	// Multi-threading and synchronization
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These are volatile because onStartCommand and onDestroy read and change them on the main
	 * thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	
	// The current playlist in memory
	private static Playlist currentPlaylist;
	
	public Audio40986_PlaylistManager()
	{
		super("Audio40986_PlaylistManager");
	}
	
	// Getters
	
	/**
	 * Returns the current playlist in memory
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	// Action methods
	
	/**
	 * Loads a playlist file into memory
	 * 
	 * @param filename Name of the file to load from
	 * @param maxAgeMillis The maximum age in milliseconds that the file can be.
	 * The file will not be loaded if it is older than this.
	 * @return The loaded playlist, or null if not loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		
		storage = new PlaylistStorage();
		
		if (storage != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				
				storage.read(this, filename);
				
				// If the read was cancelled, the status stays LOADING and null is returned; a read
				// that failed sets ERROR_LOADING. The caller then tells cancellation apart.
				if (!storage.isCancelled() && !storage.isFailed())
				{
					// The timestamp is taken before the read, so time spent reading does not add
					// to the file's age.
					long age = now - storage.timestamp;
					
					// A maxAgeMillis of zero or less turns off the age check. A negative age means
					// the file's timestamp is in the future, and that also counts as stale. With
					// the default of 86,400,000 ms, a file written 25 hours ago is STALE and no
					// playlist is returned.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!storage.isCancelled())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught before IOException because it is a subclass of
				// it. Catching it first keeps NOT_FOUND separate from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	// Helper methods
	
	/**
	 * Returns the playlist manager status saved in the preferences
	 * @param context A ContextWrapper for accessing the preferences
	 * @return The status
	 */
	static PlaylistStatus loadStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(
			PLAYLIST_PREFS, Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Sets the current playlist in memory to a playlist
	 * 
	 * @param playlist The playlist to keep in memory
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio40986_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Saves a playlist to a file
	 * 
	 * @param playlist The playlist to save
	 * @param filename The file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null or empty filename, or no playlist, fails at once with ERROR_SAVING and nothing is
		// written.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistStorage(playlist);
		
		if (storage != null)
		{
			try
			{
				storage.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Sets the status to a status and stores it in the preferences
	 * 
	 * @param status The status to set
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field must be set before broadcastError or the NOT_LOADED broadcast runs, because
		// they send this.status as EXTRA_STATUS.
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences(
			PLAYLIST_PREFS, Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(PREF_STATUS, status.name());
				// commit() writes synchronously, so the new status is already stored before any
				// broadcast that follows is sent.
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends an error broadcast carrying the current status
	 * 
	 * @param filename The filename of the file being loaded or saved, or null
	 * @param playlistId The ID of the playlist concerned, or null
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(intent);
	}
	
	/**
	 * Returns whether the playlist manager is in the EXPANDING state
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns whether the playlist manager is in the LOADING or EXPANDING state
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns whether the playlist manager is in the SAVING or EXPANDING state
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = loadStatus(context);
		
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	// Lifecycle methods
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A storage task is not cancelled while the status is SAVING, so a write in progress is
		// allowed to finish when the service is destroyed.
		if (status != PlaylistStatus.SAVING && 
			storage != null && (storage.isPending() || storage.isRunning()))
		{
			storage.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// At the beginning, update the status
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				// With no filename, the status goes from LOADING to ERROR_LOADING and loading is
				// never tried.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// Try to load the playlist
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// If the user cancelled, or if either the storage or
					// expander have been cancelled, abort and broadcast
					// the error.
					if (cancelled ||
						(storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast is sent, so
							// receivers that call getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							newIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(newIntent);
						}
					}
					else
					{
						// A NOT_LOADED broadcast carries the status that loadPlaylist left, for
						// example STALE, NOT_FOUND or ERROR_LOADING.
						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra(EXTRA_STATUS, status.name());
						newIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(newIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// At the beginning, update the status
				setStatus(PlaylistStatus.EXPANDING);
				
				// Get the playlist from memory
				final Playlist playlist = currentPlaylist;
				
				if (playlist != null)
				{
					// Get data from the playlist and the intent's extras
					final String playlistId = playlist.getId();
					// A missing resource extra defaults to 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean isSaveAfterExpandingRequested =
						! "".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// Expand the playlist
					final Playlist expandedPlaylist;
					
					if (cancelled)
					{
						// If cancelled, broadcast the error
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						expandedPlaylist = null;
						return;
					}
					else if (playlist != null)
					{
						Resources res = getResources();
						
						if (res != null)
						{
							expander = new PlaylistExpander(
								playlist.getId(),
								playlist.getName());
							
							if (expander != null)
							{
								String[] files = res.getStringArray(
									filesResId);
								String[] titles = res.getStringArray(
									titlesResId);
								String[] descriptions = res.getStringArray(
									descriptionsResId);
								String[] trackTypes = res.getStringArray(
									trackTypesResId);
								
								expandedPlaylist = expander
									.withTracks(playlist.getTracks())
									.withTitle(playlist.getTitle())
									.withDescription(playlist.getDescription())
									.setImageUrl(playlist.getArtwork())
									.withTrackResources(files, titles, descriptions, trackTypes)
									.build();
							}
							else
							{
								expandedPlaylist = null;
							}
						}
						else
						{
							expandedPlaylist = null;
						}
					}
					else
					{
						expandedPlaylist = null;
					}
					
					// If the expander has been cancelled, then abort and
					// broadcast the error
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						// Update status to EXPANDED
						setStatus(PlaylistStatus.EXPANDED);				
						
						// Broadcast
						if (expandedPlaylist != null)
						{
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the one in memory before the
							// broadcast, so a save that follows and any receivers use the expanded
							// version.
							currentPlaylist = expandedPlaylist;
							newIntent.putExtra(EXTRA_PLAYLIST_ID,
								expandedPlaylist.getId());
							sendBroadcast(newIntent);
						}
						
						// Optionally save
						if (isSaveAfterExpandingRequested)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// At the beginning, update the status
				setStatus(PlaylistStatus.SAVING);
				
				// Save the playlist
				savePlaylist(currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	// Cancellation
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				// The flag is checked only between steps in onHandleIntent, while storage and
				// expander are stopped directly. stopSelf then ends the service once the queue is
				// drained.
				cancelled = true;
				
				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
