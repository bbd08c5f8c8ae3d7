/*
 * Runs as a background IntentService that takes queued load, expand and save requests for a
 * playlist, handles them one at a time on its worker thread, and reports each outcome through a
 * broadcast. Progress is kept in a status field and mirrored into a private SharedPreferences
 * entry, so other components can query it through the static readStatus helpers without holding
 * the service. The loaded or expanded playlist lives in a static field; expand and save read it,
 * so a successful load or expansion must come before they have anything to work on. Cancel
 * requests are caught in onStartCommand before queueing, so they can flag the storage or expander
 * task that is already running.
 */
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
 * Loads, expands and saves playlists in the background and reports the
 * outcome through broadcasts.
 */
public class Audio40984_PlaylistManager extends IntentService {

  // intent actions and extra parameters

  private static final String ACTION_BASE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.action.";

  /**
   * Loads a {@link Playlist} from internal storage.<br/>
   * Extra parameters:<ul>
   * <li>{@link #EXTRA_FILENAME}</li>
   * </ul>
   */
  private static final String ACTION_LOAD = ACTION_BASE + "LOAD";

  /**
   * Saves a {@link Playlist} to internal storage.<br/>
   * Extra parameters:<ul>
   * <li>{@link #EXTRA_FILENAME}</li>
   * </ul>
   */
  private static final String ACTION_SAVE = ACTION_BASE + "SAVE";

  /**
   * Cancels a Currently running action.
   */
  private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";

  /**
   * Expands the current {@link Playlist} with tracks from string-array resources.
   */
  private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";

  /**
   * Extra keys use a prefix without the numbered segment that the action names and the preference
   * file carry, so senders must build keys from these exact constants.
   */
  private static final String EXTRA_BASE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.";
  private static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
  /**
   * Read as a long; zero or a negative value turns the age check in loadPlaylist off.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
  /**
   * Honoured only when the filename extra is not empty, and only after a successful expansion.
   */
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
  /**
   * The four resource-id extras default to 0 when absent, so an expand request must supply all of
   * them.
   */
  private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
  /**
   * Carries the status name, letting receivers tell a stale file from a missing or unreadable one.
   */
  private static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";

  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int, so nothing overflows
   * before it widens to long.
   */
  private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

  /**
   * The name is given to the worker thread that runs onHandleIntent.
   */
  public Audio40984_PlaylistManager() {
    super("Audio40984_PlaylistManager");
  }

  /**
   * Reads the status from {@link SharedPreferences}.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    // Stays UNKNOWN until setStatus has written a value at least once.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // The file name and the "STATUS" key must match those in setStatus, or readers will always see
    // UNKNOWN.
    SharedPreferences prefs = contextWrapper
        .getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager",
                              Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      // valueOf throws if the stored text is not a constant name; only setStatus writes it, using
      // name().
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Static, so the playlist outlives a destroyed service and is visible to any caller in the same
   * process.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Lets callers seed the template that a later expand or save request works on.
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Reads the persisted status, so it reflects the last setStatus call even after the service has
   * stopped.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING
           || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Expanding counts as saving too, because an expansion may end with a save.
   */
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING
           || status == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  // instance fields

  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // do not modify directly, use setStatus method

  /**
   * These fields point at the task in progress; volatile because onStartCommand and onDestroy
   * touch them from the main thread while onHandleIntent runs on the worker.
   */
  private volatile PlaylistExpander expander;
  private volatile PlaylistStorage storage;
  /**
   * Set by a cancel request and not cleared anywhere here, so every later load or expand on this
   * instance reports cancellation.
   */
  private volatile boolean cancelled;

  // static fields
  private static Playlist currentPlaylist;

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A storage task is left alone while saving, so destroying the service does not abandon a
    // half-written save.
    if (status != PlaylistStatus.SAVING && storage != null && (storage
        .isPending() || storage.isRunning())) {
      // Cancellation is marked by setting the task state directly.
      storage.state = TaskState.CANCELLED;
    }

