package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio40976_PlaylistManager extends IntentService {

	/** The one and only Playlist. */	
	private static Playlist currentPlaylist;
	
	/** A volatile flag which indicates whether a cancellation request has been received */
	private volatile boolean cancelRequested;

	/**
	 * Last status written by setStatus; onDestroy and broadcastError read it, and it is volatile
	 * because onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced by each load or save; onStartCommand and onDestroy mark whatever instance is
	 * current as cancelled.
	 */
	private volatile PlaylistStorage playlistFile;
	
	/**
	 * Set only by EXPAND and never cleared, so a later LOAD also reports cancelled if an earlier
	 * expansion was cancelled.
	 */
	private volatile PlaylistExpander expander;

	public Audio40976_PlaylistManager() {
		super("Audio40976_PlaylistManager");
		
	}

	/**
	 * Gets the current playlist
	 * @return The current playlist
	 */
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is missing, unreadable, cancelled, failed or too old; the status
	 * written before returning tells these cases apart.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist pl = null;
		
		playlistFile = new PlaylistStorage();
		
		if (playlistFile != null) {
			
			try {  // Load the playlist; it is only used if it is not older than maxAgeMillis (no limit when <= 0).
				long checkpoint = System.currentTimeMillis();
				playlistFile.load(Audio40976_PlaylistManager.this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// A negative age means the file's timestamp is ahead of the clock; such a file
					// counts as stale unless maxAgeMillis is zero or less.
					long fileAge = checkpoint - playlistFile.timestamp;
					// Example: with the default 86400000 ms (one day), a file saved 90000000 ms
					// ago is STALE and no playlist is returned.
					if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
						pl = playlistFile.getPlaylist(Audio40976_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
				
			} catch (final FileNotFoundException e) {
				
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (final IOException e) {
				
				e.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_LOADING);
				
			}
			
		}
		
		return pl;
		
	}
	
	/**
	 * Reads the playlist status from stored preferences
	 * @param ctx The Context this operation runs under
	 */
	static PlaylistStatus readStatus(final ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		 // This preference file name must match the one in setStatus, or status queries read
		 // nothing and report UNKNOWN.
		 final SharedPreferences prefs = ctx.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager", MODE_PRIVATE);
		 
		 if (prefs != null && prefs.contains("STATUS")) {
			 // valueOf throws IllegalArgumentException if the stored string names no
			 // PlaylistStatus constant.
			 status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		 }
		 
		 return status;
	}

	/** Writes the specified Playlist instance to become the one and only current Playlist.
	 * @param pl A valid Playlist instance, or null
	 */
	static void setCurrentPlaylist(final Playlist pl) {
		currentPlaylist = pl;
	}
	
	/** Saves the specified Playlist instance to the given file.
	 * This method runs synchronously and blocks until the operation is complete.
	 * @param pl The Playlist instance to save
	 * @param filename The name of the created file
	 */
	private void savePlaylist(final Playlist pl, final String filename) {
		
		// A null or empty filename, or a null playlist, skips the write and goes straight to
		// ERROR_SAVING.
		if (pl != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistStorage(pl);
			
			if (playlistFile != null) {
				try {
					
					playlistFile.save(Audio40976_PlaylistManager.this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					final Intent resultIntent = new Intent();
					resultIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.broadcast.PLAYLIST_SAVED");
					resultIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					
					resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(resultIntent);
					
					return; // Successfully saved
					
				} catch (final IOException e) {
					e.printStackTrace();
				}
				
			} else {
				return;
			}
			
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(filename, null);
		
	}

	/**
	 * commit() writes synchronously, so readStatus sees the new value as soon as this returns,
	 * even from another component.
	 */
	private void setStatus(final PlaylistStatus status) {
		
		this.status = status;
		
		final SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager", MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(final String filename, final String plid) {
		final Intent resultIntent = new Intent();
		resultIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.broadcast.ERROR");
		resultIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);

		resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null) {
			resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (plid != null) {
			resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", plid);
		}
		
		sendBroadcast(resultIntent);
		
	}
	
	/**
	 * Status Inquiry: Is a playlist being expanded?
	 * 
	 * @param ctx The Context this operation runs under
	 * @return true if a playlist is actively being expanded
	 */
	static boolean isExpanding(final ContextWrapper ctx) {
		
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
		
	}

	/**
	 * Status Inquiry: Are we still trying to populate or re-populate our tracklist?
	 * 
	 * @param ctx The Context this operation runs under
	 * @return true if a playlist is being loaded or expanded
	 */
	static boolean isLoading(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Status Inquiry: Is a playlist being saved or expanded?
	 * 
	 * @param ctx The Context this operation runs under
	 * @return true if a playlist is being saved or expanded
	 */
	static boolean isSaving(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		
		// A save in progress is not cancelled, so a file write is not cut short when the service
		// is destroyed.
		if (status != PlaylistStatus.SAVING && playlistFile != null && ( playlistFile.isPending() || playlistFile.isRunning() ) ) {
			playlistFile.state = TaskState.CANCELLED;
		}

		if (expander != null && ( expander.isPending() || expander.isRunning() ) ) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time; it handles the LOAD, EXPAND,
	 * SAVE and CANCEL actions.
	 * 
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {
			
			final String action = intent.getAction();
			
			if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				final String fn = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
				// If the extra is absent, the default maximum age is one day in milliseconds.
				final long ttl = intent.getLongExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if (fn != null && ! "".equals(fn)) {
					final Playlist loadedPlaylist = loadPlaylist(fn, ttl);

					// Checked after loading, so a cancel during the load discards even a playlist
					// that loaded successfully.
					if (cancelRequested || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fn, null);
						
					} else if (loadedPlaylist != null) {

						if (loadedPlaylist != null) {
							
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = loadedPlaylist;
							
							resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", fn);
							
							sendBroadcast(resultIntent);
							
						}
						
					} else {
						
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						
						// Carries NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist.
						resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", fn);
						
						sendBroadcast(resultIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fn, null);
				}
				
			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist pl = currentPlaylist;
				
				if (pl == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				} else {
					final String plid = pl.getId();
					
					// Request parameters
					final int filesResId;
					final int tracksResId;
					final int desctResId;
					final int ttypeResId;
					
					String filename;
					boolean saveme;
					
					{
						filesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
						tracksResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
						desctResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
						ttypeResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
						
						filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
						
						// A null filename (extra absent) does not equal "", so saveme goes on to
						// read the flag; savePlaylist then rejects the null name.
						saveme = !("".equals(filename));
						
						if (saveme) {
							saveme = intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						}
						
					}				
					
					final Playlist completedPlaylist;
					
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						completedPlaylist = null;
						return;
						
					} else if (pl == null) {
						completedPlaylist = null;
						
					} else {
						final Resources res = getResources();
						
						if (res != null) {
							expander = new PlaylistExpander(pl.getId(), pl.getName());
							
							if (expander != null) {
								// Each id defaults to 0 when absent, and Resources.getStringArray
								// throws NotFoundException for an id that does not exist.
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(tracksResId);
								final String[] descriptions = res.getStringArray(desctResId);
								final String[] trackTypes = res.getStringArray(ttypeResId);
								
								completedPlaylist = expander.setTracks(pl.getTracks()).with(pl.getCreationTime()).with(pl.getPosition()).with(pl.getFlags())
										.addTrackInfo(files, titles, descriptions, trackTypes)
										.build();
							} else {
								completedPlaylist = null;
							}
						} else {
							completedPlaylist = null;
						}
					}
					
					// Tested even when expansion finished, so a cancel that arrives during build()
					// wins over the result.
					if (expander != null && expander.isCancelled()) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
						
					} else if (completedPlaylist != null) {
						
						setStatus(PlaylistStatus.EXPANDED);

						if (completedPlaylist != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = completedPlaylist;
							
							resultIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", completedPlaylist.getId());
							
							sendBroadcast(resultIntent);
							
						}
						
						// Save this (optional)
						
						if (saveme) {
							savePlaylist(completedPlaylist, filename);
						}
						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				}

			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(currentPlaylist, intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME"));

			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.action.CANCEL".equals(action)) {

				// NOTE: setting the cancel flag has already happened at this point
				
			}
		}
	}

	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Runs on the main thread before the intent is queued, so the flag and cancellations reach
		// work already running in onHandleIntent.
		if (intent != null && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40976.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

			// Set the cancellation flag for any background tasks that are still running
			cancelRequested = true;
		
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}

			// Stop the service
			stopSelf();
		}

		// The CANCEL intent is still queued; it reaches onHandleIntent only if the service keeps
		// running, and does nothing there.
		return super.onStartCommand(intent, flags, startId);
		
	}
	
}
