/*
 * Runs playlist load, expand and save requests one intent at a time on the single background
 * worker of an IntentService, and reports each result through broadcasts. The playlist being
 * worked on lives in a static field. A load or expand publishes it there, and a later expand or
 * save reads it back. Every step writes its status to private shared preferences as well as to a
 * volatile field, so the static query methods can report progress without a service instance. A
 * CANCEL intent is acted on in onStartCommand, before it is queued, so it can mark the current
 * storage and expander tasks cancelled while onHandleIntent is still busy.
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
 * Requests are intents that carry one of the action strings compared in onHandleIntent, plus
 * extras for filename, maximum age, resource array ids and the save flag; results come back as
 * broadcasts in the default category.
 */
public class Audio40994_PlaylistManager extends IntentService {

    /////////////////////////
    // DATA MEMBERS / CONSTANTS

    private volatile boolean cancelled;  // whether user cancelled operation
    private volatile PlaylistExpander expander; // responsible for playlist expansion
    /**
     * Static, so the playlist outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; a successful load or expand replaces it, and SAVE
     * writes whatever it holds.
     */
    private static Playlist currentPlaylist = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // current status of this service
    private volatile PlaylistStorage store;  // responsible for playlist storage


    /////////////////////////
    // METHODS

    public Audio40994_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audio40994_PlaylistManager");
    }

    /**
     * Returns the last playlist published by a load, an expand or setCurrentPlaylist, and null
     * while none of those has set it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Loads the playlist from a file.
    // Returns the loaded playlist if successful, null if failed to load.
    // Sets the playlist state to FRESH (if loaded),
    // STALE (not loaded; too old to be recycled)
    // NOT_FOUND (not loaded; file doesn't exist)
    // ERROR_LOADING (not loaded; an unspecified error occurred)
    private Playlist loadPlaylist(String filename, long maxAge_ms) {
        // Stays null on every path except a fresh file read without error, so callers treat null
        // as not loaded and look at the status for the reason.
        Playlist playlist = null;  // playlist to return
        // A new storage object is made for each load and kept in the field, so onStartCommand and
        // onDestroy can mark it cancelled mid-load and onHandleIntent can ask it afterwards
        // whether it was.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before the load, so the time spent reading the file is not
                // counted in the playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                boolean freshEnough = false;  // whether playlist is fresh enough to be recycled
                // When the store reports cancelled, the status is left at LOADING and null is
                // returned; a failed load sets ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;  // age of the stored playlist in milliseconds
                    // A non-positive maximum age accepts any age; otherwise the age must lie
                    // between zero and the limit inclusive. With the default limit of 86400000 ms,
                    // a playlist stored 3600000 ms ago is fresh and one stored 90000000 ms ago is
                    // stale; a timestamp later than now gives a negative age and is also stale.
                    freshEnough = (maxAge_ms <= 0L || 0L <= age && age <= maxAge_ms);
                    if (freshEnough == false) {
                        // A stale playlist is not read out, so null is returned and the caller
                        // broadcasts PLAYLIST_NOT_LOADED carrying STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Reads the current status of this service from shared preferences.
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // setStatus writes the same preferences file and key, so the value read here is the last
        // status committed by any instance of the service.
        SharedPreferences pref = context.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            // The stored text must be the name of a PlaylistStatus constant, since valueOf throws
            // IllegalArgumentException for any other string.
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // Sets the current playlist.
    static void setCurrentPlaylist(Playlist playlist) {
        // Lets callers install a playlist before sending EXPAND or SAVE, both of which read this
        // field rather than taking a playlist from the intent.
        Audio40994_PlaylistManager.currentPlaylist = playlist;
    }

    // Saves the playlist to storage.
    // Updates the playlist status to SAVING when starting save and to
    // SAVED or ERROR_SAVING when finished.
    // Broadcasts a message when playlist saving completes or there is
    // a saving error.
    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename fails before any storage object is made;
        // the error broadcast still carries an empty filename, because only null is left out.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Create a new storage instance for the playlist
        store = new PlaylistStorage(playlist);
        if (store == null) {
            return;
        }
        try {
            store.save(this, filename);
            // SAVED is set before the broadcast, so a receiver that calls readStatus sees the
            // finished state.
            setStatus(PlaylistStatus.SAVED);
            {
                final Intent intent = new Intent();
                intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    // Sets the state variable and saves it to shared preferences.
    private void setStatus(PlaylistStatus status) {
        // The field copy feeds broadcastError and onDestroy; the preferences copy feeds readStatus
        // and the static helpers, which run without this instance.
        this.status = status;
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously on the calling thread, so the new status is stored
                // before the next step, such as a broadcast, happens.
                editor.commit();
            }
        }
    }

    /**
     * Reports a failure or cancellation using the status field, so callers set the error status
     * first; filename and playlist id are added as extras only when not null.
     */
    private void broadcastError(String filename, String playlist_id) {
        final Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist_id != null) {
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        }
        sendBroadcast(intent);
    }

    // Convenience method for testing whether a playlist is being expanded
    // by checking the status.
    static boolean isExpanding(ContextWrapper context) {
        boolean expanding = false;
        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    // Convenience method for testing whether the service is loading or expanding,
    // by checking the status.
    static boolean isLoading(ContextWrapper context) {
        boolean loading = false;
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so both helpers return true
        // during an expand.
        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) {
            loading = true;
        }
        return loading;
    }

    // Convenience method for testing whether the service is saving or expanding,
    // by checking the status.
    static boolean isSaving(ContextWrapper context) {
        boolean saving = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            saving = true;
        }
        return saving;
    }

    ////////////////////////////////////////////////////////////////////////
    // IntentService

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running storage task is marked cancelled only when the status is not
        // SAVING, so a write under way at destruction is not flagged; a pending or running
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Handles the load, expand and save actions. Each action updates
        // the status and broadcasts its result or an error.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the filename is checked, so readStatus and isLoading
                // report the request from its start.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;  // the loaded playlist
                final String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                final long maxAge_ms = intent.getLongExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAge_ms);
                    // Cancellation is checked before the result, so a CANCEL that arrives during
                    // the load leads to CANCELLED_LOADING and an error broadcast even if a
                    // playlist came back, and the current playlist is left unchanged.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent loadIntent = new Intent();
                                loadIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is published to the static field before the
                                // broadcast, so receivers can fetch it through getCurrentPlaylist.
                                Audio40994_PlaylistManager.currentPlaylist = playlist;
                                loadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadIntent);
                            }
                        } else {
                            final Intent loadIntent = new Intent();
                            loadIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why nothing loaded, using the
                            // status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                            loadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
                            loadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadIntent);
                        }
                    }
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever playlist a load or setCurrentPlaylist left in the
                // static field; with none there, it ends in ERROR_EXPANDING and an error broadcast
                // without an id.
                final Playlist initialPlaylist = Audio40994_PlaylistManager.currentPlaylist;
                Playlist expandedPlaylist = null;
                String initialPlaylist_id = null;
                if (initialPlaylist != null) {
                    initialPlaylist_id = initialPlaylist.getId();
                    // The four ids name string-array resources holding the track files, titles,
                    // descriptions and types that are handed to the expander.
                    final int filesId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off whatever the flag says; a null filename
                    // keeps the flag, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = ("".equals(filename) ?
                            false : intent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A CANCEL received before expansion begins ends the request here with
                    // CANCELLED_EXPANDING, before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist.getId());
                        return;
                    } else if (initialPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Create playlist expander
                            expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);

                                // Expand the playlist
                                expandedPlaylist = expander.setOrder(initialPlaylist.getOrder()).setStartTrack(initialPlaylist.getStartTrack())
                                        .setEndTrack(initialPlaylist.getEndTrack()).setRepeatMode(initialPlaylist.getRepeatMode())
                                        .setTrackResources(files, titles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // After expanding, if a cancel operation was done.
                    if (expander != null && expander.isCancelled()) {
                        // A cancelled expander outranks any result it returned, so a cancel during
                        // expansion leaves the current playlist unchanged.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, initialPlaylist_id);

                        // If user didn't cancel and expansion succeeded.
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent expandIntent = new Intent();
                            expandIntent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so receivers and a following SAVE see it.
                            Audio40994_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandIntent);
                        }
                        // Saving runs after the EXPANDED broadcast on the same worker, so the
                        // status moves on to SAVING and then to SAVED or ERROR_SAVING, with a
                        // broadcast of its own.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, initialPlaylist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the current static playlist; if none has been set, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel operation is handled by onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent joins the worker's queue,
            // so CANCEL reaches the store and expander while another intent is still being
            // handled; the CANCEL intent itself is then queued and does nothing in onHandleIntent.
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40994.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // If a storage task exists
                if (store != null) {
                    // cancel it
                    store.state = TaskState.CANCELLED;
                }
                // If expanding a playlist
                if (expander != null) {
                    // cancel it
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which in turn runs onDestroy.
                stopSelf();
            }
        }
        // The superclass call queues the intent for onHandleIntent and returns the restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
