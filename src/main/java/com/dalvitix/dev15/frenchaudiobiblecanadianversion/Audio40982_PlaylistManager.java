/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the task by intent action and taking its inputs from intent extras. Each step records
 * its progress as a PlaylistStatus, both in a field and in a SharedPreferences entry, so static
 * helpers can query it from any context. Results and failures go out as broadcasts. The static
 * currentPlaylist links the tasks: LOAD stores the playlist it read, EXPAND takes it as its index
 * and replaces it with the built playlist, and SAVE writes it out. A CANCEL intent is acted on in
 * onStartCommand on the main thread, where it flags the running storage task or expander and stops
 * the service.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous requests for Playlists. It handles
 * reading and writing of Playlist objects using the {@link PlaylistStorage} class.
 * <p/>
 * After handling the Intent, the service stops itself.
 * <p/>
 * For the tasks that "load" a playlist and "expand" an index into a playlist, the service
 * also broadcasts an Intent indicating the newly created Playlist is available.
 *
 * @see PlaylistStorage
 */
public class Audio40982_PlaylistManager extends IntentService
{
	/**
	 * Holds the storage task of the latest load or save. It is volatile because the worker thread
	 * assigns it while onStartCommand and onDestroy, on the main thread, mark it cancelled.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last value passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast read it, so the status must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared within this instance, so any LOAD or EXPAND
	 * the same instance handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;

	// Temporary storage place for the current playlist for other components to use.
	private static Playlist currentPlaylist;
	/**
	 * The backing field is static and shared by every instance in the process. LOAD and EXPAND
	 * assign it before their success broadcasts, so a receiver can fetch the result here.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audio40982_PlaylistManager()
	{
		super("Audio40982_PlaylistManager");
	}

	/**
	 * Returns the playlist only when the file loads without error and is fresh enough; otherwise
	 * it returns null. On failure it leaves NOT_FOUND, STALE or ERROR_LOADING in status, or leaves
	 * status unchanged when storage reports cancellation, so that the caller can detect it.
	 */
	private Playlist loadPlaylist(String filename, long maximumAgeMillis)
	{
		Playlist playlist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null)
		{
			try
			{
				// Now is sampled before the load, so the time spent loading does not count toward
				// the file's age.
				long nowMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.hasError())
				{
					long lastModified = nowMillis - playlistFile.timestamp;
					// A non-positive maximum skips the age check; otherwise the age must lie in
					// 0..max. For example, with the 86,400,000 default, a file saved 2 hours ago
					// gives 7,200,000 and is FRESH, one saved 30 hours ago gives 108,000,000 and
					// is STALE, and a timestamp later than now gives a negative age and is STALE.
					if ((maximumAgeMillis <= 0) || ((lastModified >= 0) && (lastModified <= maximumAgeMillis)))
					{
						playlist = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistFile.hasError())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught ahead of its superclass IOException, so a
				// missing file is reported as NOT_FOUND instead of ERROR_LOADING.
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

	/**
	 * Reads the persisted status so other components can check progress without a reference to the
	 * service. Returns UNKNOWN when the key has never been written; the stored string must match a
	 * PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager", 0);
		if (sp != null)
		{
			if (sp.contains("STATUS"))
			{
				status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * error stays true unless save returns normally, so a null playlist, a null or empty filename,
	 * or an IOException all end in ERROR_SAVING plus an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean error = true;
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (error)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field first, then writes the name with commit(), which writes synchronously, so
	 * a later readStatus from another component sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager", 0);
		if (sp != null)
		{
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null)
			{
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}

	/**
	 * Sends one ERROR broadcast carrying the current status name. The filename and playlist id
	 * extras are added only when non-null, so receivers must allow for their absence.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These checks report the last persisted status, which stays in place after the service stops
	 * until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * The storage task is flagged only while it is loading or saving and the status is not SAVING,
	 * so a save in progress is left alone. A running or finishing expander is cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if ((status != PlaylistStatus.SAVING)
				&& (playlistFile != null)
				&& ((playlistFile.isLoading()) || (playlistFile.isSaving())))
		{
			playlistFile.state = TaskState.CANCELLED;
		}
		if ((expander != null) && ((expander.isRunning()) || (expander.isFinishing())))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order. A null intent or an
	 * unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			// Get action from intent
			String action = intent.getAction();

			if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				// Get extras from intent
				String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
				// The default of 86,400,000 ms is 24 hours; passing 0 or less turns off the age
				// check in loadPlaylist.
				long maximumAgeMillis = intent.getLongExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && (!"".equals(filename)))
				{
					// Load playlist file
					Playlist playlist = loadPlaylist(filename, maximumAgeMillis);

					// Checked after loading finishes, so a CANCEL that arrives during the load
					// overrides a successful result. The expander may still hold one from an
					// earlier EXPAND in this instance.
					if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// Broadcast Intent that Playlist is ready for use
							Intent i = new Intent();
							i.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers calling
							// getCurrentPlaylist get the loaded playlist.
							currentPlaylist = playlist;
							i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
					else
					{
						// Broadcast error: Playlist not loaded
						Intent i = new Intent();
						i.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
				else
				{
					// A missing or empty filename skips loading entirely; the ERROR broadcast
					// carries the filename only if it was non-null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				boolean error = true;
				// The index comes from the static current playlist. If none is set, error stays
				// true and the end of this branch reports ERROR_EXPANDING with no filename or id.
				Playlist playlist = currentPlaylist;
				if (playlist != null)
				{
					String playlistId = playlist.getId();
					error = false;
					Playlist expandedPlaylist = null;

					// Get extras from intent
					int filesResourceId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename does not block saving here;
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// The early return skips the final error check, which is harmless because
					// error is already false.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The expander is stored in the field before building, so
							// onStartCommand or onDestroy can cancel it mid-build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null)
							{
								// Each id extra defaults to 0 when absent and must name a
								// string-array resource. The four arrays are passed to setTracks
								// together.
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								// The result takes the index's id and name and copies its
								// directory, language, version and book; only the tracks come from
								// resources.
								expandedPlaylist = expander
										.setDirectory(playlist.getDirectory())
										.setLanguage(playlist.getLanguage())
										.setVersion(playlist.getVersion())
										.setBook(playlist.getBook())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Cancellation is checked before the result, so a cancelled build reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if ((expander != null) && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null)
						{
							// Broadcast Intent that Playlist is ready for use
							Intent i = new Intent();
							i.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the index in currentPlaylist, so a later SAVE intent writes
							// the expanded playlist.
							currentPlaylist = expandedPlaylist;
							i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(i);
						}
						// Saving follows the PLAYLIST_EXPANDED broadcast, and its SAVED or
						// ERROR_SAVING status overwrites EXPANDED.
						if (saveAfterExpanding)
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
				if (error)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Get extras from intent
				String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");

				// Saves whatever currentPlaylist holds, loaded or expanded; a null playlist ends
				// in ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before the worker sees it, so a CANCEL takes
	 * effect while a task is still running. The intent still goes to super and is queued, so it
	 * later reaches the empty CANCEL branch.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null)
				&& "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.CANCEL".equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistFile != null)
			{
				playlistFile.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
