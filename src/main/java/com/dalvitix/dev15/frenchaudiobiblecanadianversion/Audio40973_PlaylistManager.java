/*
 * Runs playlist load, expand and save jobs in turn on an IntentService worker thread and tells
 * callers how each ended through broadcasts. It is built the same way as
 * Audio40972_PlaylistManager but uses its own action, broadcast and preference names, while the
 * EXTRA_ keys are shared. Its static current playlist and status file are separate from the other
 * manager's. Data flows from an intent through onHandleIntent into PlaylistStorage or
 * PlaylistExpander, then into currentPlaylist and a broadcast. Status goes both to a field and to
 * SharedPreferences at each step, and a CANCEL intent is intercepted in onStartCommand to flag the
 * active task.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40973_PlaylistManager extends IntentService {

    /**
     * LOAD, EXPAND and SAVE are processed one after another by onHandleIntent; CANCEL takes effect
     * in onStartCommand as soon as it is delivered.
     */
    static final String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.CANCEL";

    /**
     * Every reply broadcast has CATEGORY_DEFAULT set; all failure kinds share BROADCAST_ERROR and
     * are told apart by EXTRA_STATUS.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.ERROR";

    /**
     * Identical strings to the other manager's extra keys, because they carry no Audio40973
     * segment.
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
     * volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * EXTRA_STATUS in every error broadcast is taken from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Keeps the active load or save task reachable from onStartCommand and onDestroy so they can
     * set its state to CANCELLED.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Once set by CANCEL it is never reset, so later jobs in the same instance come out cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static and not tied to an instance: it survives service restarts within the process and is
     * null until a load succeeds or a caller sets it.
     */
    private static Playlist currentPlaylist;


    /**
     * A distinct file from the other manager, so status reads here never see the other manager's
     * jobs.
     */
    static final String PLAYLIST_MANAGER_SHARED_PREFERENCES_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager";

    static final String STATUS_KEY = "STATUS";



    public Audio40973_PlaylistManager() {
        // names the worker thread
        super("Audio40973_PlaylistManager");
    }


    /**
     * The playlist from the most recent successful load or expansion, or one set directly; EXPAND
     * builds on it and SAVE writes it.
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
        // Destruction does not interrupt a save in progress (status SAVING); only an unfinished
        // load task is marked cancelled.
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
            // One day in milliseconds (24 × 60 × 60 × 1000) is the default limit; passing zero or
            // less disables the freshness test.
            final long maxAgeMillisecs = workIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty name ends the job with ERROR_LOADING, and the filename extra is left
            // out when it is null.
            if ((filename == null) || ("".equals(filename))) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            // Checked before the null test so that a cancelled load is reported as
            // CANCELLED_LOADING through the error broadcast, not as PLAYLIST_NOT_LOADED.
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
                    // Set before sending so receivers reading getCurrentPlaylist on
                    // PLAYLIST_LOADED get the playlist that was just loaded.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // If new task to expand the current playlist
            setStatus(PlaylistStatus.EXPANDING);
            // Without a current playlist there is nothing to expand, and the error broadcast
            // carries no filename or id.
            Playlist baseOrExternalPlaylist = getCurrentPlaylist();
            if (baseOrExternalPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String basePlaylistId = baseOrExternalPlaylist.getId();
            // Missing ids fall back to 0, not a real resource, so getStringArray throws
            // Resources.NotFoundException unless all four ids are passed.
            final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // The test lets a null filename through; savePlaylist then rejects it and reports
            // ERROR_SAVING.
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
                    // Assigned to the field before building so that onStartCommand can call cancel
                    // on it while the build runs.
                    playlistExpander = new PlaylistExpander(baseOrExternalPlaylist.getId(), baseOrExternalPlaylist.getName());
                    if (playlistExpander != null) {
                        final String files[] = res.getStringArray(filesResId);
                        final String titles[] = res.getStringArray(titlesResId);
                        final String descriptions[] = res.getStringArray(descriptionsResId);
                        final String trackTypes[] = res.getStringArray(trackTypesResId);

                        // Copies the base playlist's tracks, title, description and category into
                        // the expander and adds the tracks from the four resource arrays; a null
                        // result becomes ERROR_EXPANDING.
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
                    broadcastIntent.setAction(Audio40973_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is updated before the broadcast, which carries only the
                    // new id; receivers fetch the playlist itself through getCurrentPlaylist.
                    setCurrentPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                    sendBroadcast(broadcastIntent);
                }

                // Saving after expansion moves status from EXPANDED to SAVING and then SAVED or
                // ERROR_SAVING, with a second broadcast after PLAYLIST_EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }
        } else if (ACTION_SAVE.equals(action)) {
            // If new task to save the current playlist to disk
            setStatus(PlaylistStatus.SAVING);
            // A null current playlist makes savePlaylist report ERROR_SAVING for the given
            // filename.
            savePlaylist(getCurrentPlaylist(), workIntent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }


    /**
     * Loads the named file with a new PlaylistStorage and builds a playlist only when the load
     * succeeded, was not cancelled and is within the age limit. Otherwise it returns null and
     * leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist loadedPlaylist = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before the load so that load time does not add to the measured age.
                long startTimeMillisecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!(playlistStore.isCancelled()) && !(playlistStore.hasFailed())) {
                    // Example: start 5,000,000 and stored timestamp 4,000,000 give an age of
                    // 1,000,000 ms, within one day, so the result is FRESH. A stored timestamp
                    // after the start gives a negative age and yields STALE unless the limit is
                    // zero or below.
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
     * Returns the last status persisted by any instance, including one from an earlier run;
     * valueOf relies on setStatus only ever storing enum names.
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
     * Returns early after PLAYLIST_SAVED on success; a null playlist, a null or empty filename or
     * an IOException all end in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so that CANCEL can mark the save; onDestroy leaves it alone while
            // status is SAVING.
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
     * Keeps the field and the preference file in step; commit is synchronous, so the stored value
     * is current before any broadcast that follows.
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
     * Builds the BROADCAST_ERROR intent from the current status; filename and playlist id are
     * added only when not null, so receivers must not rely on either.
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
     * Based on the persisted value, so these report the last recorded job state rather than
     * whether a job is running now.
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
     * Runs on the main thread before queueing, so a cancel can reach the running job instead of
     * waiting for it to finish.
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
            // Stops the service after the current onHandleIntent call returns, which leads to
            // onDestroy.
            stopSelf();
        }
        // The superclass still queues CANCEL, and onHandleIntent ignores it when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }
}
