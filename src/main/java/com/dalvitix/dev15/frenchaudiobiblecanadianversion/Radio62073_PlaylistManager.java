/*
 * Runs playlist load, expand and save jobs one intent at a time on an IntentService worker thread,
 * announcing each outcome as a broadcast and keeping a status name in private shared preferences.
 * A load reads a stored playlist through PlaylistStorage and keeps it only if its timestamp is
 * within a maximum age. An expand rebuilds the in-memory playlist with PlaylistBuilder, appending
 * tracks from four string-array resources, and can then save it. A save writes the in-memory
 * playlist to a file. The loaded or expanded playlist sits in a static field reached through
 * getPlaylist and setPlaylist, so expand and save work on whatever a prior load or setPlaylist
 * left there. Cancel intents are caught in onStartCommand so they reach a job that is already
 * running.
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

public class Radio62073_PlaylistManager extends IntentService {
    // Action, broadcast and extra names used by this service.
    private static final class CONSTANTS {

        // Actions
        private static final String action_BASE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager";

        private static final String ACTION_CANCEL = action_BASE + ".action.CANCEL";

        private static final String ACTION_SAVE = action_BASE + ".action.SAVE";

        private static final String ACTION_LOAD = action_BASE + ".action.LOAD";

        private static final String ACTION_EXPAND = action_BASE + ".action.EXPAND";

        // broadcast
        private static final String ACTION_BROADCAST_BASE = action_BASE + ".broadcast";

        private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";

        private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_BASE + ".PLAYLIST_LOADED";

        private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_BASE + ".PLAYLIST_EXPANDED";

        private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_BASE + ".PLAYLIST_SAVED";

        private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_BASE + ".ERROR";

        // extra
        private static final String extra_BASE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager";

        private static final String EXTRA_TRACK_TYPES_RES_ID = extra_BASE + ".extra.TRACK_TYPES_RES_ID";

        private static final String EXTRA_DESCRIPTIONS_RES_ID = extra_BASE + ".extra.DESCRIPTIONS_RES_ID";

        private static final String EXTRA_TITLES_RES_ID = extra_BASE + ".extra.TITLES_RES_ID";

        /**
         * Read as a long; when the extra is missing the default is one day, and a value of zero or
         * less accepts any age (see loadPlaylist).
         */
        private static final String EXTRA_MAX_AGE_MILLISECS = extra_BASE + ".extra.MAX_AGE_MILLISECS";

        private static final String EXTRA_FILES_RES_ID = extra_BASE + ".extra.FILES_RES_ID";

        private static final String EXTRA_PLAYLIST_ID = extra_BASE + ".extra.PLAYLIST_ID";

        private static final String EXTRA_STATUS = extra_BASE + ".extra.STATUS";

        /**
         * Only read when the filename extra is not the empty string.
         */
        private static final String EXTRA_SAVE_AFTER_EXPANDING = extra_BASE + ".extra.SAVE_AFTER_EXPANDING";

        private static final String EXTRA_FILENAME = extra_BASE + ".extra.FILENAME";

        // time
        private static final long TIME_ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

    }

    /**
     * The worker thread writes these and onStartCommand and onDestroy read them on the main
     * thread, which is why they are volatile.
     */
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStorage storage;

    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives the service, which an IntentService stops once its queue
     * drains, and other components can read it through getPlaylist.
     */
    private static Playlist currentPlaylist;

    public Radio62073_PlaylistManager() {
        super("Radio62073_PlaylistManager");
    }

    /**
     * Reads the status that setStatus last wrote to the same preferences file, so any component
     * with a context can poll it without a service instance; when nothing has been stored it
     * returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        int operatingMode = Context.MODE_PRIVATE;
        String preferenceName = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager";
        SharedPreferences settings = contextWrapper.getSharedPreferences(preferenceName, operatingMode);
        if (settings != null && settings.contains("STATUS")) {
            // The stored string is an enum constant name as written by setStatus, turned back into
            // the constant with valueOf.
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers group statuses for callers that must not start overlapping work; they only see
     * the last value written, which remains after the service stops.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the current playlist.
     *
     * @return playlist
     */
    static Playlist getPlaylist () {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist The playlist to use.
     */
    static void setPlaylist (Playlist playlist) {
        Radio62073_PlaylistManager.currentPlaylist = playlist;
    }


    @Override
    public void onCreate () {
        super.onCreate();

    }

    /**
     * When the system destroys the service, storage is marked CANCELLED unless a save is in
     * progress, so a write under way is not flagged as cancelled, while a running or pending
     * expansion is always cancelled.
     */
    @Override
    public void onDestroy () {

        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isRunning() || storage.isPending()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a job already
     * running in onHandleIntent. The cancel intent is still passed to the superclass and queued,
     * and onHandleIntent then ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (CONSTANTS.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order; each branch first sets a
     * working status and ends with broadcasts that report the result.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (CONSTANTS.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(CONSTANTS.EXTRA_FILENAME);
                // The default maximum age is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms.
                final long maxAge = intent.getLongExtra(CONSTANTS.EXTRA_MAX_AGE_MILLISECS, CONSTANTS.TIME_ONE_DAY_MILLISECS);

                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation wins over a result: a cancel during the load reports
                    // CANCELLED_LOADING even if a playlist was read.
                    if (cancelled || (storage != null ? storage.isCancelled() : false) || (expander != null ? expander.isCancelled() : false)) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(CONSTANTS.ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(CONSTANTS.EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        // Not loaded and not cancelled: the status sent is the one loadPlaylist
                        // left, such as STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(CONSTANTS.ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(CONSTANTS.EXTRA_STATUS, status.name());
                        broadcast.putExtra(CONSTANTS.EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty filename fails without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (CONSTANTS.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Takes a local copy of the shared static reference, so a setPlaylist from another
                // thread during the build does not change what gets expanded.
                Playlist readonlyPlaylist = currentPlaylist;
                if (readonlyPlaylist == null) {
                    // Nothing loaded that could be expanded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = readonlyPlaylist != null ? readonlyPlaylist.getId() : null;
                // Each id selects a string-array resource; an extra that is not supplied yields 0.
                final int filesResId = intent.getIntExtra(CONSTANTS.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(CONSTANTS.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(CONSTANTS.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(CONSTANTS.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(CONSTANTS.EXTRA_FILENAME);
                // A null filename still reads the flag, and savePlaylist then reports
                // ERROR_SAVING; an empty filename forces false.
                final boolean saveAfter = !"".equals(filename) ? intent.getBooleanExtra(CONSTANTS.EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, readonlyPlaylist != null ? readonlyPlaylist.getId() : null);
                    return;
                } else if (readonlyPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistBuilder(readonlyPlaylist.getId(), readonlyPlaylist.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The result keeps the source's id, name, description, timestamps and
                            // existing tracks, and the tracks from the four resource arrays are
                            // added after them.
                            playlist = expander
                                .setDescription(readonlyPlaylist.getDescription())
                                .setCreatedAt(readonlyPlaylist.getCreatedAt())
                                .setUpdatedAt(readonlyPlaylist.getUpdatedAt())
                                .setTracks(readonlyPlaylist.getTracks())
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                        }
                    }
                }

                // Checked after the build because a cancel from onStartCommand or onDestroy can
                // reach the builder while it runs.
                if (expander != null ? expander.isCancelled() : false) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(CONSTANTS.ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(CONSTANTS.EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }
                    // Saving goes through the same path as ACTION_SAVE, so the status moves from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, with a broadcast for
                    // each outcome.
                    if (saveAfter) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (CONSTANTS.ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static playlist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(CONSTANTS.EXTRA_FILENAME));
            } else if (CONSTANTS.ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Updates the field that broadcastError and onDestroy read, then stores the enum name under
     * STATUS with commit, which writes synchronously, so getStatus sees the new value before the
     * next broadcast is sent.
     */
    private void setStatus (PlaylistStatus status) {
        this.status = status;
        int operatingMode = Context.MODE_PRIVATE;
        String preferenceName = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager";
        SharedPreferences settings = getSharedPreferences(preferenceName, operatingMode);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    /**
     * Each error broadcast carries the current status name so receivers can tell which stage
     * failed; the filename and playlist id are added only when they are non-null.
     */
    private void broadcastError (String filename, String playlistId) {
        final Intent broadcast = new Intent();

        broadcast.setAction(CONSTANTS.ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(CONSTANTS.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(CONSTANTS.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(CONSTANTS.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * On success the status becomes SAVED, PLAYLIST_SAVED is broadcast and the method returns
     * early; a null playlist, a null or empty filename, or an IOException falls through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field so onStartCommand and onDestroy can mark it cancelled while the
            // save runs.
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcast = new Intent();
                    broadcast.setAction(CONSTANTS.ACTION_BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(CONSTANTS.EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the stored playlist only when the read succeeded and the playlist is fresh;
     * otherwise it returns null and leaves the reason in status (NOT_FOUND, ERROR_LOADING or
     * STALE), or leaves the status unchanged when the read was cancelled.
     */
    private Playlist loadPlaylist (final String filename, final long maxAge) {
        Playlist playlist = null;

        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Taken before the read, so the age is measured from the moment the load started.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isCancelled()) {
                    // Cancelled: no playlist is returned
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long age = now - storage.timestamp;
                    // With the default one-day maxAge, a playlist stored 2 hours earlier has age
                    // 7,200,000 ≤ 86,400,000 and is FRESH, and one stored 30 hours earlier is
                    // STALE. A timestamp later than now gives a negative age and counts as STALE,
                    // and a maxAge of zero or less accepts any age.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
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


}
