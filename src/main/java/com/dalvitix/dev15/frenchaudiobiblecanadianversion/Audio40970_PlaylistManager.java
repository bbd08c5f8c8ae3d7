/*
 * Runs playlist loading, expanding and saving as queued background jobs, each started by an Intent
 * action and reported back through broadcasts. LOAD reads a stored playlist file and keeps it only
 * if it is recent enough. EXPAND builds a larger playlist from the current one plus track data
 * held in string-array resources. SAVE writes the current playlist to a file. The resulting
 * playlist lives in a static field shared across the process, and each step's status is persisted
 * to private preferences so other components can poll it through the static helpers; CANCEL is
 * handled at once in onStartCommand by flagging whichever job is running.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40970_PlaylistManager extends IntentService {
    // Actions
    private static final String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager.broadcast.PLAYLIST_SAVED";


    // Extras
    private static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    /**
     * Extra keys carry no per-service segment, unlike the action, broadcast and preference names
     * above, so these keys are identical to those of Audio40971_PlaylistManager while the
     * broadcasts a client must listen for differ.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preferences
    private static final String PREFS_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40970.PlaylistManager";
    /**
     * Key under which setStatus stores the status enum's name and readStatus reads it back.
     */
    private static final String PREF_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Shared by every instance in the process and outlives the service. LOAD and EXPAND replace it
     * before broadcasting, so a receiver calling getCurrentPlaylist already sees the new playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile; it starts false in each new service instance and nothing in
     * this class clears it.
     */
    private volatile boolean cancelled;
    /**
     * The current storage and expander jobs are kept in fields so a CANCEL arriving on the main
     * thread, or onDestroy, can flag them while the worker is inside them. Each new load or save
     * replaces storage.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status set; broadcastError reads it for EXTRA_STATUS and
     * onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio40970_PlaylistManager() {
        super("Audio40970_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier job is still running on the worker thread. The intent is still passed to super,
     * which queues it, and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns the status persisted by setStatus, or UNKNOWN when none has been stored yet. A
     * stored string that names no PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if(sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Each of these three helpers reads the status once and compares it, so callers can ask about
     * a running job without a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously, so a
     * readStatus call made right afterwards sees the new value. Every call site runs on the worker
     * thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, ContextWrapper.MODE_PRIVATE);
        if(sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if(editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Any pending or running expander is flagged. A storage job is flagged only when the status is
     * not SAVING, so a write in progress is left to finish even after a CANCEL has called
     * stopSelf.
     */
    @Override
    public void onDestroy() {
        // Cancel unfinished work, unless a save is in progress.
        if(!(status == PlaylistStatus.SAVING) && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // Load requested playlist from storage.
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        // A new PlaylistStorage is created for each load and published to the field before the
        // read, so a CANCEL can flag this particular read. The result is non-null only on FRESH;
        // every other outcome returns null and records why in the status.
        Playlist newPlaylist = null;

        storage = new PlaylistStorage();
        if(storage != null) {
            try {
                long beforeRead = System.currentTimeMillis();
                storage.readFile(this, filename);
                // A cancelled read returns null and leaves the status at LOADING. A failed read
                // returns null and sets ERROR_LOADING.
                if(storage.isCancelled()) {
                } else if(storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long afterRead = storage.timestamp;
                    long fileAge = beforeRead - afterRead;
                    // Example with the one-day default of 86400000: a timestamp 2 hours before
                    // beforeRead gives fileAge 7200000, so FRESH; 25 hours before gives 90000000,
                    // so STALE. A timestamp later than beforeRead makes fileAge negative, which
                    // also counts as STALE. A maxAgeMilliSecs of 0 or less skips the age test
                    // entirely.
                    if((maxAgeMilliSecs <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeMilliSecs))) {
                        newPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as an error; this catch must
                // stay ahead of the IOException one because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * A null playlist, null filename or empty filename never reaches storage and ends in
     * ERROR_SAVING with an error broadcast. Otherwise SAVING is stored before storage is assigned,
     * so onDestroy will not cancel this write, and success moves the status to SAVED and
     * broadcasts the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            try {
                if (storage == null) {
                } else {
                    storage.writeFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Notify clients that the playlist file has been
                    // written, providing the filename so it can be read.
                    final Intent notifyMsg = new Intent();
                    notifyMsg.setAction(BROADCAST_PLAYLIST_SAVED);
                    notifyMsg.addCategory(Intent.CATEGORY_DEFAULT);
                    notifyMsg.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(notifyMsg);
                }
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so every caller sets the failing status first. The
     * filename and old playlist ID extras are added only when non-null.
     */
    private void broadcastError(String filename, String oldPlaylistId) {
        final Intent notifyMsg = new Intent();
        notifyMsg.setAction(BROADCAST_ERROR);
        notifyMsg.addCategory(Intent.CATEGORY_DEFAULT);
        notifyMsg.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            notifyMsg.putExtra(EXTRA_FILENAME, filename);
        }
        if(oldPlaylistId != null) {
            notifyMsg.putExtra(EXTRA_PLAYLIST_ID, oldPlaylistId);
        }
        sendBroadcast(notifyMsg);
    }

    /**
     * Runs on the worker thread one intent at a time in arrival order, so a LOAD, EXPAND and SAVE
     * sent in that order run in that order, and each sees the currentPlaylist left by the one
     * before.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding
                // reports true as soon as the job starts.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A CANCEL seen at any point during the read outweighs the result: even if a
                    // playlist came back, the job ends with CANCELLED_LOADING, an error broadcast,
                    // and currentPlaylist left unchanged.
                    if(cancelled || ((storage != null) && storage.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if(loadedPlaylist != null) {
                                final Intent notifyMsg = new Intent();
                                notifyMsg.setAction(BROADCAST_PLAYLIST_LOADED);
                                notifyMsg.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = loadedPlaylist;
                                notifyMsg.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(notifyMsg);
                            }
                        } else {
                            final Intent notifyMsg = new Intent();
                            notifyMsg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notifyMsg.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells clients why nothing was loaded: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            notifyMsg.putExtra(EXTRA_STATUS, status.name());
                            notifyMsg.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notifyMsg);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs a playlist already in currentPlaylist, such as one set by an
                // earlier LOAD; without one it fails with ERROR_EXPANDING and a broadcast carrying
                // neither filename nor ID.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = currentPlaylist;
                if(oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String oldPlaylistId = oldPlaylist.getId();

                    // Retrieve the resource IDs, where to save the file, and
                    // whether to save the file once the playlist is expanded.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty. A null filename
                    // passes this test, so with the flag set savePlaylist receives null and ends
                    // in ERROR_SAVING.
                    boolean saveFileAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Expand on playlist.
                    Playlist newPlaylist = null;
                    // A CANCEL seen before any work starts returns at once and skips the final
                    // check below.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if(oldPlaylist == null) {
                    } else {
                        Resources res = getResources();
                        if(res == null) {
                        } else {
                            // The builder is seeded with the old playlist's ID and name and stored
                            // in the field, so a CANCEL can reach it during the build.
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if(expander == null) {
                            } else {
                                // The builder copies description, language, type and existing
                                // tracks from the old playlist, then addTracks appends entries
                                // built from these four arrays.
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                newPlaylist = expander.withDescription(oldPlaylist.getDescription()).setLanguage(oldPlaylist.getLanguage()).withType(oldPlaylist.getType()).
                                        with(oldPlaylist.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Check returned playlist status.
                    if(cancelled || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if(newPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else {
                        // Notify clients that the playlist has been expanded.
                        setStatus(PlaylistStatus.EXPANDED);

                        if(newPlaylist != null) {
                            final Intent notifyMsg = new Intent();
                            notifyMsg.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notifyMsg.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            notifyMsg.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(notifyMsg);
                        }

                        // The save runs after the EXPANDED broadcast, so clients first get that
                        // and then a separate SAVED or error broadcast. The status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveFileAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this point in the queue. SAVING is
                // stored here so isSavingOrExpanding reports true at once, and savePlaylist deals
                // with a null playlist or filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }
}
