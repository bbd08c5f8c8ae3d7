/*
 * Works as an IntentService that loads, expands and saves a single shared playlist, driven by
 * LOAD, EXPAND, SAVE and CANCEL action intents. CANCEL is handled in onStartCommand on the main
 * thread, which flags the instance and cancels the live storage or expander task. The other
 * actions run one at a time in onHandleIntent on the worker thread, so the task fields are
 * volatile. LOAD, EXPAND and SAVE each move a status through setStatus, which persists it to a
 * private preferences file read by loadStatus and the is...Expanding helpers from any context.
 * Outcomes are broadcast, and the loaded or expanded playlist lives in a static field read by
 * getCurrentPlaylist.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio40978_PlaylistManager extends IntentService {

    /**
     * Its name is copied into the ERROR and PLAYLIST_NOT_LOADED broadcasts, so the failing status
     * has to be set before those are sent.
     */
    private volatile PlaylistStatus    status      = PlaylistStatus.UNKNOWN;
    /**
     * Each loadPlaylist or savePlaylist call replaces this. The main thread may mark it CANCELLED
     * in onStartCommand or onDestroy while the worker still holds it.
     */
    private volatile PlaylistStorage   playlistFile;
    /**
     * Stays null until the first EXPAND on this instance and is kept afterwards, so later LOADs
     * also test whether it is cancelled.
     */
    private volatile PlaylistExpander  expander;
    /**
     * Only a CANCEL intent in onStartCommand sets this, and this class never clears it. After
     * that, LOADs on this instance end as cancelled, and so do EXPANDs that have a current
     * playlist.
     */
    private volatile boolean           cancelled;
    /**
     * Static and shared with getCurrentPlaylist and setCurrentPlaylist callers. A successful LOAD
     * or EXPAND replaces it just before broadcasting.
     */
    private static Playlist            currentPlaylist;

    /**
     * Names the worker thread created by IntentService.
     */
    public Audio40978_PlaylistManager() { super("Audio40978_PlaylistManager"); }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Hands back a playlist only when the read succeeds and the file is fresh. Otherwise it
     * returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING. A cancelled storage task
     * leaves status at LOADING, and the caller reports the cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist p = null;

        // Assigned to the field before loading so a main-thread CANCEL can mark this load as
        // cancelled.
        playlistFile = new PlaylistStorage();

        if ( playlistFile != null )
            try {
                // Read before the load so the age counts from the start of the request.
                long now  = System.currentTimeMillis();

                playlistFile.load( this, filename );

                if ( !( playlistFile.isCancelled() || playlistFile.isFailed() ) ) {
                    long age = now - playlistFile.timestamp;

                    // Zero or negative maxAge disables the check. A positive maxAge marks older
                    // files STALE, and a negative age, meaning a timestamp in the future, is STALE
                    // too. Example: maxAge 86,400,000 and age 100,000,000 is STALE; age 5,000 is
                    // FRESH.
                    if (
                       maxAge > 0L
                       && ( age < 0L || age > maxAge ) ) {
                        setStatus( PlaylistStatus.STALE );
                    } else {
                        // A null result here still reaches onHandleIntent, which sends
                        // PLAYLIST_NOT_LOADED with status FRESH.
                        p = playlistFile.getPlaylist( this );

                        setStatus( PlaylistStatus.FRESH );
                    }
                } else if ( playlistFile.isFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            } catch (FileNotFoundException notFoundEx) {
                // FileNotFoundException extends IOException, so this catch has to precede the
                // general one for NOT_FOUND to be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }

        return p;
    }

    /**
     * Returns the status most recently persisted by setStatus, or UNKNOWN when none is stored, so
     * it works without a reference to the service. If the stored string is not a PlaylistStatus
     * constant name, valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus loadStatus(ContextWrapper cw) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The file name and the STATUS key have to match those used in setStatus.
        SharedPreferences prefs = cw.getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager",
                Context.MODE_PRIVATE);

        if ( prefs != null     &&
            prefs.contains(
                "STATUS" ) )
            status = PlaylistStatus.valueOf(
                     prefs.getString(
                     "STATUS", PlaylistStatus.UNKNOWN.name() ) );

        return status;
    }

    /**
     * Sets the playlist that subsequent EXPAND and SAVE requests use.
     */
    static void setCurrentPlaylist( Playlist p ) {
        currentPlaylist = p;
    }

    /**
     * The write is skipped for a null playlist or a null or empty filename. Those cases and any
     * IOException become ERROR_SAVING with an ERROR broadcast, which has no FILENAME extra when
     * filename is null.
     */
    private void savePlaylist( Playlist p, String filename ) {

        boolean error = false;

        if ( p == null     ||
                filename == null     ||
                "".equals( filename ) ) {
            error = true;
        } else {
            // Also needed here because EXPAND calls this directly after EXPANDED. onDestroy uses
            // SAVING to avoid cancelling the write.
            setStatus( PlaylistStatus.SAVING );

            playlistFile = new PlaylistStorage( p );

            if ( playlistFile != null )
                try {
                    playlistFile.save( this, filename );

                    // Persisted before PLAYLIST_SAVED goes out, so receivers calling loadStatus
                    // see SAVED.
                    setStatus( PlaylistStatus.SAVED );

                    Intent bi = new Intent();

                    bi.setAction(
                       "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                    bi.addCategory(
                        Intent.CATEGORY_DEFAULT );
                    bi.putExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename );

                    sendBroadcast( bi );
                } catch ( IOException ioEx ) {
                    ioEx.printStackTrace();
                    error = true;
                }
        }

        // The order matters: broadcastError puts the current status in its STATUS extra.
        if ( error ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename, null );
        }
    }

    /**
     * commit writes synchronously on the calling thread, so loadStatus called after this returns
     * reads the new value; the boolean commit returns is not checked.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager",
                Context.MODE_PRIVATE );

        if ( prefs != null ) {
            SharedPreferences.Editor editor =
                    prefs.edit();

            if ( editor != null ) {
                editor.putString( "STATUS", status.name() );
                editor.commit();
            }
        }
    }

    /**
     * Example: an EXPAND with no current playlist sends STATUS ERROR_EXPANDING and neither
     * FILENAME nor PLAYLIST_ID, because both arguments are null.
     */
    private void broadcastError( String filename, String playlistId ) {
        Intent bi = new Intent();

        bi.setAction(
           "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.ERROR" );
        bi.addCategory( Intent.CATEGORY_DEFAULT );
        bi.putExtra(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name() );
        if ( filename != null )
            bi.putExtra(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename );
        if ( playlistId != null )
            bi.putExtra(
               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID",
               playlistId );

        sendBroadcast( bi );
    }

    /**
     * These read only the persisted status and so answer even when no service instance is running;
     * the value comes from the last setStatus of any instance.
     */
    static boolean isExpanding( ContextWrapper cw ) {
        return loadStatus( cw ) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding( ContextWrapper cw ) {
        PlaylistStatus status = loadStatus( cw );

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding( ContextWrapper cw ) {
        PlaylistStatus status = loadStatus(cw);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Marks a pending or running storage task CANCELLED unless status is SAVING, so a save
     * underway can complete. Any pending or running expander is cancelled.
     */
    @Override
    public void onDestroy() {
        if ( status != PlaylistStatus.SAVING     &&
            playlistFile != null                &&
            ( playlistFile.isPending() || playlistFile.isRunning() ) )
            playlistFile.state = TaskState.CANCELLED;

        if ( expander != null && ( expander.isPending() || expander.isRunning() ) )
            expander.cancel();

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( intent != null ) {
            final String action = intent.getAction();

            if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.LOAD"
                    .equals(action)
            ) {
                // Persisted at once, so isLoadingOrExpanding is true throughout the load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME" );

                // Defaults to 86,400,000 ms, which is one day. A value of 0 or less accepts a file
                // of any age.
                long maxAge = intent.getLongExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                Playlist playlist = null;

                // Fails before touching any file. The ERROR broadcast includes FILENAME "" for an
                // empty name and omits it for null.
                if ( filename == null     ||
                        "".equals( filename ) ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );

                    broadcastError( filename, null );
                } else {
                    playlist = loadPlaylist( filename, maxAge );

                    // Any cancellation outranks the loaded result, even a non-null playlist. It
                    // may come from a CANCEL during the load, a cancelled storage task, or an
                    // expander left cancelled by an earlier EXPAND.
                    if ( cancelled     ||
                        ( playlistFile != null     &&
                             playlistFile.isCancelled()) ||
                        ( expander != null     &&
                             expander.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );

                        broadcastError( filename, null );
                    } else {
                        if ( playlist != null )
                        {
                            if ( playlist != null ) {
                                Intent ii = new Intent();

                                ii.setAction(
                                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                                ii.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before sending, so a receiver calling getCurrentPlaylist
                                // gets this playlist.
                                currentPlaylist = playlist;

                                ii.putExtra(
                                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast( ii );
                            }
                        } else {
                            // The STATUS extra gives the reason, e.g. STALE, NOT_FOUND,
                            // ERROR_LOADING, or FRESH if getPlaylist returned null.
                            Intent ii = new Intent();

                            ii.setAction(
                               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            ii.addCategory(Intent.CATEGORY_DEFAULT);

                            ii.putExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.STATUS", status.name() );

                            ii.putExtra(
                               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast( ii );
                        }
                    }
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.EXPAND"
                    .equals(action))
            {
                // Works on the shared current playlist, which must first come from a LOAD or
                // setCurrentPlaylist. Without one, the request ends as ERROR_EXPANDING.
                setStatus( PlaylistStatus.EXPANDING );

                Playlist playlist = getCurrentPlaylist(), expanded = null;

                if ( playlist != null ) {
                    // Saved up front so error broadcasts can include the playlist ID.
                    String       id  = playlist.getId();
                    // Each ID defaults to 0 and must name a string-array resource;
                    // Resources.getStringArray throws Resources.NotFoundException for an unknown
                    // ID.
                    int          files_res_id        =
                            intent.getIntExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                            0 ),
                                 titles_res_id       =
                            intent.getIntExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 0),
                                 descriptions_res_id =
                            intent.getIntExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0 ),
                                 types_res_id        =
                            intent.getIntExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0 );
                    String      filename     = intent.getStringExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME" );
                    boolean     save         = false;

                    // The save flag is only read for a non-empty filename. A null filename passes
                    // this test anyway, and savePlaylist then ends in ERROR_SAVING.
                    if ( !"".equals( filename ) )
                        save = intent.getBooleanExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL already seen ends the request before any resources are read, and
                    // the return bypasses the checks below.
                    if ( cancelled ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );

                        broadcastError( (String) null, playlist.getId());
                        return;
                    } else if ( playlist != null ) {
                        Resources resources = getResources();

                        if ( resources != null ) {
                            // Held in the field so the main thread can cancel it through
                            // onStartCommand or onDestroy while build runs.
                            expander = new PlaylistExpander(
                                        playlist.getId(),
                                        playlist.getTitle() );

                            if ( expander != null ) {
                                String [] aFiles = resources.getStringArray(
                                    files_res_id ),
                                                                aTitles = resources.getStringArray(
                                    titles_res_id ),
                                                aDescriptions = resources.getStringArray(
                                    descriptions_res_id ),
                                                          aTypes = resources.getStringArray(
                                    types_res_id );

                                // Carries over the description, flags, position and existing
                                // tracks, then adds tracks from the four resource arrays, and
                                // build returns the expanded playlist.
                                expanded = expander
                                        .withDescription(playlist.getDescription())
                                       .with(playlist.getFlags())
                                       .with(playlist.getPosition())
                                       .with(playlist.getTracks())
                                               .addTracks( aFiles, aTitles, aDescriptions, aTypes )
                                               .build();
                            }
                        }
                    }

                    // A cancel during build wins over its result. A null result, including one
                    // from getResources returning null, is ERROR_EXPANDING.
                    if ( expander != null     &&
                         expander.isCancelled() ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );

                        broadcastError( (String) null, id );
                    } else if ( expanded == null ) {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );

                        broadcastError( (String) null, id );
                    } else {
                        setStatus( PlaylistStatus.EXPANDED );

                        if ( expanded != null ) {
                            Intent ie = new Intent();

                            ie.setAction(
                               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            ie.addCategory(
                                Intent.CATEGORY_DEFAULT );

                            // Updated before the broadcast so receivers find the expanded
                            // playlist.
                            currentPlaylist = expanded;

                            ie.putExtra(
                               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.PLAYLIST_ID",
                                expanded.getId() );

                            sendBroadcast( ie );
                        }

                        // Saving follows the expand broadcast, so PLAYLIST_EXPANDED arrives before
                        // PLAYLIST_SAVED or ERROR. Status then ends as SAVED or ERROR_SAVING.
                        if ( save )
                            savePlaylist( expanded, filename );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );

                    broadcastError( (String) null, (String) null );
                }
            } else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.SAVE"
                    .equals(action)
            ) {
                // Saves the shared current playlist. With none stored, savePlaylist reports
                // ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );

                savePlaylist(
                        getCurrentPlaylist(),
                        intent.getStringExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME" ) );
            } else if ( "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.CANCEL"
                    .equals(action)
            ) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread before the intent is queued, which lets CANCEL act while an
     * earlier request is still running in onHandleIntent. The CANCEL intent is still queued by
     * super, and onHandleIntent takes no action for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( intent != null ) {
            final String action = intent.getAction();

            if (
               "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.CANCEL"
                       .equals( action ) ) {
                cancelled = true;

                if ( playlistFile != null )
                    playlistFile.state = TaskState.CANCELLED;

                if ( expander != null )
                    expander.cancel();

                // Stopping triggers onDestroy, which checks the storage task and expander again.
                stopSelf();
            }
        }

        return super.onStartCommand( intent, flags, startId );
    }
}
