/*
 * Runs playlist jobs one at a time on IntentService's worker thread. LOAD reads a stored playlist
 * and keeps it only if it is within a maximum age. EXPAND builds a larger playlist from the held
 * one plus string-array resources named in the intent. SAVE writes the held playlist to a file.
 * The playlist sits in a static field, so a LOAD or setPlaylist has to come before EXPAND or SAVE,
 * which otherwise end in an error. Each step records its status in a volatile field and in a
 * private preferences file, which static helpers read from any context. Results go out as
 * broadcasts, and CANCEL is handled in onStartCommand ahead of the queue.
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
 * Manages loading, saving, and expanding playlists in the background.
 * The current state is kept in shared preferences and results are sent as broadcasts.
 */
public class Audio40966_PlaylistManager extends IntentService {

    /**
     * Storage task for the current read or write, replaced on each load and save. It is kept in a
     * field so onStartCommand and onDestroy, which run on the main thread, can mark it cancelled
     * while the worker thread is using it.
     */
    private volatile PlaylistStorage fileStore;
    /**
     * Builder from the most recent expansion. It is held so a CANCEL can stop it mid-build, and
     * its cancelled state also makes a later LOAD in the same instance end as CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and not cleared again, so every LOAD or EXPAND this instance
     * handles afterwards ends as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * In-memory copy of the status last written by setStatus. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it, so the status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Playlist shared by all instances and callers. LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE take their input from it.
     */
    private static Playlist playlist;

