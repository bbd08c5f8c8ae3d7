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

public class Audio40991_PlaylistManager extends IntentService {

    // Manager
    private volatile PlaylistStorage storage;
    /**
     * Volatile because onStartCommand and onDestroy on the main thread touch these while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last value given to setStatus; broadcasts read it, so set the status before
     * broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL request in onStartCommand; nothing shown here sets it back to false.
     */
    private volatile boolean cancelled;
    // Data
    private static Playlist currentPlaylist;

    /**
     * Constructor
     */
    public Audio40991_PlaylistManager() {
        // Names the single worker thread that handles the queued intents in order.
        super("Audio40991_PlaylistManager");
    }


    // =============================================================================================
    // Getters / setters
    // =============================================================================================

    /**
     * Returns the playlist that's currently saved in the Playlist Manager's memory.
     * Returns null if no playlist has been loaded yet.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so it is shared by every instance of this class; only a successful LOAD or
        // EXPAND replaces it.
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

        // Remains null unless the file loads, is fresh and was not cancelled.
        Playlist playlist = null;

        // Stored in the field so a cancel from the main thread can set its state.
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Load playlist
                long currentTime = System.currentTimeMillis();
                // currentTime is read before load, so reading time does not count toward the
                // file's age.
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Check how old playlist file is
                    long timediff = currentTime - storage.timestamp;
                    // maxAge ≤ 0 skips the age limit. A save time in the future (negative diff) is
                    // treated as stale.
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
                // NOT_FOUND is kept apart from ERROR_LOADING so receivers can tell a missing file
                // from a read failure.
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

        // The result when the status has never been persisted.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preference name and key must match setStatus; the status is read here from other
        // components without the service instance.
        SharedPreferences sp = context.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // A stored string that is not a PlaylistStatus name makes valueOf throw
            // IllegalArgumentException.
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

        // Rejects a missing playlist or a null or empty filename with ERROR_SAVING and no file
        // write.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Also reached from EXPAND with save-after-expanding, after EXPANDED has been set.
        setStatus(PlaylistStatus.SAVING);

        // Save playlist
        storage = new PlaylistStorage(playlist);
        if (storage != null) {

            try {
                // Only a save that returns normally reaches SAVED and the PLAYLIST_SAVED
                // broadcast.
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast that the playlist was saved
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
        // commit is synchronous, so a getStatus call after this sees the new value; the field is
        // set first for in-process broadcasts.
        this.status = status;

        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager", Context.MODE_PRIVATE);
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
        intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so the error state must be set before this call.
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
        // Based on the persisted status, so it can be called from any component with a context.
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
        // Lets IntentService start its worker thread.
        super.onCreate();

    }

    /**
     * A store in the SAVING state is left running so a save already under way is not cut short.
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

        // Cancellations come first; the base class then stops the worker looper.
        super.onDestroy();
    }

    /**
     * Handles intents one at a time on the worker thread. CANCEL is acted on in onStartCommand
     * instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // Load playlist
        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.action.LOAD".equals(action)) {

            // Set status loading
            setStatus(PlaylistStatus.LOADING);

            // Get filename and maximum age of saved file in milliseconds
            final String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
            // Default one day: 24 × 60 × 60 × 1000 = 86400000 ms. A value of zero or less disables
            // the age check.
            long maxAge = intent.getLongExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (filename == null || "".equals(filename)) {
                // Set status error loading
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Try to load playlist with filename
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after loadPlaylist returns, since a cancel can arrive from the main thread
            // during loading.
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
                        intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers read the new playlist through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intentBroadcast);
                    }
                }
                else {
                    // Broadcast that the playlist was not loaded
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status says why loading gave no playlist, for example STALE or
                    // NOT_FOUND.
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentBroadcast);
                }
            }
        }

        // Expand playlist
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.action.EXPAND".equals(action)) {

            // Set status expanding
            setStatus(PlaylistStatus.EXPANDING);

            // Null at the end means ERROR_EXPANDING unless the expander was cancelled.
            Playlist playlist = null;

            // Playlist to be expanded
            Playlist source = currentPlaylist;
            // Without a current playlist there is nothing to expand; the error carries neither a
            // filename nor an ID.
            if (source == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Playlist-ID
            String playlistId = source.getId();

            // Get file/title/types/descriptions resIDs
            final int filesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
            // Ids default to 0, and getStringArray(0) throws Resources.NotFoundException, so all
            // four must be passed.
            final int titlesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesResId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

            // There may be an option to save the playlist after expanding
            boolean saveAfterExpanding = false;
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
            // An empty filename disables saving; a null one does not, and savePlaylist then fails
            // with ERROR_SAVING.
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
                        // Held in the field so that a CANCEL or onDestroy can cancel it while
                        // expand runs.
                        expander = new PlaylistExpander(source.getId(), source.getName());
                        if (expander == null) {
                            playlist = null;
                        }
                        else {
                            String[] files = r.getStringArray(filesResId);
                            String[] titles = r.getStringArray(titlesResId);
                            String[] descriptions = r.getStringArray(descriptionsResId);
                            String[] types = r.getStringArray(trackTypesResId);
                            playlist = expander.setEntries(source.getEntries()).setDescription(source.getDescription()).setTitle(source.getTitle()).setTrackType(source.getTrackType())
                                    .setResources(files, titles, descriptions, types)
                                    .expand();
                        }
                    }
                }
            }
            // Cancellation wins over a non-null result from expand.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    // Broadcast the ID of the expanded playlist
                    Intent intentBroadcast = new Intent();
                    intentBroadcast.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist becomes current before the broadcast and before any
                    // save below.
                    currentPlaylist = playlist;
                    intentBroadcast.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                    sendBroadcast(intentBroadcast);
                }
                if (saveAfterExpanding) {
                    // Saving on the same thread moves the status on from EXPANDED to SAVING, then
                    // to SAVED or ERROR_SAVING.
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }

        // Save playlist
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.action.SAVE".equals(action)) {

            setStatus(PlaylistStatus.SAVING);

            // Whatever playlist is current when this intent is handled is the one saved.
            Playlist playlist = currentPlaylist;

            // Get filename
            String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);
        }

        // Cancel requests are handled in onStartCommand()
        else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.action.CANCEL".equals(action)) {

        }
    }

    /**
     * Called on the main thread as soon as an intent arrives, so a cancel acts immediately rather
     * than after the queued work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel any currently running operation if there was a request to cancel
        if (intent != null && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40991.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Raised before stopSelf so the worker sees it once its current step returns.
            cancelled = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // Also queues CANCEL intents; their onHandleIntent branch is empty.
        return super.onStartCommand(intent, flags, startId);
    }
}
