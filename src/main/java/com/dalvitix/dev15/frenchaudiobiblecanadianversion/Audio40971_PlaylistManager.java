/*
 * Receives load, expand, save and cancel requests as Intents and handles all but cancel one by one
 * on a background thread, answering each through broadcasts. A load accepts a stored playlist file
 * only when its timestamp is within a maximum age. An expand grows the current playlist with
 * tracks described by four string-array resources and can save the result. The current playlist
 * sits in a static field visible across the process, and every status change is written to private
 * preferences that the static query helpers read back. A cancel request flags the active storage
 * or expander job from the main thread.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40971_PlaylistManager extends IntentService {
    // Actions
    private static final String ACTION_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_SAVED";


    // Extras
    private static final String EXTRA_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    /**
     * These extra keys lack the per-class segment found in the action, broadcast and preference
     * names, so they match Audio40970_PlaylistManager's keys exactly while the broadcast actions
     * do not.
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
    private static final String PREFS_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager";
    /**
     * Preference key holding the status enum's name, written by setStatus and read by readStatus.
     */
    private static final String PREF_STATUS = "STATUS";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so every instance in the process shares it and it survives the service. LOAD and
     * EXPAND assign it before broadcasting, so a receiver calling getCurrentPlaylist gets the new
     * playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread in onStartCommand and checked on the worker thread, hence volatile.
     * Each new service instance starts with false, and this class never resets it.
     */
    private volatile boolean cancelled;
    /**
     * The running storage and expander jobs live in fields so a main-thread CANCEL, or onDestroy,
     * can flag them mid-job. Every load or save assigns a new storage.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Last status set, kept in memory; broadcastError puts it in EXTRA_STATUS and onDestroy checks
     * it so a save is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio40971_PlaylistManager() {
        super("Audio40971_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Called on the main thread before the intent reaches the queue, so CANCEL can flag a job the
     * worker thread is still running. The intent is then queued by super anyway, where
     * onHandleIntent does nothing with it.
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
     * Returns the name persisted by setStatus converted back to the enum, or UNKNOWN when no value
     * has been stored. valueOf throws IllegalArgumentException if the stored string matches no
     * constant.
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
     * Each helper here compares a single readStatus result, letting callers query job state
     * without a service instance.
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
     * Sets the field and writes the name with commit, which is synchronous, so a readStatus call
     * made just after returns the new value. All call sites run on the worker thread.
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
     * A pending or running expander is always flagged. A storage job is flagged only when the
     * status is not SAVING, so a write already under way completes even after a CANCEL calls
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
        // Each load builds a new PlaylistStorage and stores it in the field before reading, so a
        // CANCEL reaches this exact read. Only the FRESH path returns a playlist; all other paths
        // return null and leave the reason in the status.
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
                    // Example with the default 86400000: a timestamp 3 hours before beforeRead
                    // gives fileAge 10800000, so FRESH; 30 hours before gives 108000000, so STALE.
                    // A timestamp after beforeRead gives a negative fileAge and also STALE. A
                    // maxAgeMilliSecs of 0 or below disables the check.
                    if((maxAgeMilliSecs <= 0) || ((fileAge >= 0) && (fileAge <= maxAgeMilliSecs))) {
                        newPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch(FileNotFoundException e) {
                // An absent file becomes NOT_FOUND rather than an error; this clause has to
                // precede the IOException clause because FileNotFoundException extends it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * A null playlist, null filename or empty filename skips storage and ends in ERROR_SAVING plus
     * an error broadcast. Otherwise SAVING is stored before storage is replaced, which keeps
     * onDestroy from cancelling the write, and success sets SAVED and broadcasts the filename.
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
     * The status extra is read from the field, so each caller stores the failing status before
     * calling. The filename and old playlist ID are attached only if non-null.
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
     * Executes on the worker thread in arrival order, one intent at a time, so queued LOAD, EXPAND
     * and SAVE intents run in sequence, and each uses the currentPlaylist the previous one left.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is validated, so isLoadingOrExpanding turns true as
                // soon as the job begins.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Any CANCEL noticed during the read overrides the outcome: a loaded playlist
                    // is discarded, currentPlaylist stays as it was, and CANCELLED_LOADING goes
                    // out in an error broadcast.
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
                            // Clients learn the reason for the failure from this status: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            notifyMsg.putExtra(EXTRA_STATUS, status.name());
                            notifyMsg.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notifyMsg);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding requires currentPlaylist to be set already, for example by a LOAD
                // queued earlier; if it is null the job ends with ERROR_EXPANDING and a broadcast
                // with no filename or ID.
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
                    // Requires the flag and a filename other than empty. A null filename passes
                    // this test, so with the flag on savePlaylist gets null and reports
                    // ERROR_SAVING.
                    boolean saveFileAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Expand on playlist.
                    Playlist newPlaylist = null;
                    // A CANCEL already seen here ends the job immediately, bypassing the final
                    // status check below.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if(oldPlaylist == null) {
                    } else {
                        Resources res = getResources();
                        if(res == null) {
                        } else {
                            // Seeded with the old playlist's ID and name, and held in the field so
                            // a CANCEL can flag it while the build runs.
                            expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if(expander == null) {
                            } else {
                                // Description, language, type and existing tracks are copied from
                                // the old playlist, and addTracks then appends entries built from
                                // these four arrays.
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

                        // Saving happens after the EXPANDED broadcast, so clients receive that
                        // first and a second SAVED or error broadcast afterwards. The status
                        // passes from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveFileAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE stores whatever currentPlaylist holds at this point in the queue. SAVING is
                // set here so isSavingOrExpanding is true straight away, and savePlaylist handles
                // a null playlist or filename.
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