    // Stops an expansion that is pending or still building when the service goes away.
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  /**
   * Returns a playlist only when the load finished without cancellation or failure and the file is
   * young enough; otherwise it returns null and the status says why.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
    Playlist playlist = null;
    storage = new PlaylistStorage();

    try {
      if (storage != null) {
        long startTimestamp = System.currentTimeMillis();
        storage.load(this, filename);

        // the storage operation may have been cancelled,
        // if so, don't read the playlist
        if (!storage.isCancelled() && !storage.isFailed()) {
          // Age is measured from just before the load; for example, a limit of 86,400,000 with a
          // file written 90,000,000 ms earlier gives STALE and null.
          long ageMilliSecs = startTimestamp - storage.timestamp;
          // A timestamp in the future gives a negative age, which counts as stale unless the limit
          // is zero or less.
          if (maxAgeMilliSecs <= 0
              || (ageMilliSecs >= 0
                  && ageMilliSecs <= maxAgeMilliSecs)) {
            playlist = storage.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (storage.isFailed()) {
          // A cancelled load sets no status here; onHandleIntent then sees the cancellation and
          // reports CANCELLED_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
    } catch (FileNotFoundException e) {
      // Caught before IOException because it is a subclass, so a missing file gets its own
      // NOT_FOUND status.
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * Null playlist, null or empty filename all end in ERROR_SAVING plus an error broadcast, with no
   * storage task created.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // Stored in the field so a cancel request or onDestroy can see the save task.
    storage = new PlaylistStorage(playlist);

    try {
      if (storage != null) {
        storage.save(this, filename);
        // Status is persisted before the broadcast so a receiver calling readStatus already sees
        // SAVED.
        setStatus(PlaylistStatus.SAVED);

        // signal other activities that the playlist has been saved
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        sendBroadcast(intent);
      }
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Updates the status in {@link SharedPreferences}.
   */
  private void setStatus(PlaylistStatus status) {
    // The in-memory copy feeds the status extra of broadcastError and the not-loaded broadcast.
    this.status = status;
    SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager",
                                                   Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", status.name());
        // commit writes synchronously, so the new status is stored before any broadcast that
        // follows.
        editor.commit();
      }
    }
  }

  /**
   * Sends an error broadcast to other activities.
   */
  private void broadcastError(String filename, String playlistId) {
    // Sends the current status name, so every caller sets the status first.
    Intent intent = new Intent();
    intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    sendBroadcast(intent);
  }

  /**
   * Runs on the worker thread, one queued intent at a time; cancel intents reach here only after
   * onStartCommand has acted on them.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted before the filename is checked, so it is visible for the whole
        // request.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Falls back to one day when the sender gives no limit.
        final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                         DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
        Playlist playlist = null;

        if (filename != null && !"".equals(filename)) {
          // After the load, any cancellation takes priority: a loaded playlist is then dropped
          // without becoming the current one.
          playlist = loadPlaylist(filename, maxAgeMilliSecs);

          // the operation may have been cancelled,
          // if so, report the cancellation instead of the result
          if (cancelled || storage != null && storage.isCancelled() ||
              expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Assigned before the broadcast so receivers calling getCurrentPlaylist get the new
              // playlist.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastIntent);
            }
          } else {
            // Reached for a stale, missing or unreadable file; the status extra is STALE,
            // NOT_FOUND or ERROR_LOADING accordingly.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
          }
        } else {
          // A null or empty filename fails at once with no storage task.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        // Builds a new playlist from the current one, copying id, title, description, type,
        // timestamp and settings, and taking its tracks from four string-array resources.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = null;
        Playlist playlistTemplate = getCurrentPlaylist();

        if (playlistTemplate != null) {
          String playlistId = playlistTemplate.getId();
          // The four arrays are passed to withTracks in the order files, titles, descriptions,
          // track types.
          int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename still passes this test; savePlaylist then rejects it with
          // ERROR_SAVING.
          boolean saveAfterExpanding = !"".equals(filename)
                                       && intent
              .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          // A cancel that arrived earlier ends the request before any resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistTemplate.getId());
            return;
          } else if (playlistTemplate != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Kept in the field so a cancel arriving during the build can reach this expander.
              expander = new PlaylistExpander(playlistTemplate
                                                  .getId(), playlistTemplate.getTitle());
              if (expander != null) {
                String[] files = resources.getStringArray(fileResId);
                String[] titles = resources.getStringArray(titleResId);
                String[] descriptions = resources
                    .getStringArray(descriptionResId);
                String[] trackTypes = resources
                    .getStringArray(trackTypeResId);
                // The builder copies the template's metadata and then the tracks; build returns
                // the new playlist.
                playlist = expander
                    .withDescription(playlistTemplate.getDescription())
                    .withType(playlistTemplate.getType())
                    .withTimestamp(playlistTemplate.getTimestamp())
                    .withSettings(playlistTemplate.getSettings())
                    .withTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }

          // the expand operation may have been cancelled,
          // if so, don't continue
          if (expander != null && expander.isCancelled()) {
            // Checked after the build because a cancel from the main thread can land while
            // withTracks or build is running.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaces the template with the expanded playlist before receivers are told.
              currentPlaylist = playlist;
              broadcastIntent
                  .putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
              sendBroadcast(broadcastIntent);
            }

            // The save runs after the expanded broadcast, so listeners see EXPANDED first, then
            // SAVED or an error.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          } else {
            // The build gave no playlist, or no resources were available.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // No current playlist means there is no template to expand.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again after checking its inputs, or replaces it with
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever the static field holds; null ends in ERROR_SAVING.
        Playlist playlist = getCurrentPlaylist();
        String filename = intent.getStringExtra(EXTRA_FILENAME);

        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancel task is handled in onStartCommand
      }
    }
  }

  /**
   * Called on the main thread as each intent arrives, before it joins the queue.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // handle cancel here so it takes effect at once instead of waiting in the intent queue

    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Flags the running task so a long load or build can stop and the worker can report
        // cancellation.
        cancelled = true;
        if (storage != null) {
          storage.state = TaskState.CANCELLED;
        }

        if (expander != null) {
          expander.cancel();
        }

        // Stopping the service leads to onDestroy, which cancels any task still pending or
        // running.
        stopSelf();
      }
    }

    // The cancel intent is still queued by the superclass and reaches onHandleIntent, which
    // ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

}
