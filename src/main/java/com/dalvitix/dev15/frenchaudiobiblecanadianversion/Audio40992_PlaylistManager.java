package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages loading, expanding/creating and saving playlists in a non-ui-blocking IntentService.
 * Only handles a single Playlist at any one time.
 * Results are reported to Activities through broadcast Intents.
 */
public class Audio40992_PlaylistManager extends IntentService {

    //Actions/commands this Service can handle (can be called via startService(Intent) calls)
    private static final String ACTION_LOAD_PLAYLIST =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL_PLAYLIST =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.action.CANCEL";

    //Data bundled with actions/commands via Intents (Properties, or names and values)
    //For all of the constants, names of the data "fields"
    private static final String EXTRA_FILES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    //Private Fields (usually transient state variables)
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value written by setStatus. broadcastError and the NOT_LOADED broadcast
     * read it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only in onStartCommand and never reset, so every later intent handled by this instance
     * is treated as cancelled.
     */
    private volatile boolean cancelled;

    public Audio40992_PlaylistManager() {
        super(Audio40992_PlaylistManager.class.getSimpleName());
    }

    /*
     * Synchronous/blocking method that loads playlist. Should be called from non-main (UI) thread!
     * @param filename Base name of file to open.
     * @param maxAge How old file may be before it is considered stale (in milliseconds).
     *               Use a value <= 0 to load any existing file unconditionally.
     */
    private Playlist loadPlaylist (String filename, long maxAge) {
        Playlist pl = null;
        playlistStore = new PlaylistStorage();
        if(playlistStore != null) {
            try {
                long beforeLoading = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled load leaves pl null without setting a result status, and a failed
                // load sets ERROR_LOADING. The caller then decides between CANCELLED_LOADING and
                // NOT_LOADED.
                if (playlistStore.isCancelled() != true && playlistStore.hasFailed() != true) {
                    // Age of the stored file in milliseconds, measured from just before loading
                    // began. A timestamp later than that moment gives a negative age.
                    long bestBeforeDate = beforeLoading - playlistStore.timestamp;//age of the stored playlist
                    // A maxAge of 0 or less accepts any file. Otherwise a negative age, or an age
                    // over maxAge, counts as stale. For example, with maxAge 86_400_000 a file
                    // saved 25 hours ago has an age of 90_000_000 and is STALE. STALE returns null
                    // and no playlist is built.
                    if (maxAge > 0 && (bestBeforeDate < 0 || bestBeforeDate > maxAge)) {//file too old (stale)
                        setStatus(PlaylistStatus.STALE);
                    } else {//file fresh enough, load it
                        pl = playlistStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isCancelled() != true) {//load failed without an exception
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so consumers
                // can tell "nothing saved yet" apart from a read failure.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * Getter method to get loaded or expanded playlist.
     * @return The loadedOrExpanded/current playlist instance
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /*
     * Synchronous/blocking method that saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips saving and falls through to
        // ERROR_SAVING plus an error broadcast.
        if(playlist != null && (filename != null && !"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Returning here keeps the error status and error broadcast below for failures
                // only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the current status of the service and stores it in shared preferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // The status goes into a private preferences file named per class. That lets getStatus
        // read it from any Context in the app, even when no instance of this service exists.
        // commit() writes synchronously on the worker thread, so the stored value matches before
        // any broadcast is sent.
        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager", MODE_PRIVATE);
        SharedPreferences.Editor spe = null;
        if(sp != null) {
            spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", newStatus.name());
                spe.commit();
            }
        }
    }

    /**
     * Getter method to get playlist state/status.
     * @param ctx Context to look up shared preferences.
     * @return The current playlist state/status (retrieved from SharedPreferences).
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = ctx.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager", MODE_PRIVATE);
        if(sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // PlaylistStatus constant. When the key is missing, the result stays UNKNOWN.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Always carries the current status, so the receiver learns which step failed or was
        // cancelled. The filename and id are added only when not null.
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Is the PlaylistManager Service currently expanding the Playlist?
     * @param ctx Service consumers Context
     * @return True if the stored status is expanding, otherwise false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING) ? true : false;
    }

    /**
     * Is the PlaylistManager Service currently loading or expanding the Playlist?
     * @param ctx Service consumers Context
     * @return True if the stored status is loading or expanding, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) ? true : false;
    }

    /**
     * Is the PlaylistManager Service currently saving or expanding the Playlist?
     * @param ctx Service consumers Context
     * @return True if the stored status is saving or expanding, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) ? true : false;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A load or save is not cancelled while the status is SAVING, so a write that is in
        // progress gets to finish when the service is destroyed.
        if(status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isLoading() == true || playlistStore.isSaving() == true)) {
                //Cancel the running load or save task
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // Both a pending and a running expansion are cancelled, so build() can stop and report
        // cancellation.
        if(playlistExpander != null && (playlistExpander.isPending() == true || playlistExpander.isExpanding() == true)) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles the Intents sent via startService(Intent) with one of the ACTION_* actions.
     * @param intent From startService(Intent) calls from either a consumer of this Service/API or by system
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When no max age is given, the default is 86_400_000 ms, which is 24 hours.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86_400_000);
                if(filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load returns. Any one of the service flag,
                    // the storage state or the expander state turns the result into
                    // CANCELLED_LOADING, even if a playlist was read.
                    if (cancelled == false && (playlistStore == null || true != playlistStore.isCancelled()) &&
                            (playlistExpander == null || true != playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intent2 = new Intent();
                                intent2.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced only on a successful,
                                // uncancelled load, and before the LOADED broadcast, so receivers
                                // calling getPlaylist see the new one.
                                currentPlaylist = playlist;
                                intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent2);
                            }
                        } else {//load didn't yield a playlist (stale, missing or failed)
                            Intent intent2 = new Intent();
                            intent2.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist, so
                            // a receiver can decide whether to expand instead.
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name());
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent2);
                        }
                    } else {//load was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {//filename was null or blank
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a snapshot of the shared playlist, so later writes to it do not change the
                // source of this expansion. Expansion needs a playlist to be loaded or set first.
                final Playlist playlistPreExpanding = currentPlaylist;
                if(playlistPreExpanding != null) {
                    final String playlistId = playlistPreExpanding.getId();
                    // A missing resource id extra gives 0, which is not a valid array resource.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this empty-string check. savePlaylist later rejects
                    // it with ERROR_SAVING.
                    final boolean andSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) == true ? true : false;
                    Playlist newPlaylist = null;
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistPreExpanding.getId());
                        return;
                    } else {
                        if (playlistPreExpanding != null) {
                            final Resources res = getResources();
                            if(res != null) {
                                playlistExpander = new PlaylistExpander(playlistPreExpanding.getId(), playlistPreExpanding.getName());
                                if (playlistExpander != null) {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    Playlist playlistPreVariable = playlistPreExpanding;
                                    newPlaylist = playlistExpander
                                            .setType(playlistPreVariable.getType())
                                            .setTitle(playlistPreVariable.getTitle())
                                            .setVersion(playlistPreVariable.getVersion())
                                            .setDescription(playlistPreVariable.getDescription())
                                            .setTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // Cancellation wins over a built result, so a cancelled expansion never
                    // replaces the shared playlist.
                    if(playlistExpander != null && playlistExpander.isCancelled() == true) {//expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is swapped before broadcasting, so the id sent
                            // and getPlaylist agree.
                            currentPlaylist = newPlaylist;
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.getId());
                            sendBroadcast(intent2);
                        }
                        if (andSave == true) {
                            // Saving happens after the EXPANDED broadcast. The status then moves
                            // on to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Set before savePlaylist, so isSavingOrExpanding already reports true while the
                // filename is being checked.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if(ACTION_CANCEL_PLAYLIST.equals(action)) {
                //Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Handles the cancel action immediately, before the Intent is queued for onHandleIntent().
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, while onHandleIntent may be busy
        // with an earlier intent on the worker thread. The flags set here are read by that running
        // task.
        if(intent != null && ACTION_CANCEL_PLAYLIST.equals(intent.getAction())) {
            cancelled = true;
            if(playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if(playlistExpander != null) {
                playlistExpander.cancel();
            }
            // Stopping the service triggers onDestroy, which cancels any expansion and any load
            // that is still running.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
