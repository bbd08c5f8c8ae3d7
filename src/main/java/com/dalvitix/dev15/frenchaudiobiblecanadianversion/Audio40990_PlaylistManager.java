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
 * Playlist Manager helper that loads/saves playlists and keeps track of the currently loaded
 * playlist and status.
 *
 * 1) Retrieve playlist status:
 *
 * The manager keeps track of the latest important playlist status information. Calling is*()
 * methods hides the complexity of retrieving and interpreting the status.
 *
 * 2) Load / save playlist:
 *
 * - The playlist file is loaded only if it is not older than a certain timespan.
 *
 * 3) Expand playlist:
 *
 * Expands a playlist with file names, titles, descriptions and track types taken from string array
 * resources. Expansion runs on the background thread of this IntentService.
 */

public class Audio40990_PlaylistManager extends IntentService {

    // Manager
    private volatile PlaylistStorage storage;
    /**
     * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the value last written by setStatus; broadcastError and the not-loaded broadcast
     * read it, so set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL request in onStartCommand and checked by the LOAD and EXPAND branches;
     * nothing shown here resets it to false.
     */
    private volatile boolean cancelled;
    // Data
    private static Playlist currentPlaylist;

    /**
     * Constructor
     */
    public Audio40990_PlaylistManager() {
        // The name labels the worker thread on which every onHandleIntent call runs, one intent at
        // a time.
        super("Audio40990_PlaylistManager");
    }


    // =============================================================================================
    // Getters / setters
    // =============================================================================================

    /**
     * Returns the playlist that's currently saved in the Playlist Manager's memory.
     * Returns null if no playlist has been loaded yet.
     */
    static Playlist getCurrentPlaylist() {
        // Static and shared by all instances; LOAD and EXPAND replace it only on success, so a
        // failed action leaves the previous playlist in place.
        return currentPlaylist;
    }


    // =============================================================================================
    // Default methods
    // =============================================================================================

