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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio40979_PlaylistManager extends IntentService {

    /**
     * The status of the {@link Playlist}.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * {@code true} to cancel current playlist operations, {@code false} otherwise.
     */
    private volatile boolean cancelled;

    /**
     * The {@link Playlist} to perform actions on (e.g., save, load, expand).
     */
    private static Playlist currentPlaylist;

    /**
     * Utility object for reading/writing from/to the filestore.
     */
    private volatile PlaylistStorage fileStore;

    /**
     * Utility object to expand {@link Playlist}s.
     */
    private volatile PlaylistExpander expander;

    /**
     * Action to cancel a playlist operation.
     */
    private static final String ACTION_CANCEL =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.CANCEL";

    /**
     * Action to load a {@link Playlist}.
     */
    private static final String ACTION_LOAD =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.LOAD";

    /**
     * Action to expand the current {@link Playlist}.
     */
    private static final String ACTION_EXPAND =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.EXPAND";

    /**
     * Action to save the current {@link Playlist}.
     */
    private static final String ACTION_SAVE =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.SAVE";

    // Extras for all playlist operations.
    public static final String EXTRA_FILENAME =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";

    // Extras for PlaylistManager.ACTION_LOAD.
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Extras for PlaylistManager.ACTION_EXPAND.
    private static final String EXTRA_FILES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file.
     */
    public static final String PREFS_PLAYLIST_MANAGER =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager";

    /**
     * Preferences keys.
     */
    public static final String PREF_STATUS = "STATUS";

    // Broadcast actions.
    public static final String ACTION_PLAYLIST_LOADED =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.ERROR";

    /**
     * Used to name the worker thread, important only for debugging.
     */
    public Audio40979_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent, so it appears in thread
        // dumps and logs.
        super("Audio40979_PlaylistManager");
    }

    /**
     * @param context
     * @return The registered {@link PlaylistStatus}.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet, for example before the service
        // has handled its first request.
        PlaylistStatus statusOut = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // The stored text must be the name of a PlaylistStatus constant, because valueOf
            // throws for any other string; only setStatus writes this key, and it writes name().
            statusOut = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return statusOut;
    } // getStatus(ContextWrapper).

    /**
     * @param context
     * @return {@code true} if the registered {@link PlaylistStatus} is {@link PlaylistStatus#LOADING}
     *         or {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // This reads the persisted value rather than the instance field, so callers outside the
        // service can check progress through any context.
        PlaylistStatus statusFound = getStatus(context);
        return (statusFound == PlaylistStatus.LOADING
                || statusFound == PlaylistStatus.EXPANDING);
    } // isLoadingOrExpanding().

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    } // isExpanding().

    /**
     * @param context
     * @return {@code true} if the registered {@link PlaylistStatus} is {@link PlaylistStatus#SAVING}
     *         or {@link PlaylistStatus#EXPANDING}.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        // EXPANDING counts here as well, because an expansion may be followed by a save when
        // SAVE_AFTER_EXPANDING is set.
        PlaylistStatus statusFound = getStatus(context);
        return (statusFound == PlaylistStatus.SAVING
                || statusFound == PlaylistStatus.EXPANDING);
    } // isSavingOrExpanding().

    /**
     * @return The registered {@link Playlist}.
     */
    static Playlist getCurrentPlaylist() {
        // The field is static, so the playlist is shared by every instance and outlives a single
        // run of the service within the same process.
        return currentPlaylist;
    } // getCurrentPlaylist().

    static void setCurrentPlaylist(Playlist playlistIn) {
        currentPlaylist = playlistIn;
    } // setCurrentPlaylist(Playlist).

    /**
     * Loads the designated {@link Playlist} from persistent storage.
     *
     * @param filename Name of the file storing the {@link Playlist}.
     * @return The loaded {@link Playlist}, or {@code null} if it could not be loaded or is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlistOut = null;
        // A new storage object is made for each load, so a cancel from onStartCommand or onDestroy
        // reaches only the operation in progress.
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // count toward the file's age.
                long nowMillisecs = System.currentTimeMillis();

                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // File successfully loaded and playlist created from file contents.

                    long fileAgeMillisecs = nowMillisecs - fileStore.timestamp;
                    // A max age of zero or less turns the age check off. Otherwise the age must
                    // fall between 0 and the max age, inclusive. For example, now = 10000 and
                    // timestamp = 4000 give an age of 6000, which passes with a max age of 8000
                    // but fails with 5000.
                    if (maxAgeMillisecs <= 0
                            || (fileAgeMillisecs >= 0
                            && fileAgeMillisecs <= maxAgeMillisecs)) {
                        // File does not have negative age (i.e., is from "the future") nor is
                        // older than the maximum age.
                        playlistOut = fileStore.createPlaylist(this);
                        // Only this branch returns a playlist; a stale, cancelled or failed load
                        // returns null.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // File is from the future or is stale. Playlist may need updating.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException must be caught before IOException, because it is a
                // subclass and would otherwise be handled as a general error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlistOut;
    } // loadPlaylist(String, long).

    /**
     * Saves the designated {@link Playlist} in persistent storage.
     *
     * @param playlistIn
     * @param filename
     */
    private void savePlaylist(Playlist playlistIn, String filename) {

        // A null or empty filename, or a null playlist, skips the save and falls through to
        // ERROR_SAVING.
        if (playlistIn != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistStorage(playlistIn);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver that calls getStatus already
                // sees the final state.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This point is reached both for rejected input and for an IOException during save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    } // savePlaylist(Playlist, String).

     /**
     * Sets the {@link PlaylistStatus} of this manager to {@code statusIn} and stores it in the
     * preferences.
     */
    private void setStatus(PlaylistStatus statusIn) {
        // broadcastError and the NOT_LOADED broadcast read this field, so setStatus has to run
        // before they are called.
        status = statusIn;
        SharedPreferences prefs = getSharedPreferences(
                PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
         if (prefs != null) {
             SharedPreferences.Editor editor = prefs.edit();
             if (editor != null) {
                 editor.putString(PREF_STATUS, statusIn.name());
                 // commit writes synchronously, so the status is on disk before any broadcast that
                 // follows.
                 editor.commit();
             }
         }
    } // setStatus(PlaylistStatus).

    private void broadcastError(String filename, String playlistIdIn) {
         Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // status must never be null here; it starts as UNKNOWN and setStatus is always called
        // first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistIdIn != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistIdIn);
        }
        sendBroadcast(broadcastIntent);
     } // broadcastError(String, String).

    @Override
     public void onCreate() {
        super.onCreate();
    } // onCreate().

    @Override
    public void onDestroy() {
        // A save in progress is left running when the service is destroyed, so a playlist file is
        // not cut off partway through writing.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isLoading() || fileStore.isSaving())) {
                // Cancel loading or saving as appropriate.
                fileStore.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Cancel expansion.
            expander.cancel();
        }

        super.onDestroy();
    } // onDestroy().

    @Override
    public int onStartCommand(Intent intentIn, int flags, int startId) {
        // onStartCommand runs on the main thread, while onHandleIntent handles intents one at a
        // time on the worker thread. Handling cancel here lets it take effect while a load or
        // expand is still running instead of waiting in the queue.
        if (intentIn != null) {
            final String action = intentIn.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This flag is checked by onHandleIntent once the current operation ends, which is
                // how the cancel becomes a CANCELLED_* status.
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stop the service. Nothing more to do since handling information in the current
                // Intent is about to be terminated.
                //
                // The service will be restarted by a new Intent for this service.
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass; onHandleIntent ignores it.
        return super.onStartCommand(intentIn, flags, startId);
    } // onStartCommand(Intent, int, int).

    @Override
     protected void onHandleIntent(Intent intentIn) {
         if (intentIn != null) {
             final String action = intentIn.getAction();
             if (ACTION_LOAD.equals(action)) {
                 // Loading playlist from persistent storage.
                 setStatus(PlaylistStatus.LOADING);

                 String filename = intentIn.getStringExtra(EXTRA_FILENAME);
                 long maxAgeMillisecs = intentIn.getLongExtra(
                         EXTRA_MAX_AGE_MILLISECS, 86400000L);

                 if (filename != null && !"".equals(filename)) {
                     Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                     // Cancellation is checked before the result, so a playlist that finished
                     // loading just as the cancel arrived is still reported as cancelled.
                     if (cancelled
                             || (fileStore != null && fileStore.isCancelled())
                             || (expander != null && expander.isCancelled())) {
                         // User cancelled action or cancel signaled by Activity/Service stop.
                         setStatus(PlaylistStatus.CANCELLED_LOADING);
                         broadcastError(filename, null);
                         return;
                     } else if (loadedPlaylist != null) {
                         // User has requested loading of playlist and playlist has been loaded.
                         if (loadedPlaylist != null) {
                             Intent broadcastIntent = new Intent();
                             broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                             broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                             // The shared playlist is replaced only after a successful,
                             // uncancelled load.
                             setCurrentPlaylist(loadedPlaylist);
                             broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                             sendBroadcast(broadcastIntent);
                             return;
                         } // if (loadedPlaylist != null).
                     } else {
                         // User has requested loading of playlist by file, but could not comply.
                         Intent broadcastIntent = new Intent();
                         broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                         broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                         // The status here is FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                         // depending on how loadPlaylist ended, so receivers can tell the reasons
                         // apart.
                         broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                         broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                         sendBroadcast(broadcastIntent);
                         return;
                     }
                 } // (fileName != null && !"".equals(filename)).
                 // This is reached only for a null or empty filename.
                 setStatus(PlaylistStatus.ERROR_LOADING);
                 broadcastError(filename, null);
                 return;
             } else if (ACTION_EXPAND.equals(action)) {
                 // Expanding playlist.
                 setStatus(PlaylistStatus.EXPANDING);

                 Playlist playlistToExpand = getCurrentPlaylist();
                 if (playlistToExpand != null) {
                     String playlistId = playlistToExpand.getId();
                     // Zero is the default when an extra is missing. All four resource IDs must be
                     // supplied, because getStringArray throws for an ID that does not exist.
                     int tracksResId = intentIn.getIntExtra(EXTRA_FILES_RES_ID, 0);
                     int titlesResId = intentIn.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                     int descrResId = intentIn.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                     int trackTypesResId = intentIn.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                     String filename = intentIn.getStringExtra(EXTRA_FILENAME);
                     // A null filename still makes this true when the flag is set; savePlaylist
                     // then rejects it and reports ERROR_SAVING after the expansion succeeds.
                     boolean saveAfter = (!"".equals(filename)
                             && intentIn.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                     Playlist expandedPlaylist = null;

                     final Resources resources;
                     if (cancelled) {
                         // User cancelled action or cancel signaled by Activity/Service stop.
                         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                         broadcastError(null, playlistToExpand.getId());
                         return;
                     } else if (playlistToExpand != null && (resources = getResources()) != null) {
                         // The expander is stored in a field, so onStartCommand and onDestroy can
                         // cancel it while build runs.
                         expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                         if (expander != null) {
                             String[] trackUrls = resources.getStringArray(tracksResId);
                             String[] titles = resources.getStringArray(titlesResId);
                             String[] descriptions = resources.getStringArray(descrResId);
                             String[] trackTypes = resources.getStringArray(trackTypesResId);

                             expandedPlaylist = expander
                                     .setDescription(playlistToExpand.getDescription())
                                     .setLanguage(playlistToExpand.getLanguage())
                                     .setCategory(playlistToExpand.getCategory())
                                     .setImageUrl(playlistToExpand.getImageUrl())
                                     .addTracks(trackUrls, titles, descriptions, trackTypes)
                                     .build();
                         }
                     }
                     // An expander left over from an earlier intent also counts here, because the
                     // field is not cleared between requests.
                     if (expander != null && expander.isCancelled()) {
                         // User cancelled the expansion or cancel signaled by Activity/Service stop.
                         setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                         broadcastError(null, playlistId);
                         return;
                     } else if (expandedPlaylist != null) {
                         // User requested expansion of playlist and playlist was expanded.
                         setStatus(PlaylistStatus.EXPANDED);

                         if (expandedPlaylist != null) {
                             Intent broadcastIntent = new Intent();
                             broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                             broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                             // The shared playlist is replaced before the broadcast, so receivers
                             // that call getCurrentPlaylist get the expanded version.
                             setCurrentPlaylist(expandedPlaylist);
                             broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                             sendBroadcast(broadcastIntent);
                         }

                         // The save runs on the same worker thread after the EXPANDED broadcast,
                         // so the status moves on to SAVING and then SAVED or ERROR_SAVING.
                         if (saveAfter) {
                             // Save the expanded playlist to persistent storage.
                             savePlaylist(expandedPlaylist, filename);
                         }
                     } else {
                         // Playlist was not expanded.
                         setStatus(PlaylistStatus.ERROR_EXPANDING);
                         broadcastError(null, playlistId);
                     }
                 } else {
                     // No playlist to expand.
                     setStatus(PlaylistStatus.ERROR_EXPANDING);
                     broadcastError(null, null);
                 } // (playlistToExpand != null).
             } else if (ACTION_SAVE.equals(action)) {
                 // This status is set before the input is checked; savePlaylist replaces it with
                 // ERROR_SAVING when there is no playlist or no filename.
                 setStatus(PlaylistStatus.SAVING);

                 Playlist playlistToSave = getCurrentPlaylist();
                 String fileName = intentIn.getStringExtra(EXTRA_FILENAME);
                 savePlaylist(playlistToSave, fileName);
             } else if (ACTION_CANCEL.equals(action)) {
                 // Action cancelled by user.
                 // Currently handling in onStartCommand.
             }
         } // (intentIn != null).
     } // onHandleIntent(Intent).
 } // Audio40979_PlaylistManager.