    public Audio40966_PlaylistManager() {
        super("Audio40966_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Reads the file through a new PlaylistStorage and returns the playlist only when it is fresh.
     * Otherwise it returns null and leaves the reason in the status: STALE, NOT_FOUND or
     * ERROR_LOADING. A read that ends cancelled changes no status and returns null, and the caller
     * then reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String PLAYLIST_FILENAME, long MAX_PLAYLIST_AGE_MILLISECS) {
        Playlist playlist = null;
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // The clock is read before the file, so time spent reading does not count toward
                // the file's age.
                long currentTimeMillis = System.currentTimeMillis();
                fileStore.read(this, PLAYLIST_FILENAME);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long fileTimeMillis = (currentTimeMillis - fileStore.timestamp);
                    // A non-positive maximum age turns the age check off. A timestamp in the
                    // future gives a negative age, which also counts as stale. Example: with the
                    // 86400000 default and a file written two days ago, the age is 172800000,
                    // which is over the limit, so the status is STALE and null is returned.
                    if (MAX_PLAYLIST_AGE_MILLISECS > 0
                            && ( fileTimeMillis < 0 || fileTimeMillis > MAX_PLAYLIST_AGE_MILLISECS)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // This is the only branch that produces a non-null result.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status, separate from the ERROR_LOADING
                // used for other I/O failures.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Reads the status from the private preferences file rather than the instance field, so any
     * component with a context can query it. Returns UNKNOWN when nothing has been stored. valueOf
     * throws IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus statusCode = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            statusCode = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return statusCode;
    }

    /**
     * Installs the playlist that later EXPAND and SAVE intents will work on.
     */
    static void setPlaylist(Playlist playlist) {
        Audio40966_PlaylistManager.playlist = playlist;
    }

    /**
     * Writes the playlist and then broadcasts PLAYLIST_SAVED with the filename. On failure it sets
     * ERROR_SAVING and broadcasts an error. A null playlist, or a null or empty filename, fails
     * before any storage object is created.
     */
    private void savePlaylist(Playlist playlist, String PLAYLIST_FILENAME) {
        if (playlist == null || PLAYLIST_FILENAME == null || "".equals(PLAYLIST_FILENAME)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(PLAYLIST_FILENAME, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // The new storage replaces the field, so onDestroy sees this write. onDestroy leaves the
        // task alone while the status is SAVING.
        fileStore = new PlaylistStorage(playlist);
        if (fileStore == null) return;

        try {
            fileStore.write(this, PLAYLIST_FILENAME);
            // SAVED is stored before the broadcast, so a receiver that calls getStatus sees the
            // final state.
            setStatus(PlaylistStatus.SAVED);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            sendBroadcast(broadcastIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(PLAYLIST_FILENAME, null);
        }
    }

    /**
     * Updates the field and the preferences entry together. commit writes synchronously, so
     * getStatus returns the new value by the time this method returns.
     */
    private void setStatus(PlaylistStatus statusCode) {
        status = statusCode;
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast carrying the current status name. The filename and playlist id are
     * added only when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError (String PLAYLIST_FILENAME, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS",
                status.name());
        if (PLAYLIST_FILENAME != null)
            broadcastIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
        if (playlistId != null)
            broadcastIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        sendBroadcast(broadcastIntent);
    }


    /**
     * These checks read the persisted status, so they report whichever step setStatus last
     * recorded.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus statusCode = getStatus(context);
        return (statusCode == PlaylistStatus.LOADING || statusCode == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus statusCode = getStatus(context);
        return (statusCode == PlaylistStatus.SAVING || statusCode == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A storage task that is pending or running is marked cancelled unless the status is SAVING,
     * which leaves a write running. An expander that is pending or running is cancelled in every
     * case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && fileStore != null
                && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order. A null intent or an
     * unknown action does nothing and leaves the status unchanged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true for the whole
                // load, including the path where the filename is missing.
                setStatus(PlaylistStatus.LOADING);
                final String PLAYLIST_FILENAME = intent.getStringExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                // Defaults to one day.
                final long MAX_PLAYLIST_AGE_MILLISECS = intent.getLongExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (PLAYLIST_FILENAME == null || "".equals(PLAYLIST_FILENAME)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(PLAYLIST_FILENAME, null);
                }
                else {
                    Playlist playlist = loadPlaylist(PLAYLIST_FILENAME, MAX_PLAYLIST_AGE_MILLISECS);
                    // Cancellation takes priority over a result. A cancel flag from this load, or
                    // from an earlier expansion in this instance, gives CANCELLED_LOADING even if
                    // a playlist was read.
                    if (cancelRequested
                            || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(PLAYLIST_FILENAME, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist replaces the shared one before the broadcast, so
                            // receivers can fetch it with getPlaylist.
                            Audio40966_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                                    PLAYLIST_FILENAME);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Reached when the file was stale, missing, unreadable or cancelled during
                        // the read. The status extra tells which.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                                PLAYLIST_FILENAME);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the shared playlist, so a LOAD or setPlaylist must already
                // have run.
                Playlist unexpandedPlaylist = Audio40966_PlaylistManager.playlist;
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    // The id is captured before expansion, so error broadcasts name the playlist
                    // that was being expanded.
                    String PLAYLIST_ID = unexpandedPlaylist.getId();


                    // A missing resource extra gives id 0, which is passed unchanged to
                    // getStringArray.
                    final int FILES_RESOURCE_ID = intent
                            .getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int TITLES_RESOURCE_ID = intent
                            .getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int DESCRIPTIONS_RESOURCE_ID = intent
                            .getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int TRACK_TYPE_RESOURCE_ID = intent
                            .getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String PLAYLIST_FILENAME = intent
                            .getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                    // Only an empty filename turns saving off here. A null filename passes this
                    // test, so with the flag set the later save ends as ERROR_SAVING.
                    boolean SAVE_AFTER_EXPANDING = ! "".equals(PLAYLIST_FILENAME)
                            && intent.getBooleanExtra(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

                    Playlist playlist = null;

                    // A CANCEL received earlier stops this intent before any resources are read.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    }
                    else if (unexpandedPlaylist != null) {
                        playlist = expandPlaylist(unexpandedPlaylist,
                                FILES_RESOURCE_ID, TITLES_RESOURCE_ID,
                                DESCRIPTIONS_RESOURCE_ID, TRACK_TYPE_RESOURCE_ID);
                    }

                    // Checked after the build returns, because a CANCEL can arrive while expansion
                    // is running on this thread.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    }
                    else if (playlist != null) {
                        // EXPANDED is stored first. When a save follows, the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one, so a later SAVE
                            // writes the expanded form.
                            Audio40966_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (SAVE_AFTER_EXPANDING) {
                            savePlaylist(playlist, PLAYLIST_FILENAME);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, PLAYLIST_ID);
                    }
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Writes whatever playlist is currently shared. If none is set, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String PLAYLIST_FILENAME = intent
                        .getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                Playlist playlist = Audio40966_PlaylistManager.playlist;
                savePlaylist(playlist, PLAYLIST_FILENAME);
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                /* Cancelling is handled in onStartCommand. */
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can act
     * while an earlier intent is still being handled. It sets the flag, cancels any storage or
     * expander task and calls stopSelf. The CANCEL intent is still passed on to the queue, where
     * it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId); /* Queues the intent for onHandleIntent. */
    }

    /**
     * Builds the expanded playlist with a new PlaylistExpander, stored in the field before
     * building so a CANCEL can reach it. The result copies the input's description, language,
     * version and tracks, then adds tracks built from the four string arrays. The result stays
     * null when getResources returns null.
     */
    private Playlist expandPlaylist (Playlist unexpandedPlaylist, final int FILES_RESOURCE_ID,
                                     final int TITLES_RESOURCE_ID, final int
                                             DESCRIPTIONS_RESOURCE_ID,
                                     final int TRACK_TYPE_RESOURCE_ID) {
        Playlist expandedPlaylist = null;

        Resources resources = getResources();
        if (resources != null) {
            expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
            if (expander != null) {
                String[] fileUrls = resources.getStringArray(FILES_RESOURCE_ID);
                String[] titles = resources.getStringArray(TITLES_RESOURCE_ID);
                String[] descriptions = resources.getStringArray(DESCRIPTIONS_RESOURCE_ID);
                String[] trackTypes = resources.getStringArray(TRACK_TYPE_RESOURCE_ID);

                expandedPlaylist = expander
                        .setDescription(unexpandedPlaylist.getDescription())
                        .setLanguage(unexpandedPlaylist.getLanguage())
                        .setVersion(unexpandedPlaylist.getVersion())
                        .setTracks(unexpandedPlaylist.getTracks())
                        .addTracks(fileUrls, titles, descriptions, trackTypes)
                        .build();
            }
        }
        return expandedPlaylist;
    }
}