    /**
     * Loads an already saved playlist.
     * @param filename Name of playlist file to load (name of playlist)
     * @param millisecs Maximum number of milliseconds since last file save time
     * @return Loaded playlist, null if no such playlist has been loaded
     */
    private Playlist loadPlaylist(String filename, long millisecs) {

        // Stays null for a stale, missing, cancelled, failed or unreadable file; the caller
        // broadcasts PLAYLIST_NOT_LOADED in those cases.
        Playlist playlist = null;

        // A fresh storage per load; the field is assigned so that a CANCEL arriving on the main
        // thread can mark this load cancelled.
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Load playlist
                long currentTime = System.currentTimeMillis();
                // The time is taken before load so the file's age is measured from the start of
                // the request, not from the end of reading.
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Check how old playlist file is
                    long timediff = currentTime - storage.timestamp;
                    // A maximum age of zero or less turns off the age check. A negative timediff
                    // (saved time later than now) also counts as stale.
                    if (millisecs > 0 && (timediff < 0 || timediff > millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND, separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Loads and returns the playlist status of the last scheduled playlist action.
     * @param context Calling context
     * @return PlaylistStatus of last scheduled playlist action
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        // Returned when the preference has never been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This file name and the "STATUS" key must match setStatus, because other components read
        // the status through these static helpers rather than from the service instance.
        SharedPreferences sp = context.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
            // constant, so only names written by setStatus should be stored under this key.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Sets currentPlaylist
     * @param playlist Playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves passed playlist.
     * @param playlist Playlist to save
     * @param filename Filename of saved file
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null or empty filename, or no playlist, becomes ERROR_SAVING before any storage is
        // created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again here because EXPAND can call this method directly after it sets EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        // Save playlist
        storage = new PlaylistStorage(playlist);
        if (storage != null) {

            try {
                // SAVED and the PLAYLIST_SAVED broadcast come only after save returns without an
                // IOException.
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast that the playlist was saved
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intentBroadcast);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the playlist manager status and saves it in shared preferences.
     * @param status PlaylistManager status
     */
    private void setStatus(PlaylistStatus status) {
        // The field updates first so broadcasts in this process see the new value. commit writes
        // to disk synchronously, so getStatus from another component sees the status as soon as
        // this returns.
        this.status = status;

        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * Sends an error broadcast carrying the current status.
     * @param filename Filename of the playlist, may be null
     * @param playlistId Playlist-ID, may be null
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status field, so callers must call setStatus with the error state
        // before calling this.
        intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intentBroadcast);
    }

    /**
     * Loads and returns boolean value indicating whether the PlaylistManager is currently expanding
     * a playlist.
     * @param context Calling context
     * @return True if manager is expanding, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not the instance field, so it works without a reference to
        // the running service.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads and returns boolean value indicating whether the PlaylistManager is currently loading or
     * expanding a playlist.
     * @param context Calling context
     * @return True if manager is loading or expanding, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Loads and returns boolean value indicating whether the PlaylistManager is currently saving or
     * expanding a playlist.
     * @param context Calling context
     * @return True if manager is saving or expanding, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    // =============================================================================================
    // Life cycle
    // =============================================================================================

    @Override
    public void onCreate() {
        // Required by IntentService to start its worker thread.
        super.onCreate();

    }

    /**
     * Runs on the main thread. A store that is SAVING is not marked cancelled, so a save already
     * in progress is left to finish.
     */
    @Override
    public void onDestroy() {

        // Set storage cancelled if it's currently running
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        // Set expander cancelled if it's currently running
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Call this after the cancellations: IntentService stops its worker looper here.
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent after another. Cancels do not queue behind work
     * because onStartCommand handles them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // Load playlist
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.action.LOAD".equals(action)) {

            // Set status loading
            setStatus(PlaylistStatus.LOADING);

            // Get filename and maximum age of saved file in milliseconds
            final String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
            // The default is 86400000 ms (24 × 60 × 60 × 1000), one day. Pass 0 or less to accept
            // a file of any age.
            long maxAge = intent.getLongExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (filename == null || "".equals(filename)) {
                // Set status error loading
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Try to load playlist with filename
            Playlist playlist = loadPlaylist(filename, maxAge);
            // The cancellation is checked after loading because a CANCEL can arrive on the main
            // thread while load runs.
            if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                // Set status cancelled loading
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
            else {
                if (playlist != null) {
                    if (playlist != null) {
                        // Broadcast that the playlist was loaded
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before sending so that receivers calling getCurrentPlaylist see
                        // the new playlist.
                        currentPlaylist = playlist;
                        intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentBroadcast);
                    }
                }
                else {
                    // Broadcast that the playlist was not loaded
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells receivers why nothing was loaded: STALE, NOT_FOUND, ERROR_LOADING or
                    // FRESH with a null playlist.
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentBroadcast);
                }
            }
        }

        // Expand playlist
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.action.EXPAND".equals(action)) {

            // Set status expanding
            setStatus(PlaylistStatus.EXPANDING);

            // Stays null on every failure path below, which leads to ERROR_EXPANDING.
            Playlist playlist = null;

            // Playlist to be expanded
            Playlist source = currentPlaylist;

            // Expansion needs a playlist already set by LOAD or setCurrentPlaylist.
            if (source == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Playlist-ID
            String playlistId = source.getId();

            // Get file/title/types/descriptions resIDs
            final int filesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
            // A missing id extra stays 0; getStringArray(0) throws Resources.NotFoundException, so
            // callers must supply all four ids.
            final int titlesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            // There may be an option to save the playlist after expanding
            boolean saveAfterExpanding = false;
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
            // A null filename passes this check; if saving is requested, savePlaylist then reports
            // ERROR_SAVING.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }

            // Expand playlist
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, source.getId());
                return;
            }
            else {
                if (source == null) {
                    playlist = null;
                }
                else {
                    Resources r = getResources();
                    if (r == null) {
                        playlist = null;
                    }
                    else {
                        // Assigned to the field before expand so that onStartCommand or onDestroy
                        // can cancel it mid-run.
                        expander = new PlaylistExpander(source.getId(), source.getName());
                        if (expander == null) {
                            playlist = null;
                        }
                        else {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] types = r.getStringArray(trackTypesResId);
                            playlist = expander
                                    .setEntries(source.getEntries())
                                    .setDescription(source.getDescription())
                                    .setTitle(source.getTitle())
                                    .setTrackType(source.getTrackType())
                                    .setResources(files, titles, descriptions, types)
                                    .expand();
                        }
                    }
                }

            }
            // A cancel during expand takes priority over any result that expand returned.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    // Broadcast the ID of the expanded playlist
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaces the shared playlist with the expanded one before the broadcast, so
                    // a later SAVE writes the expanded version.
                    currentPlaylist = playlist;
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    sendBroadcast(intentBroadcast);
                }
                if (saveAfterExpanding) {
                    // Runs on the same worker thread, so the status moves EXPANDED, then SAVING,
                    // then SAVED or ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }

        // Save playlist
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.action.SAVE".equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist is current when this intent reaches the front of the queue.
            Playlist playlist = currentPlaylist;

            // Get filename
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);
        }

        // Cancel requests are handled in onStartCommand()
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.action.CANCEL".equals(action)) {

        }
    }

    /**
     * Runs on the main thread right away, unlike onHandleIntent, so a CANCEL reaches running work
     * without waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel any currently running operation if there was a request to cancel
        if (intent != null && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40990.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Set before stopSelf so a LOAD or EXPAND still running sees it when its current step
            // returns.
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // Every intent, including CANCEL, is still queued; the CANCEL branch in onHandleIntent
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
