/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome with a broadcast. Callers start the service with one of the ACTION_ intents
 * plus extras. onHandleIntent dispatches the job: loads and saves go through PlaylistStorage, and
 * expansion builds a PlaylistExpander on top of the current playlist. A successful load or
 * expansion is kept in a static field that outlives the service instance. Each status change is
 * written to a field and to a private SharedPreferences file, so other components can poll it
 * through getStatus and the is... helpers. A CANCEL intent is caught in onStartCommand on the main
 * thread, where it flags the running storage task and expander instead of waiting behind them in
 * the work queue.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40972_PlaylistManager extends IntentService {

    /**
     * Actions this service accepts. LOAD, EXPAND and SAVE are queued and handled in order by
     * onHandleIntent. CANCEL is acted on in onStartCommand before it is queued.
     */
    static final String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent back to callers. Every one carries CATEGORY_DEFAULT. Failures of any
     * kind use BROADCAST_ERROR, with the reason in EXTRA_STATUS.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys lack the Audio40972 segment, so they are the same strings in both playlist
     * managers; only the action, broadcast and preference names differ.
     */
    static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     * broadcastError reads it to fill EXTRA_STATUS, so it must be set before each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the most recent load or save task so onStartCommand and onDestroy can mark it
     * cancelled from the main thread.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared, so every job this instance handles afterwards
     * reports a cancelled outcome.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared by every instance of this class in the process and keeps its value
     * after the service is destroyed; it stays null until a load succeeds or setCurrentPlaylist is
     * called.
     */
    private static Playlist currentPlaylist;


    /**
     * Each manager class uses its own preference file, so the two managers never see each other's
     * status.
     */
    static final String PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40972.PlaylistManager";

    static final String STATUS_KEY = "STATUS";



    public Audio40972_PlaylistManager() {
        // names the worker thread
        super("Audio40972_PlaylistManager");
    }


    /**
     * Returns the playlist left by the last successful load or expansion, or whatever a caller
     * last set; EXPAND and SAVE both start from this value.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist curPlaylist) {
        currentPlaylist = curPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress (status SAVING) is left to finish when the service is destroyed; only
        // a load still running or pending is marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if ((playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }


    // Runs one Playlist Manager operation (load, expand or save) on the worker thread
    // and reports its outcome through a broadcast.
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent == null) {
            return;
        }
        final String action = workIntent.getAction();
        // If new task to load a playlist from disk
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // The default of 86400000 ms is one day (24 × 60 × 60 × 1000); a value of zero or
            // below turns the age check in loadPlaylist off.
            final long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A missing or empty filename fails at once with ERROR_LOADING; broadcastError adds
            // EXTRA_FILENAME only when the name is not null.
            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Cancellation is checked before the result, so a load cancelled midway reports
            // CANCELLED_LOADING through an error broadcast rather than PLAYLIST_NOT_LOADED.
            if (cancelled || (playlistStore != null && (playlistStore.isCancelled())) || (playlistExpander != null && ((playlistExpander.isCancelled()))))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            } else {
                if(playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before the broadcast goes out, so a receiver
                    // that calls getCurrentPlaylist sees the new one.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // If new task to expand the current playlist
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion needs a playlist already loaded or set; without one the error broadcast
            // carries neither filename nor playlist id.
            Playlist baseOrExternalPlaylist = getCurrentPlaylist();
            if (baseOrExternalPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String basePlaylistId = baseOrExternalPlaylist.getId();
            // Each resource id defaults to 0, which is never a valid resource, so getStringArray
            // below throws Resources.NotFoundException unless the caller supplies all four ids.
            final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test; if saving is requested, savePlaylist then rejects
            // the null name and reports ERROR_SAVING.
            boolean saveAfterExpanding = (!"".equals(filename)) && (workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                //error code is different when we are cancelling expansion vs just baseplaylist loading
                broadcastError(null, baseOrExternalPlaylist.getId());
                return;
            } else if (baseOrExternalPlaylist != null) {
                final Resources res = getResources();
                if (res != null) {
                    // The expander is stored in the field before the build starts, so a CANCEL
                    // arriving during the build can reach it through onStartCommand.
                    playlistExpander = new PlaylistExpander(baseOrExternalPlaylist.getId(), baseOrExternalPlaylist.getName());
                    if (playlistExpander != null) {
                        final String files[] = res.getStringArray(filesResId);
                        final String titles[] = res.getStringArray(titlesResId);
                        final String descriptions[] = res.getStringArray(descriptionsResId);
                        final String trackTypes[] = res.getStringArray(trackTypesResId);

                        // Starts from the base playlist's tracks, title, description and category
                        // and adds tracks from the four resource arrays; build may yield null,
                        // which is reported as ERROR_EXPANDING below.
                        expandedPlaylist =
                                playlistExpander.withTracks(baseOrExternalPlaylist.getTracks())
                                        .withTitle(baseOrExternalPlaylist.getTitle())
                                        .withDescription(baseOrExternalPlaylist.getDescription())
                                        .withCategory(baseOrExternalPlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                    }
                }
            }
            // If cancelled by user manually or by application shutting down
            if ((playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylistId);
            } else {
                if(expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                }
                else{
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, basePlaylistId);
                    return;
                }
                if(expandedPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audio40972_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting for the same reason as after a load; the
                    // broadcast carries only the new id, and receivers fetch the playlist itself
                    // from getCurrentPlaylist.
                    setCurrentPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                    sendBroadcast(broadcastIntent);
                }

                // An optional second stage: status moves on from EXPANDED to SAVING and then SAVED
                // or ERROR_SAVING, and a second broadcast follows the PLAYLIST_EXPANDED one.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // If new task to save the current playlist to disk
            setStatus(PlaylistStatus.SAVING);
            // If no playlist is current, savePlaylist reports ERROR_SAVING with the requested
            // filename.
            savePlaylist(getCurrentPlaylist(), workIntent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }


    /**
     * Reads the file through a new PlaylistStorage and returns a playlist only when the load
     * neither failed nor was cancelled and the data is fresh enough. In every other case it
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // The clock is read before loading, so the time the load takes is not counted in
                // the data's age.
                long startTimeMillisecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!(playlistStore.isCancelled()) && !(playlistStore.hasFailed())) {
                    // With a start time of 1,000,000 and a stored timestamp of 900,000, the age is
                    // 100,000 ms, well under the one-day default, so the playlist is built and
                    // marked FRESH. A timestamp later than the start gives a negative age, which
                    // counts as STALE unless the limit is zero or below.
                    long dataAge = startTimeMillisecs - playlistStore.timestamp;
                    if (maxAgeMilliseconds <= 0 || (dataAge >= 0 && dataAge <= maxAgeMilliseconds)) {
                        loadedPlaylist = playlistStore.buildPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ignore) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }


    /**
     * Reads the persisted status, so it reflects the last value any instance wrote, even one from
     * an earlier run. valueOf only works because setStatus always stores an enum name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences statusStore = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if ((statusStore != null) && (statusStore.contains(STATUS_KEY))) {
            currentStatus = PlaylistStatus.valueOf(statusStore.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return currentStatus;
    }


    /**
     * Any null or empty input, or an IOException from the store, falls through to ERROR_SAVING and
     * an error broadcast; success returns early after PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The store is kept in the field so a CANCEL can mark it while saving; onDestroy
            // deliberately skips it while status is SAVING.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preference file together. commit writes synchronously, so the new
     * value is on disk before any broadcast that follows is sent.
     */
    private void setStatus(PlaylistStatus newStatus) {
        SharedPreferences.Editor statusStoreEditor = null;
        status = newStatus;
        final SharedPreferences statusStore = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (statusStore != null) {
            statusStoreEditor = statusStore.edit();
            if (statusStoreEditor != null) {
                statusStoreEditor.putString(STATUS_KEY, newStatus.name());
                statusStoreEditor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name and adds only the identifiers that are
     * not null, so receivers must treat both extras as optional.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers compare against the persisted status, so they answer for the last job written,
     * not for whether the service is actually running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Runs on the main thread before the intent joins the work queue, which lets a cancel
     * interrupt the job in progress instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // If in the middle of loading or saving
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            // If in the middle of expanding playlist
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf ends the service once the current job returns, which in turn runs
            // onDestroy.
            stopSelf();
        }
        // The CANCEL intent is still queued by the superclass and reaches onHandleIntent, whose
        // CANCEL branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
