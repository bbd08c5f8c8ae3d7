/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. LOAD reads a cached playlist file, keeps it only if it
 * is young enough, and stores it in the static currentPlaylist. EXPAND builds a new playlist from
 * that one plus four string-array resources and can then save it; SAVE writes currentPlaylist to a
 * file. Each step records a PlaylistStatus in a field and in private SharedPreferences, where the
 * static helpers read it. CANCEL is acted on in onStartCommand, outside the queue, by setting a
 * flag, cancelling the running tasks and stopping the service.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40988_PlaylistManager extends IntentService {

  /**
   * These action strings are private, so a caller must repeat the exact text to start one of these
   * requests; onHandleIntent compares with equals, and any other action does nothing.
   */
  static final private String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.action.LOAD";
  static final private String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.action.SAVE";
  static final private String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.action.EXPAND";
  static final private String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.action.CANCEL";

  // Broadcasts
  static final private String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.broadcast.PLAYLIST_LOADED";
  /**
   * NOT_LOADED carries a STATUS extra saying why nothing was loaded, while ERROR is used for bad
   * input, failed saves and cancellations.
   */
  static final private String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final private String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final private String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final private String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager.broadcast.ERROR";

  // Intent extras
  static final private String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
  static final private String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final private String EXTRA_FILES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
  static final private String EXTRA_TITLES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
  static final private String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final private String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final private String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  static final private String EXTRA_STATUS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";
  static final private String EXTRA_PLAYLIST_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Last status set by this instance; broadcastError copies its name, so it must be set before an
   * error is sent. It is volatile because onDestroy reads it on the main thread while the worker
   * thread writes it.
   */
  private volatile PlaylistStatus status;

  /**
   * Replaced by every load and save; onStartCommand and onDestroy cancel it from the main thread
   * by writing its state field.
   */
  private volatile PlaylistStorage playlistCache;
  private volatile PlaylistExpander expander;
  /**
   * Set by a CANCEL intent and never cleared in this class, so later requests handled by this same
   * instance take their cancelled branches.
   */
  private volatile boolean cancelled;

  /**
   * Static, so it outlives the service instance; LOAD and EXPAND replace it, and EXPAND and SAVE
   * read it, so a LOAD or setCurrentPlaylist must come first.
   */
  private static Playlist currentPlaylist;

  /**
   * @see android.app.IntentService
   */
  public Audio40988_PlaylistManager() {
    // The name is used to name the worker thread.
    super("Audio40988_PlaylistManager");
    // Only the in-memory status starts as UNKNOWN; the stored preference keeps whatever an earlier
    // run last wrote until setStatus runs.
    status = PlaylistStatus.UNKNOWN;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Reads the persisted status rather than a field, so it needs no service instance and reports
   * the last status written, even after the service has stopped.
   */
  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Loads the playlist.
   * @param filename the name of the cached playlist file
   * @param maxAgeMillisecs if greater than 0, the maximum age in milliseconds for the cache file return true for a cache hit
   * @return the loaded playlist, or null if it was not loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;

    this.playlistCache = new PlaylistStorage();
    if (this.playlistCache != null) {
      try {
        // The clock is read before the load, so the time spent reading the file does not count
        // toward the cache's age.
        long currentTimeMillis = System.currentTimeMillis();
        this.playlistCache.load(this, filename);

        // First check whether the load was cancelled or the task was interrupted.
        if (!this.playlistCache.isCancelled() && !this.playlistCache.isInterrupted()) {
          // Check the age of the cache.
          long elapsed = currentTimeMillis - this.playlistCache.timestamp;
          // A maxAgeMillisecs of 0 or less turns off the age test. With the one-day default of
          // 86,400,000, a cache stamped one hour earlier gives elapsed 3,600,000 and is FRESH; one
          // stamped 25 hours earlier gives 90,000,000 and is STALE, as is one stamped in the
          // future, since its elapsed is negative.
          if (maxAgeMillisecs <= 0 || (elapsed >= 0 && elapsed <= maxAgeMillisecs)) {
            // Return the loaded playlist.
            result = this.playlistCache.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            // Indicate that the playlist is stale, that is, older than maxAgeMillisecs.
            setStatus(PlaylistStatus.STALE);
          }
        } else if (this.playlistCache.isInterrupted()) {
          // A cancellation without interruption matches neither branch, leaving LOADING for
          // onHandleIntent to replace with CANCELLED_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException extends IOException, so this catch must stay first for a missing
        // file to be reported as NOT_FOUND.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  /**
   * A null playlist or a null or empty filename fails before any file access; otherwise a fresh
   * PlaylistStorage writes the file and PLAYLIST_SAVED carries the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // Check for well-formed args.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // onDestroy checks for SAVING and leaves a running save uncancelled.
    setStatus(PlaylistStatus.SAVING);
    this.playlistCache = new PlaylistStorage(playlist);
    if (this.playlistCache == null) {
      return;
    }

    try {
      this.playlistCache.save(this, filename);
      setStatus(PlaylistStatus.SAVED);

      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Uses the same preferences file and key that setStatus writes; a missing key yields UNKNOWN.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;

    SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40988.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      // Save the status of the playlist in the preferences.
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        // commit writes synchronously on the worker thread, so the stored status is in place
        // before any broadcast that follows.
        editor.commit();
      }
    }
  }

  /**
   * Callers set the failing status first, so the STATUS extra describes this failure; the filename
   * and id extras are added only when not null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Cancel the playlist storage task if it's currently running, unless it is saving.
    if (status != PlaylistStatus.SAVING && this.playlistCache != null && (this.playlistCache.isPending() || this.playlistCache.isRunning())) {
      // The storage task is stopped by writing its state directly, while the expander is stopped
      // through cancel(); tasks that are neither pending nor running are left alone.
      this.playlistCache.state = TaskState.CANCELLED;
    }

    // Cancel the playlist expander if it's currently running.
    if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Called in a worker thread to handle an intent issued by onStartCommand().
   * @see android.app.IntentService
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // Get parameters to handle the intent.
    if (intent != null) {
      // IntentService delivers intents here one at a time in start order, so a LOAD completes
      // before a queued EXPAND or SAVE reads currentPlaylist.
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra, the maximum age defaults to AlarmManager.INTERVAL_DAY, one day in
        // milliseconds.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs); // This sets the status

          // If the load was cancelled or the PlaylistManager was finished (which interrupted
          // the playlist cache load), don't broadcast that the playlist was loaded.
          if (this.cancelled || (this.playlistCache != null && this.playlistCache.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            // Cancellation is tested before the result, so a playlist that loaded just as CANCEL
            // arrived is discarded, not published.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent intentResult = new Intent();
              intentResult.setAction(BROADCAST_PLAYLIST_LOADED);
              intentResult.addCategory(Intent.CATEGORY_DEFAULT);
              // currentPlaylist is replaced before sending, so a receiver calling
              // getCurrentPlaylist sees the new playlist; the status stays FRESH.
              currentPlaylist = playlist;
              intentResult.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(intentResult);
            }
          } else {
            Intent intentResult = new Intent();
            intentResult.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            intentResult.addCategory(Intent.CATEGORY_DEFAULT);
            // The status from loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING) tells receivers
            // why nothing was loaded.
            intentResult.putExtra(EXTRA_STATUS, this.status.name());
            intentResult.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intentResult);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        this.setStatus(PlaylistStatus.EXPANDING);
        Playlist source = currentPlaylist; // The playlist to expand.
        if (source != null) {
          String playlistId = source.getId();

          // Get the parameters needed for expanding the playlist.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          // Missing ids default to 0, which names no resource, so getStringArray throws
          // Resources.NotFoundException; a caller must supply all four.
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off; a null filename with the flag set reaches
          // savePlaylist, which answers with ERROR_SAVING.
          boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

          // (Re-)expand the playlist.
          Playlist playlist;
          if (this.cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, source.getId());
            playlist = null;
            return;
          } else if (source != null) {
            Resources resources = this.getResources();
            if (resources != null) {
              // The expander is stored in the field before building so that onStartCommand or
              // onDestroy can cancel it mid-build.
              this.expander = new PlaylistExpander(source.getId(), source.getName());
              if (this.expander != null) {
                String[] filenames = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                playlist = this.expander.withTracks(source.getTracks()).withTitle(source.getTitle()).withDescription(source.getDescription())
                    .withCategory(source.getCategory()).withTrackResources(filenames, titles, descriptions, trackTypes).build();
              } else {
                playlist = null;
              }
            } else {
              playlist = null;
            }
          } else {
            playlist = null;
          }

          // An expander cancelled during build reports CANCELLED_EXPANDING even if build returned
          // a playlist; playlistId was taken from the source beforehand.
          if (this.expander != null && this.expander.isCancelled()) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            this.broadcastError(null, playlistId);
          } else if (playlist != null) {
            this.setStatus(PlaylistStatus.EXPANDED);

            if (playlist != null) {
              Intent intentResult = new Intent();
              intentResult.setAction(BROADCAST_PLAYLIST_EXPANDED);
              intentResult.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              intentResult.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
              sendBroadcast(intentResult);
            }

            // Save the expanded playlist, if requested.
            if (saveAfterExpanding) {
              // savePlaylist then moves the status on from EXPANDED to SAVING and then SAVED or
              // ERROR_SAVING.
              savePlaylist(playlist, filename);
            }
          } else {
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, playlistId);
          }
        } else {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);
          this.broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves whatever currentPlaylist holds now; if nothing has set it, savePlaylist reports
        // ERROR_SAVING.
        this.setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME)); // This sets the status
      } else if (ACTION_CANCEL.equals(action)) {
        // Handled in onStartCommand, which stops the playlist storage, the expander
        // and this service, even if busy.
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued, which lets CANCEL reach a load or
   * expansion already running on the worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // If the action is cancel, it cancels this, the playlist cache and the expander.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      this.cancelled = true;
      if (this.playlistCache != null) {
        // Tell the playlist cache to stop.
        this.playlistCache.state = TaskState.CANCELLED;
      }
      if (this.expander != null) {
        // Tell the playlist expander to stop.
        this.expander.cancel();
      }
      // Tell this to stop.
      this.stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent later ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

}
