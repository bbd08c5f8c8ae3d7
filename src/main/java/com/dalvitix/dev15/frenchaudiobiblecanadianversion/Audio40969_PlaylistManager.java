/*
 * Handles playlist load, expand, save and cancel requests as intents that are processed one after
 * another on the IntentService worker thread. Progress is kept as a PlaylistStatus in both the
 * volatile mStatus field and a private SharedPreferences entry, which readStatus and the is*
 * helpers read from other components. Outcomes are announced by broadcasts whose extras carry the
 * filename, status name or playlist id. A static field holds the most recently loaded or expanded
 * playlist, so EXPAND and SAVE depend on an earlier successful LOAD or EXPAND. A CANCEL intent is
 * acted on in onStartCommand on the main thread, which flags the active storage or expander that
 * the worker later checks.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio40969_PlaylistManager extends IntentService {
    /**
     * Static, so one playlist is shared by every instance and outlives a destroyed service within
     * the process; LOAD and EXPAND write it on success, and EXPAND and SAVE read it.
     */
    private static Playlist mCurrentPlaylist;   // most recently loaded/expanded playlist
    /**
     * A new storage object is made for each load or save; volatile because the main thread reads
     * it in onStartCommand and onDestroy to cancel.
     */
    private volatile PlaylistStorage mStorage;
    /**
     * Assigned only in the EXPAND branch; onStartCommand and onDestroy read it on the main thread
     * to cancel it.
     */
    private volatile PlaylistExpander mExpander;
    // modifications to these two variables must be atomic, therefore volatile
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and nothing here clears it, so after that every LOAD and
     * EXPAND on this instance reports cancellation.
     */
    private volatile boolean mCancelled;

    public Audio40969_PlaylistManager() {
        super(Audio40969_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    // called only from this Intent Service's thread, and only from onHandleIntent()
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The result is non-null only if the load was neither cancelled nor errored and the data
        // is not too old; each null outcome saves a status explaining it (STALE, NOT_FOUND,
        // ERROR_LOADING).
        Playlist returnPlaylist = null;
        mStorage = new PlaylistStorage();
        if (mStorage != null) {
            long currentTime;
            try {
                // Taking the time before loading keeps the file read out of the age.
                currentTime = System.currentTimeMillis();
                mStorage.load(this, filename);
                // A load cancelled without error saves no status here, so LOADING remains until
                // onHandleIntent sets CANCELLED_LOADING.
                if (!(mStorage.isCancelled() || mStorage.isErrored())) {
                    long playlistAge = currentTime - mStorage.timestamp;
                    // With the one-day default of 86,400,000 ms, a timestamp 36 hours old gives an
                    // age of 129,600,000, so the status is STALE and the result is null. A
                    // timestamp in the future (negative age) is stale as well, and a limit of 0 or
                    // below disables the test.
                    if (maxAgeMillis > 0 && ((playlistAge < 0) || (playlistAge > maxAgeMillis))) {
                        // saved playlist is too old
                        saveStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH describes only the age; a null playlist is still reported to
                        // receivers as not loaded.
                        returnPlaylist = mStorage.getPlaylist(this);
                        // set fresh even if null was returned
                        saveStatus(PlaylistStatus.FRESH);
                    }
                } else if (mStorage.isErrored()) {
                    saveStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException error) {
                // FileNotFoundException extends IOException, so this catch has to come first to be
                // reached.
                saveStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException error) {
                error.printStackTrace();
                saveStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnPlaylist;
    }

    // do not call from this Intent Service's thread
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when no status was ever committed; valueOf throws
        // IllegalArgumentException if the stored string is not a PlaylistStatus constant.
        PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;
        // This file name must stay identical to the one saveStatus writes.
        SharedPreferences preferences = context.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager",
                MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains("STATUS"))) {
            returnStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return returnStatus;
    }

    /**
     * Sets the playlist that every instance shares; onHandleIntent uses it after a successful LOAD
     * or EXPAND.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        mCurrentPlaylist = playlist; // atomic modification
    }

    // called only from this Intent Service's thread, and only from onHandleIntent()
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename goes directly to the ERROR_SAVING tail
        // without touching storage.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            // The EXPAND path arrives here with status EXPANDED, so SAVING is set again; onDestroy
            // checks it to avoid cancelling a write.
            saveStatus(PlaylistStatus.SAVING);
            mStorage = new PlaylistStorage(playlist);
            if (mStorage == null) return;
            try {
                mStorage.save(this, filename);
                saveStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // The return skips the error status and broadcast that follow.
                return;
            } catch (IOException error) {
                error.printStackTrace();
                // proceed to status ERROR_SAVING
            }
        }
        // Reached on invalid input or when the storage write throws IOException.
        saveStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // called only from this Intent Service's thread
    private void saveStatus(PlaylistStatus status) {
        // The field is set before the preferences, so a following broadcastError sends this
        // status; commit is synchronous, so the value is readable elsewhere as soon as this
        // returns.
        mStatus = status; // atomic modification
        SharedPreferences preferences = this.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    // called only from this Intent Service's thread, and only from onHandleIntent()
    private void broadcastError(String filename, String playlistid) {
        // Sends mStatus as the STATUS extra, so saveStatus must run first; filename and playlist
        // id extras are included only when they are non-null.
        Intent intent = new Intent();
        intent.setAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", mStatus.name());
        if (filename != null)
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);
        if (playlistid != null)
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", playlistid);
        sendBroadcast(intent);
    }

    // do not call from this Intent Service's thread
    static boolean isExpanding(ContextWrapper context) {
        // This and the next two helpers test the committed preference value, not the in-memory
        // mStatus.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    // do not call from this Intent Service's thread
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus switchStatus = readStatus(context);
        return ((switchStatus == PlaylistStatus.LOADING)
                || (switchStatus == PlaylistStatus.EXPANDING));
    }

    // do not call from this Intent Service's thread
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus switchStatus = readStatus(context);
        return ((switchStatus == PlaylistStatus.SAVING)
                || (switchStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage task is left running during a save so the file write can finish; otherwise a
        // pending or running storage, and in every case a pending or running expander, is
        // cancelled.
        if (mStatus != PlaylistStatus.SAVING) { // do not cancel saving
            if ((mStorage != null) && (mStorage.isPending() || mStorage.isRunning()))
                mStorage.state = TaskState.CANCELLED;
        }
        if ((mExpander != null) && (mExpander.isPending() || mExpander.isRunning()))
            mExpander.cancel();
        super.onDestroy();
    }

    // called from one single thread, which we cannot reference
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // EXPAND-only locals; expandSaveAfterExpand holds 0 or 1.
        int expandSaveAfterExpand = 0;
        String expandPlaylistId = "";
        String expandFilename = "";

        if (workIntent != null) {
            final String action = workIntent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.LOAD".equals(action)) {
                // Saving LOADING first makes isLoadingOrExpanding true for the whole job, even
                // when it exits early on a bad filename.
                saveStatus(PlaylistStatus.LOADING);
                String loadFilename = workIntent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                // The default age limit is one day: 1*24*60*60*1000 = 86,400,000 ms, computed as
                // an int and widened to long.
                long loadMaxAgeMillis = workIntent.getLongExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        1*24*60*60*1000);
                // A null or empty filename ends the job with ERROR_LOADING and an error broadcast
                // carrying that name.
                if ((loadFilename == null) || ("".equals(loadFilename))) {
                    saveStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(loadFilename, null);
                    return;
                }

                Playlist loadPlaylist = loadPlaylist(loadFilename, loadMaxAgeMillis);
                // Checked after loading; any cancel flag overrides the status loadPlaylist saved
                // and reports CANCELLED_LOADING.
                if (mCancelled || (mStorage != null && mStorage.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
                    saveStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(loadFilename, null);
                    return;
                }
                // note: onStartCommand() when preparing to cancel through intent, always cancels any running expander
                if (loadPlaylist == null) {
                    // The STATUS extra gives the reason: STALE, NOT_FOUND, ERROR_LOADING, LOADING,
                    // or FRESH if storage returned null.
                    Intent intent = new Intent();
                    intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", mStatus.name());
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", loadFilename);
                    sendBroadcast(intent);
                }
                else {
                    if (loadPlaylist != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is updated before sending, so receivers calling
                        // getCurrentPlaylist see the loaded one.
                        setCurrentPlaylist(loadPlaylist);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", loadFilename);
                        sendBroadcast(intent);
                    }
                }
            } // end if load
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.EXPAND".equals(action)) {
                saveStatus(PlaylistStatus.EXPANDING);
                // The playlist to expand is whatever the last LOAD or EXPAND stored; if there is
                // none, the job ends at once with ERROR_EXPANDING.
                Playlist expandPlaylist = mCurrentPlaylist;
                if (expandPlaylist == null) {
                    saveStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                expandPlaylistId = expandPlaylist.getId();
                // All four ids must refer to string-array resources; with the default 0,
                // Resources.getStringArray throws Resources.NotFoundException.
                int expandFilesResId = workIntent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 0);
                int expandTitlesResId = workIntent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0);
                int expandDescriptionsResId = workIntent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int expandTrackTypesResId = workIntent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                expandFilename = workIntent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                // A null filename passes this test; save then happens, and savePlaylist rejects
                // the null name with ERROR_SAVING.
                if (!("".equals(expandFilename)) && (workIntent.getBooleanExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
                    expandSaveAfterExpand = 1;
                // We can only expand once loaded.
                Playlist expandedPlaylist = null;
                // A cancel received before this point ends the job before the resources are read.
                if (mCancelled) {
                    saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandPlaylist.getId());
                    return;
                } else if (expandPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the current playlist's id and name; the chained calls
                        // carry over its description, tracks, current track and position before
                        // the arrays are applied.
                        mExpander = new PlaylistExpander(expandPlaylist.getId(), expandPlaylist.getName());
                        if (mExpander != null) {
                            String[] filesArray = resources.getStringArray(expandFilesResId);
                            String[] titlesArray = resources.getStringArray(expandTitlesResId);
                            String[] descriptionsArray = resources.getStringArray(expandDescriptionsResId);
                            String[] tracktypesArray = resources.getStringArray(expandTrackTypesResId);
                            expandedPlaylist = mExpander
                                    .withDescription(expandPlaylist.getDescription())
                                    .withTracks(expandPlaylist.getTracks())
                                    .withCurrentTrack(expandPlaylist.getCurrentTrack())
                                    .withPosition(expandPlaylist.getPosition())
                                    .withTrackArrays(filesArray, titlesArray, descriptionsArray, tracktypesArray)
                                    .build();
                        }
                    }
                }
                // Cancellation is tested first, so a cancelled expander reports
                // CANCELLED_EXPANDING even when build produced a playlist.
                if (mExpander != null && (mExpander.isCancelled())) {
                    saveStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandPlaylistId);
                } else if (expandedPlaylist == null) {
                        saveStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandPlaylistId);
                } else {
                    saveStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the shared one, so a later SAVE writes
                        // this version.
                        setCurrentPlaylist(expandedPlaylist);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(intent);
                    }
                    // The save follows the EXPANDED broadcast and reports separately with SAVED or
                    // ERROR.
                    if (expandSaveAfterExpand != 0) {
                        savePlaylist(expandedPlaylist, expandFilename); // handles saving status
                    }
                }
            } // end if expand
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is committed before the null checks, so a SAVE with no current playlist
                // goes from SAVING to ERROR_SAVING.
                saveStatus(PlaylistStatus.SAVING);
                String saveFilename = workIntent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME");
                savePlaylist(mCurrentPlaylist, saveFilename);
            } // end if save
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        } // end if intent
    } // end onHandleIntent

    // called on the main thread, not on this Intent Service's thread
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it reaches storage or an
        // expander that the worker thread may be using right now.
        if ((intent != null) && ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40969.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            mCancelled = true;
            if (mStorage != null) mStorage.state = TaskState.CANCELLED;
            if (mExpander != null) mExpander.cancel();
            // Stopping the service leads to onDestroy and its cancel checks.
            stopSelf();
        }
        // The superclass queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
