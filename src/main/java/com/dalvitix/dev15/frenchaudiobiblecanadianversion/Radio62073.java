/*
 * Shows a playlist of audio tracks as a list with play, pause and stop controls, and drives
 * playback through a bound AudioService. The playlist is either built straight from four resource
 * arrays in onCreate or, when Playlist.isExpandable says so, requested from
 * Radio62073_PlaylistManager by intents to load, expand or save it, with results coming back as
 * broadcasts to receivers registered in onStart. Most state lives in package-visible fields such
 * as playlist, audioService, cacheService and initialSyncPending, which the connection and
 * receiver objects built with this activity also get. The lifecycle sets the order: onCreate
 * builds or requests the playlist, onStart binds the service and registers receivers, and onStop
 * saves the playlist, unbinds and unregisters. Per-track actions (set as a sound, share, download,
 * reset progress, track info) go through the context menu, and track details are fetched in
 * onPrepareDialog.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * onClick serves as the one click handler for the control buttons and picks its action by view id,
 * so every view wired to this listener must use one of the ids tested there.
 */
public class Radio62073 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Used only as the shared-preferences file name for play order and repeat mode, so those two
     * settings are stored under that name and not in this activity's own preferences, where
     * saveListPosition writes.
     */
    private static final String AUDIO_ACTIVITY_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity";
    /**
     * The same file name goes with the load, expand and save requests, so all three act on one
     * stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio62073_playlist.json";
    private static final String SETTING_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String SETTING_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Id given to every playlist built here, whether expanded by the manager or built from
     * resources in onCreate.
     */
    private static final String PLAYLIST_SOURCE = "Radio62073/radio_playlist_351358_214224_62073";
    /**
     * Written by saveListPosition next to the scroll position; this class only writes these two
     * keys.
     */
    private static final String SETTING_PLAYER_STATE = "playerState";
    private static final String SETTING_CURRENT_TRACK = "currentTrack";

    /**
     * Written by saveListPosition and read back by bindListAdapter to put the list at the same row
     * and pixel offset.
     */
    protected static final String PREF_LISTINDEX = "listIndex";
    protected static final String PREF_LISTTOP = "listTop";

    /**
     * Bundle keys written in onSaveInstanceState; onRestoreInstanceState reads the list state and
     * onCreate reads the others.
     */
    protected static final String SAVED_LISTSTATE = "listState";
    protected static final String SAVED_PENDINGINFOITEM = "GettingTrackInfo";
    protected static final String SAVED_TRACKINFOTITLE = "TrackInfoTitle";
    protected static final String SAVED_TRACKINFOALBUM = "TrackInfoAlbum";
    protected static final String SAVED_TRACKINFOARTIST = "TrackInfoArtist";
    protected static final String SAVED_TRACKINFOYEAR = "TrackInfoYear";
    protected static final String SAVED_TRACKINFOSHOUTCAST = "TrackInfoShoutcast";
    protected static final String SAVED_TRACKINFODESCRIPTION = "TrackInfoDescription";
    protected static final String SAVED_TRACKINFOSCROLLY = "TrackInfoScrollY";
    protected static final String SAVED_SHOWINGTRACKINFO = "ShowingTrackInfo";
    protected static final String SAVED_STATUSTEXT = "StatusText";
    /**
     * Holds progressWanted, so a refresh spinner asked for before the options menu existed still
     * shows after recreation.
     */
    protected static final String SAVED_STARTPROGRESSWHENACTIONREADY = "StartProgressWhenActionReady";
    protected static final String SAVED_NEEDREFRESHACTION = "NeedRefreshAction";
    protected static final String SAVED_ISEXPANDABLE = "PlaylistIsExpandable";

    // Player type used by this activity when talking to the audio service
    private static final int RADIO_PLAYER_TYPE = 3;

    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
     * every time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; onCreateContextMenu here adds only the ringtone, notification, alarm
     * and share groups plus group 6 for track info, while onContextItemSelected handles every
     * group listed.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;

    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_STREAM_AND_PLAY = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET_PROGRESS = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOADED = 19;

    /**
     * Added to a list row position to get a playlist index (context menu, list clicks) and
     * subtracted to go back from index to row in goto_current_track.
     */
    private int listOffset;
    private View trackInfoView;
    /**
     * The playlist this screen shows; after onCreate it stays null when the playlist is
     * expandable, because loadPlaylist only sends a request.
     */
    Playlist playlist;
    /**
     * Item whose details were asked for from the context menu; onPrepareDialog reads it to start
     * the lookup, and it is kept in the saved state so a pending request survives recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * -1 means the source has not been looked up yet; onCreate fills it from ThemeHelper and it
     * then picks the theme and the fallback share text.
     */
    int sourceId = -1;
    /**
     * Track details shown by the info dialog; onPrepareDialog hides the matching section when one
     * is null or empty, and all of them go into the saved state.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    int trackInfoScrollY;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar progressBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    /**
     * When true, bindListAdapter may start track 0 and then clears it, so the automatic start runs
     * at most once per time it is set; onCreate clears it.
     */
    boolean initialSyncPending;
    AudioService audioService;
    AudioCacheService cacheService;
    private Radio62073AudioServiceReceiver audioReceiver;
    private Radio62073SetRingtoneReceiver ringtoneReceiver;
    private Radio62073PlaylistManagerReceiver playlistReceiver;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    boolean showingTrackInfo;
    private boolean playlistExpandable;
    String statusText;
    TrackInfoTask trackInfoTask;
    private Parcelable listState;
    /**
     * Created on first use by showToast and reused, so a new shuffle or repeat message replaces
     * the one showing instead of stacking.
     */
    private Toast toast = null;
    /**
     * The same connection object is used by both bindService calls and by unbindService in onStop,
     * which unbinding needs.
     */
    private ServiceConnection audioConnection = new AudioConnection2(this);
    /**
     * serviceBound is the established binding and bindRequested a bind already asked for; together
     * they stop onStart and playTrack from binding twice, and onStop resets both only when bound.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private PlaylistExpandTask playlistExpandTask;
    /**
     * These flags gate both building and handling of the matching context menu entries; only share
     * starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    private ServiceConnection cacheConnection = new CacheConnection4(this);
    boolean serviceReady;
    /**
     * Static, so all instances share one checker; onCreate asks it whether the action bar shows
     * home-up for the list screen.
     */
    private static HomeUpChecker listStyler = new HomeUpChecker();
    private static boolean firstStart = true;
    private boolean hasShareAction = false;
    /**
     * Set when showRefreshing runs before the refresh menu item exists; onCreateOptionsMenu then
     * shows the spinner and the flag is cleared.
     */
    private boolean progressWanted;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only when the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    boolean ready = false;
    /**
     * Posts the error runnables from onPrepareDialog so they run after the current dialog callback
     * returns.
     */
    private final Handler handler = new Handler();
    /**
     * Started by startProgress and stopped by stopProgress; each tick goes to TimerCallback, which
     * gets this activity.
     */
    ProgressTicker progressTimer = new ProgressTicker(new TimerCallback(this));
    /**
     * Posted by updateNowPlaying one second after a refresh while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater6(this);
    RingtoneTask playlistLoader;
    /**
     * Display rotation read at the end of onCreate; stays -1 when no default display is returned.
     */
    private int rotation = -1;

    /**
     * Builds the share or description text as title, then album, artist and year in brackets
     * joined by commas, then the URI for remote items. Example: title "T", album "A", no artist,
     * year "Y" gives "T (A, Y)"; an item without a title gives just its URI, with no second URI
     * added. The result always goes through the listening_to format, even when desc stays empty
     * for a null item.
     */
    private String describeItem(AudioItem audioItem)
    {
        String desc = "";

        if (audioItem == null)
        {
        }
        else if (audioItem.getTitle() != null && audioItem.getTitle().length() > 0)
        {
            desc = audioItem.getTitle();
            
            // append album, artist, and year as appropriate
            String album = audioItem.getAlbum();
            String artist = audioItem.getArtist();
            String year = audioItem.getYear();
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);
            // The bracket part is added only when at least one of the three values is present, so
            // a bare title gets no empty "()".
            if (hasAlbum || hasArtist || hasYear)
            {
                desc += " (";
                if (hasAlbum)
                {
                    desc += album;
                    if (hasArtist)
                    {
                        desc += ", " + artist;
                    }
                    
                    if (hasYear)
                    {
                        desc += ", " + year;
                    }
                }
                else if (hasArtist)
                {
                    desc += artist;
                    if (hasYear)
                    {
                        desc += ", " + year;
                    }
                }
                else if (hasYear)
                {
                    desc += year;
                }
                
                desc += ")";
            }
            
            // Remote items also get their URI, so a shared message names the stream address.
            if (audioItem.isRemote())
            {
                if (desc.length() > 0)
                {
                    desc += " ";
                }
                desc += audioItem.getUri();
            }
        }
        else
        {
            String uriString = audioItem.getUri();
            if (uriString != null && uriString.length() > 0)
            {
                desc = audioItem.getUri();
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound after
     * checking, in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and a phone service for ringtones. Each failed check shows a long toast and stops; success
     * only starts the service, whose result comes back to the receiver registered in onStart.
     */
    private void setAsSound(int trackPos, int type)
    {
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (hasExternalStorage)
        {
            if (playlist != null)
            {
                AudioItem item = 
                    playlist.isValidIndex(trackPos) ? playlist.getItem(trackPos) : null;

                if (item != null)
                {
                    // A live stream has no file to hand over, so any sound type is refused for it.
                    if (item.getSource().isLiveStream())
                    {
                        Toast.makeText(Radio62073.this, 
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    // Ringtones need a phone service
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(Radio62073.this, 
                            R.string.unable_to_set_ringtone_on_wifi, 
                            Toast.LENGTH_LONG
                        ).show();
                    }
                    else
                    {
                        // The service gets the item, the playlist folder and the sound type, so it
                        // can find the file relative to that folder.
                        Intent intent = 
                            new Intent(Radio62073.this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", 
                                playlist.getFolder()
                            );
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(Radio62073.this, 
                        R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
            else
            {
                Toast.makeText(Radio62073.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(Radio62073.this, 
                getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
                Toast.LENGTH_LONG
            ).show();
        }
    }

    // Ask the playlist manager to load the saved playlist unless it is older than maxAgeMillis
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.action.LOAD",
                null, this, Radio62073_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the list adapter the first time and only swaps its playlist afterwards, so the list
     * view keeps one adapter while the playlist object changes. Then restores the scroll position
     * saved by saveListPosition and, if initialSyncPending is set, may start playback.
     */
    void bindListAdapter(final ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = 
                    new PlaylistAdapter(Radio62073.this,
                        playlist, R.layout.audio_list_row_radio62073
                    );
                setListAdapter(adapter);
            }
            else
            {
                // The cast holds because the adapter set above is the only adapter type this class
                // installs.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore list scroll position
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null)
            {
                int index = 
                    sharedPreferences.getInt(PREF_LISTINDEX, 0);
                int top =
                    sharedPreferences.getInt(PREF_LISTTOP, 0);

                // Missing preferences give index 0 and offset 0, which puts the list at the top.
                getListView().setSelectionFromTop(index, top);
            }

            // See if we should start streaming
            if (initialSyncPending && playlist != null && audioService != null)
            {
                // Playback starts on track 0 only when the service is idle or is playing a
                // different playlist; if it is already playing this playlist, it keeps the track
                // it has. Example: service busy with another screen's playlist, samePlaylist
                // false, so track 0 of this one starts.
                boolean samePlaylist = 
                    playlist.isSameAs(audioService.getPlaylist());

                if (audioService.hasIdleState()
                    || (audioService.isPlayingOther() && !samePlaylist))
                {
                    playTrack(0);
                }

                initialSyncPending = false;
            }
        }
    }

    /**
     * Applies the play order to both the screen's playlist and the service's current one, so it
     * takes effect whether or not playback is running, then stores it by enum name. A null or
     * empty message, as the options menu passes, changes the mode without a toast.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
        }

        if (audioService != null)
        {
            Playlist p = audioService.getPlaylist();
            if (p != null)
            {
                p.setPlayOrder(playOrder);
            }
        }

        SharedPreferences sharedPreferences = 
            getSharedPreferences(AUDIO_ACTIVITY_NAME, MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(SETTING_PLAYLIST_MODE, playOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode through its own setter
     * rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences sharedPreferences = 
            getSharedPreferences(AUDIO_ACTIVITY_NAME, MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putString(SETTING_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    // Show a message, reusing a single toast
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // One toast is created on first use and its text replaced each time, so quick toggles
            // show only the newest message.
            if (toast == null)
            {
                toast = Toast.makeText(Radio62073.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Show/hide the play and pause buttons
    void updatePlayButtons(boolean isPlaying)
    {
        boolean showPause = isPlaying && isPlayingPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (showPause)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
               && new File(cacheService.getCachedFilePath(uri)).exists();
    }

    // Start the given track, binding to the service if not yet bound
    void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(RADIO_PLAYER_TYPE);
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getStartAction(), null, 
                            Radio62073.this, audioService.getClass()
                );
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", position);
                startService(intent);

                // Clearing the cached view makes updateNowPlaying write the new title, because it
                // sets the title only when trackTitleView is null.
                trackTitleView = null;
                if (serviceBound)
                {
                    updateNowPlaying();
                }
                else
                {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the service while keeping playback where it is. If the
     * service has no playlist, the new one is set directly; if it holds another copy of this
     * playlist, the current index is carried over; if it holds a different playlist, it is left
     * alone and the method returns.
     */
    void syncPlaylist(Playlist newPlaylist)
    {
        if (audioService == null || newPlaylist == null)
        {
            return;
        }
        Playlist old = audioService.getPlaylist();
        if (old != null)
        {
            Playlist.reset();

            // Same playlist object: nothing to migrate
            if (old.matches(this.playlist))
            {
            }
            // Another copy of the same playlist: carry the current index over
            else if (old.isSameAs(newPlaylist))
            {
                // The stored index is trusted only if it still points at the item the service is
                // playing; otherwise the item is looked up in the new list, first as an item and
                // then by URI. Example: old index 4, but the playing item sits at 6 in the new
                // list, so the new list gets index 6.
                int currentIndex = old.getCurrentIndex();
                if (currentIndex == -1
                    || !AudioItem.isSameItem(old.getItem(currentIndex), audioService.getCurrentItem()))
                {
                    // Find the current item in the new playlist
                    AudioItem current = audioService.getCurrentItem();
                    currentIndex = current != null ? newPlaylist.indexOf(current) : -1;
                    if (currentIndex == -1 && current != null)
                    {
                        currentIndex = newPlaylist.indexOf(current.getUri());
                    }
                }
                // An index that could not be found stays -1 and is not set, leaving the new list's
                // own current index.
                if (newPlaylist.isValidIndex(currentIndex))
                {
                    newPlaylist.setCurrentIndex(currentIndex);
                }
            }
            else
            {
                // A different playlist is active
                return;
            }

            // Update playlist state
            newPlaylist.setPlaybackState(audioService.getPlaybackState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.setPlayerType(RADIO_PLAYER_TYPE);
    }

    /**
     * Looks the view up only once and then reuses it; if the layout lacks it, the call does
     * nothing.
     */
    void setTimeText(String timeText)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other type throws, and setAsSound
     * receives only those three from onContextItemSelected.
     */
    private String getSoundTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is stored even when the view is missing, so onSaveInstanceState can still save it
     * and onCreate can show it again.
     */
    void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. The playlist is built without fromResources, unlike the one in onCreate, and is
     * passed to the manager through its static setter before the service starts. The refresh
     * spinner shows until the result comes back; if building fails, a toast shows and the current
     * playlist is bound again.
     */
    final void expandPlaylist()
    {
        Intent intent =
            new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Radio62073_PlaylistManager.class);

        // The current play order is carried over so a refresh does not reset shuffle.
        final PlayOrder mode = getPlaylistMode();
        Playlist p =
            new PlaylistBuilder(this)
                .setId(PLAYLIST_SOURCE)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(mode)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        if (p != null)
        {
            Radio62073_PlaylistManager.setPlaylist(p);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Radio62073_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Radio62073_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Radio62073_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Radio62073_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", 
                    PLAYLIST_FILENAME);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(intent);
    
            showRefreshing();
        }
        else
        {
            Toast.makeText(this, 
                R.string.unable_to_expand_playlist, 
                Toast.LENGTH_LONG
            ).show();

            bindListAdapter(getListView());
        }
    }

    /**
     * The play order of the screen's playlist, else of the service's, else SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlayOrder();
            }
            else
            {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and the pixel offset of its top edge, which bindListAdapter
     * restores with setSelectionFromTop. Example: row 12 scrolled 30 pixels up gives index 12 and
     * top -30. With no visible child the offset is 0.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null ? 0 : child.getTop());

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putInt(PREF_LISTINDEX, index);
                editor.putInt(PREF_LISTTOP, top);
                // Player state and current track are saved only when a playlist exists; commit
                // writes before returning.
                if (playlist != null)
                {
                    editor.putString(SETTING_PLAYER_STATE, 
                            playlist.getPlayerState().name()
                    );
                    editor.putInt(SETTING_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The shared test for "the service is playing this screen's playlist", used by the buttons,
     * prev and next, and updateNowPlaying.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null
               && playlist != null
               && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been looked up, so the timer does not run with nowhere
     * to show the time.
     */
    void startProgress()
    {
        if (progressTimer != null && currentTimeView != null)
        {
            progressTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone service; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text for the share action: the service's track title while a track is loaded (the no_track
     * placeholder is skipped), with the URI added for remote items. Otherwise it uses the
     * description of the playlist's current item, and last the source name from ThemeHelper.
     */
    private Intent createShareIntent()
    {
        String desc = "";
        
        if (audioService != null && audioService.hasTrackLoaded())
        {
            String title = audioService.getTrackTitle();
            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track)))
            {
                desc = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote())
            {
                if (desc.length() > 0)
                {
                    desc += " ";
                }
                desc += item.getUri();
            }
        }
        else if (playlist != null)
        {
            if (playlist.getCurrentIndex() != -1)
            {
                desc = describeItem(playlist.getCurrentItem());
            }
        }
        
        if (desc.length() == 0)
        {
            desc = getString(R.string.listening_to, ThemeHelper.getSourceName(this, sourceId));
        }
        
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_TEXT, desc);
        return i;
    }

    /**
     * If the refresh item is not created yet, the wish is only recorded in progressWanted, and
     * onCreateOptionsMenu applies it once the item exists.
     */
    private void showRefreshing()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        }
        else
        {
            progressWanted = true;
        }
    }

    // Reset the seek bar and the time display
    void resetProgress()
    {
        if (progressBar == null)
        {
            progressBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (progressBar != null)
        {
            progressBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Clears progressWanted as well, so a pending spinner is not shown by a later
     * onCreateOptionsMenu.
     */
    final void hideRefreshing()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }

    /**
     * Updates the title, time and buttons only while the service plays this playlist. The title is
     * written only when trackTitleView is null, after playTrack or onStop cleared it. A position
     * of -1 shows "0:00", and while playing progressUpdater is queued one second later.
     */
    final void updateNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasTrackLoaded())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getTrackTitle());
                }

                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (currentTimeView != null)
                    {
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayButtons(isPlaying);
        }
    }

    /**
     * The playlist goes to the manager through its static setter first, then the SAVE request
     * starts the service.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.action.SAVE",
                null, this, Radio62073_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio62073_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void stopProgress()
    {
        if (progressTimer != null)
        {
            progressTimer.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is told before super, because super may finish the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play starts the service at the playlist's current index (0 with no playlist), passing the
     * player type both to the service object and as an extra. Prev and next go through the service
     * while it plays this playlist; otherwise they only move the playlist's current item and
     * redraw the list, so the highlight moves without playing.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(RADIO_PLAYER_TYPE);

                    Intent i =
                        new Intent(audioService.getStartAction(), null,
                            Radio62073.this, audioService.getClass()
                        );

                    int trackIndex =
                        playlist != null ?
                            playlist.getCurrentIndex()
                            : 0;
                    i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 
                            RADIO_PLAYER_TYPE);

                    startService(i);
                    Analytics.trackEvent("Radio", "Play", "Radio62073");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent i =
                        new Intent(audioService.getPauseAction(), null, 
                                Radio62073.this, audioService.getClass()
                    );
                    startService(i);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent i =
                        new Intent(audioService.getStopAction(), null, 
                                Radio62073.this, audioService.getClass()
                    );
                    startService(i);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent i =
                        new Intent(audioService.getPreviousAction(), null, 
                                Radio62073.this, audioService.getClass()
                    );
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(
                            Radio62073.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG
                        ).show();
                    }

                }


            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent i =
                        new Intent(audioService.getNextAction(), null, 
                                Radio62073.this, audioService.getClass()
                    );
                    startService(i);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null)
                        {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        Toast.makeText(
                            Radio62073.this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG
                        ).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as shuffled, so the toggle always goes
                // back to SEQUENTIAL from it.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; with no playlist the
                // cycle starts from OFF, so the first tap sets ONE_TRACK.
                RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, 
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, 
                            getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, 
                            getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the list row position set in onCreateContextMenu, and listOffset turns it
     * into a playlist index. Every group handled below returns true even when its flag or a null
     * check skips the action, so only unknown groups reach super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean didSomething = false;
        int index = -1;

        index = item.getItemId();
        if (index != -1)
        {
            index += listOffset;

            int groupId = item.getGroupId();
            switch (groupId)
            {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_NOTIFICATION:
                    if (notificationEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_ALARM:
                    if (alarmEnabled)
                    {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_SHARE:
                    if (shareEnabled)
                    {
                        Intent i = null;
                        if (playlist != null)
                        {
                            // getItem is called without isValidIndex here, unlike in setAsSound; a
                            // null result shows a toast.
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null)
                            {
                                String desc = describeItem(audioItem);
                                if (desc.length() == 0)
                                {
                                    desc =
                                        getString(R.string.listening_to, ThemeHelper.getSourceName(this,
                                            sourceId));
                                }
                                i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(android.content.Intent.EXTRA_TEXT, desc);
                            }
                            else
                            {
                                Toast.makeText(this, 
                                        R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, 
                                    Toast.LENGTH_LONG).show();
                        }

                        if (i != null)
                        {
                            startActivity(i);
                        }
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_DELETE_DOWNLOADED:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            // While the cache service is bound it is called directly; otherwise
                            // the same request goes to AudioCacheService as an intent carrying the
                            // URI.
                            if (cacheService != null)
                            {
                                cacheService.deleteItem(audioItem.getUri());
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_RESET_PROGRESS:
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        // The service is rewound only when it plays this playlist and the item is
                        // the current one; otherwise just the cached resume position is reset.
                        if (playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index))
                        {
                            audioService.setPlayerType(RADIO_PLAYER_TYPE);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setPosition(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }

                        // The list is redrawn only when a position was actually reset, so rows
                        // showing progress are refreshed.
                        if (changed)
                        {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_PAUSE:
                    if (audioService != null && playlist != null)
                    {
                        // Pause and stop act only when this row is the current item of the
                        // playlist the service is playing; for any other row the menu item does
                        // nothing.
                        boolean canPlay = playlist.isSameAs(audioService.getPlaylist())
                                          && playlist.isCurrentIndex(index);
                        if (canPlay)
                        {
                            audioService.setPlayerType(RADIO_PLAYER_TYPE);
                            audioService.setAutoResume(false);

                            Intent i =
                                new Intent(audioService.getPauseAction(), null, 
                                        Radio62073.this, audioService.getClass()
                            );
                            startService(i);
                        }
                    }
                    didSomething = true;
                    break;

                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null)
                    {
                        boolean canPlay = playlist.isSameAs(audioService.getPlaylist())
                                          && playlist.isCurrentIndex(index);
                        if (canPlay)
                        {
                            audioService.setPlayerType(RADIO_PLAYER_TYPE);
                            audioService.setAutoResume(false);

                            Intent i =
                                new Intent(audioService.getStopAction(), null, 
                                        Radio62073.this, audioService.getClass()
                            );
                            startService(i);
                        }
                    }
                    didSomething = true;
                    break;

                // Play and stream-and-play both go through playTrack and so behave the same here.
                case MENU_GROUP_PLAY:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio62073");
                    didSomething = true;
                    break;

                case MENU_GROUP_STREAM_AND_PLAY:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio62073");
                    didSomething = true;
                    break;

                // Only downloadable items that are not live streams are fetched; the bound-service
                // call and the intent fallback both ask for the same download, here with playback
                // afterwards.
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio62073");
                        }
                    }
                    didSomething = true;
                    break;

                // Same as download-and-play but with playback afterwards turned off.
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isDownloadable()
                            && !audioItem.getSource().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    didSomething = true;
                    break;

                // Group 6 is the track info entry added in onCreateContextMenu. Showing the
                // progress dialog leads to onPrepareDialog, which starts the lookup for
                // pendingInfoItem.
                case 6:
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null)
                        {
                            audioItem.getSource().isLiveStream();

                            pendingInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    didSomething = true;
                    break;
            }
        }

        if (!didSomething)
        {
            didSomething = super.onContextItemSelected(item);
        }

        return didSomething;
    }

    /**
     * Sets up the controls, action bar, context menu and background, then restores saved state and
     * only after that builds or requests the playlist, so the restored showingTrackInfo can set
     * the load age. If the playlist manager is already loading or expanding, no new request is
     * sent and only the refresh spinner is restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // populate the music controls
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so findViewById
            // for the buttons still works.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = 
                    (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    // If the color cannot be parsed, the title keeps the layout's color.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parse("#1c1c1c"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // ignore
                    }
                }
            }
        }

        // hook up pause and play buttons
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Start tracking
        Analytics.startSession((Context)this);

        // Set up the actionbar
        if (sourceId == -1)
        {
            sourceId = ThemeHelper.getSourceId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            boolean progressVisible = false;
            ThemeHelper.applyActionBar(actionBar, progressVisible,
                    listStyler.shouldUseHomeUp(this, "list"));

            ThemeHelper.applyTheme(this, actionBar, sourceId);
        }

        // Hook the context menu to the list view
        final ListView listView = getListView();
        // Registered only on the list view, which is why onCreateContextMenu can cast menuInfo to
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);

        // Load the background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.load(backgroundImage, getResources(),
                R.drawable.radio62073_background_image);
        }

        boolean restored = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWINGTRACKINFO);
            pendingInfoItem = savedInstanceState.getParcelable(SAVED_PENDINGINFOITEM);
            // A pending info request or an open info dialog counts as restored, which makes the
            // playlist load below accept any age.
            restored = pendingInfoItem != null || showingTrackInfo;
            infoTitle = savedInstanceState.getString(SAVED_TRACKINFOTITLE);
            infoAlbum = savedInstanceState.getString(SAVED_TRACKINFOALBUM);
            infoArtist = savedInstanceState.getString(SAVED_TRACKINFOARTIST);
            infoYear = savedInstanceState.getString(SAVED_TRACKINFOYEAR);
            infoShoutcast = savedInstanceState.getString(SAVED_TRACKINFOSHOUTCAST);
            infoDescription = savedInstanceState.getString(SAVED_TRACKINFODESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACKINFOSCROLLY, 0);
            statusText = savedInstanceState.getString(SAVED_STATUSTEXT);
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressWanted = savedInstanceState.getBoolean(SAVED_STARTPROGRESSWHENACTIONREADY);
            needRefreshAction = savedInstanceState.getBoolean(SAVED_NEEDREFRESHACTION);
            playlistExpandable = savedInstanceState.getBoolean(SAVED_ISEXPANDABLE);
        }

        initialSyncPending = false;

        // Build or load the playlist unless the playlist manager is already busy with it
        if (!Radio62073_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio62073_track_types,
                    R.array.Radio62073_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;

                // A fresh start accepts a saved playlist up to 86400000 ms (24 hours) old; a
                // restored screen passes 0.
                long maxAgeMillis =
                    !showingTrackInfo && !restored ?
                        86400000L
                        : 0L;
                loadPlaylist(maxAgeMillis);
            }
            else
            {
                // Not expandable: the playlist is built straight from the four resource arrays and
                // bound at once, with no request to the manager.
                playlist =
                    new PlaylistBuilder(this).setId(PLAYLIST_SOURCE)
                        .fromResources(
                            this,
                            R.array.Radio62073_track_files,
                            R.array.Radio62073_track_titles,
                            R.array.Radio62073_track_descriptions,
                            R.array.Radio62073_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();

                bindListAdapter(listView);
            }
        }
        else
        {
            // On a fresh create the expandable flag and refresh action are worked out here; on
            // recreation the saved values read above are kept.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio62073_track_types,
                        R.array.Radio62073_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Radio62073_PlaylistManager.isExpanding(this))
            {
                showRefreshing();
            }
        }

        // Make the media stream available to be managed with the volume buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        AppInitializer.initialize(this);

        // Get the initial rotation so we'll know if it changed
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        // getDefaultDisplay is read right after getSystemService without a null check on the
        // WindowManager.
        Display d = wm.getDefaultDisplay();
        if (d != null)
        {
            rotation = d.getRotation();
        }
    }

    /**
     * Adds the entries for one list row. The row position, not the playlist index, is stored as
     * item id, so onContextItemSelected adds listOffset again. The track info entry is added only
     * when the item exists, and the ringtone entry also needs a phone service.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService())
            {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled)
            {
                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled)
            {
                menu.add(MENU_GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled)
            {
                menu.add(MENU_GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog the first time its id is shown; the content is filled in onPrepareDialog.
     * The track info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
     * reach its fields and scroll view.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog is passed to ProgressCancelListener3, which gets
                // this activity.
                pd.setOnCancelListener(new ProgressCancelListener3(this));
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater i = LayoutInflater.from(this);
                View view =
                    i.inflate(R.layout.audio_track_info, null);

                trackInfoView = view;

                AlertDialog.Builder builder = 
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                        .setOnCancelListener(new InfoCancelListener(this));

                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share item stays only when hasShareAction is set, and then gets its share intent built
     * now. The refresh item stays only when needRefreshAction is set; a spinner asked for earlier
     * through progressWanted is shown once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean showMenu = true;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (hasShareAction)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent i = createShareIntent();
                provider.setShareIntent(i);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.addThemeMenuItems(inflater, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted)
            {
                showRefreshing();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return showMenu && super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info lookup and drops the service reference and background image, so
     * neither outlives the activity.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Turns the row into a playlist index; a negative result is ignored, so no track starts.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int newpos = listOffset + position;

        if (newpos >= 0)
        {
            playTrack(newpos);
            Analytics.trackEvent("Radio", "Play", "Radio62073");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set didSomething stop there; the others, including both shuffle items, also go to
     * ThemeHelper.handleMenuItem and then super. Repeat items only act when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean didSomething = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent i =
                        new Intent(audioService.getStopAction(), null, 
                                Radio62073.this, audioService.getClass()
                    );
                    startService(i);
                }
                didSomething = true;
                break;

            // The scroll position is saved before the expand request so it can be restored when
            // the new playlist is bound.
            case R.id.refresh:
                // Save the list position...
                saveListPosition();

                // ...then refresh the list
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio62073");
                Analytics.trackEventDetail("Radio", "Refresh", null);

                didSomething = true;
                break;

            case R.id.share:
                Intent i = createShareIntent();
                startActivity(i);

                didSomething = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    didSomething = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    didSomething = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    didSomething = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // Uses the service's current index while it plays this playlist, since it may
                    // be ahead of the screen's copy; otherwise the screen's own index. A valid
                    // index is turned back into a list row with listOffset, and any other case
                    // shows the no_current_track toast.
                    int currentIndex = (service != null && isPlayingPlaylist())
                            ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex))
                    {
                        getListView().setSelection(currentIndex - listOffset);
                        didSomething = true;
                        break;
                    }
                }

                Toast.makeText(
                    Radio62073.this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG
                ).show();
                didSomething = true;
                break;
        }

        return didSomething 
               || ThemeHelper.handleMenuItem(this, item)
               || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on every pause, so it survives the activity being killed after
     * this point.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    /**
     * For the info dialog, each of the five detail sections (heading, rule line and text) is shown
     * or hidden together depending on whether its value is empty. For the progress dialog, the
     * lookup for pendingInfoItem starts here and fills the info fields later through its callback.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView t =
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (t != null)
                {
                    // An empty title still fills the title line with the track_has_no_title text
                    // rather than hiding it.
                    if (infoTitle != null && infoTitle.length() > 0)
                    {
                        t.setText(infoTitle);
                    }
                    else
                    {
                        t.setText(getString(R.string.track_has_no_title));
                    }
                }

                // show/hide and set artist info
                View artistHeader =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistRule =
                    trackInfoView.findViewById(R.id.artist_line);
                t =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0)
                {
                    if (artistHeader != null)
                    {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistRule != null)
                    {
                        artistRule.setVisibility(View.VISIBLE);
                    }
                    if (t != null)
                    {
                        t.setText(infoArtist);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeader != null)
                    {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistRule != null)
                    {
                        artistRule.setVisibility(View.GONE);
                    }
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }

                // show/hide and set album info
                View albumHeader =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumRule =
                    trackInfoView.findViewById(R.id.album_line);
                t =
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0)
                {
                    if (albumHeader != null)
                    {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumRule != null)
                    {
                        albumRule.setVisibility(View.VISIBLE);
                    }
                    if (t != null)
                    {
                        t.setText(infoAlbum);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeader != null)
                    {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumRule != null)
                    {
                        albumRule.setVisibility(View.GONE);
                    }
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }

                // show/hide and set year info
                View yearHeader =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearRule =
                    trackInfoView.findViewById(R.id.year_line);
                t =
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0)
                {
                    if (yearHeader != null)
                    {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearRule != null)
                    {
                        yearRule.setVisibility(View.VISIBLE);
                    }
                    if (t != null)
                    {
                        t.setText(infoYear);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeader != null)
                    {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearRule != null)
                    {
                        yearRule.setVisibility(View.GONE);
                    }
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }

                // show/hide and set shoutcast info
                View shoutcastHeader =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastRule =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                t =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0)
                {
                    if (shoutcastHeader != null)
                    {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastRule != null)
                    {
                        shoutcastRule.setVisibility(View.VISIBLE);
                    }
                    if (t != null)
                    {
                        t.setText(infoShoutcast);
                        t.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeader != null)
                    {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    if (shoutcastRule != null)
                    {
                        shoutcastRule.setVisibility(View.GONE);
                    }
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }

                // show/hide and set description
                View descriptionHeader =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionRule =
                    trackInfoView.findViewById(R.id.description_line);
                t =
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0)
                {
                    if (descriptionHeader != null)
                    {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (descriptionRule != null)
                    {
                        descriptionRule.setVisibility(View.VISIBLE);
                    }
                    if (t != null)
                    {
                        t.setText(infoDescription);
                        t.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Scrolling is posted so it runs after the dialog lays out its text.
                            scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (descriptionHeader != null)
                    {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    if (descriptionRule != null)
                    {
                        descriptionRule.setVisibility(View.GONE);
                    }
                    if (t != null)
                    {
                        t.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            AudioItem audioItem = pendingInfoItem;
            if (audioItem != null)
            {
                // Live streams are queried by URI through RemoteInfoTask; other items are read
                // from a packaged asset or, failing that, from their file URI.
                if (audioItem.getSource().isLiveStream())
                {
                    pendingInfoItem = audioItem;
                    TrackInfoCallback5 cb =
                        new TrackInfoCallback5(this, audioItem);

                    RemoteInfoTask remoteTask = new RemoteInfoTask(cb);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]
                    { 
                        audioItem.getUri()
                    });
                }
                else
                {
                    pendingInfoItem = audioItem;
                    TrackInfoDisplay tid = new TrackInfoDisplay(this, audioItem);

                    if (audioItem.isLocalAsset())
                    {
                        AssetInfoTask fdit = new AssetInfoTask(tid);
                        trackInfoTask = fdit;

                        try
                        {
                            String fileName = audioItem.getUri();
                            // The asset path is the playlist folder plus "/" plus the item URI, or
                            // the URI alone when there is no folder. Example: folder "audio" and
                            // URI "a.mp3" give "audio/a.mp3".
                            String path = (playlist != null) ? playlist.getFolder() : null;
                            if (path != null && !"".equals(path))
                            {
                                path += "/" + fileName;
                            }
                            else
                            {
                                path = fileName;
                            }

                            AssetFileDescriptor afd = 
                                getAssets().openFd(path);
                            fdit.execute(new AssetFileDescriptor[]
                            { 
                                afd
                            });
                        }
                        catch (IOException e)
                        {
                            // On a failed open the pending request is cleared and the error is
                            // shown by a posted runnable, after this callback returns.
                            e.printStackTrace();

                            trackInfoTask = null;
                            pendingInfoItem = null;

                            if (handler != null)
                            {
                                handler.post(new ShowInfoErrorRunnable(this, audioItem));
                            }
                        }
                    }
                    else
                    {
                        FileTrackInfoTask ftit = new FileTrackInfoTask(tid);
                        trackInfoTask = ftit;

                        ftit.execute(new String[]
                        { 
                            audioItem.getUri()
                        });
                    }
                }
            }
            else
            {
                // No pending item: a posted runnable reports it and the case is recorded in
                // analytics.
                if (handler != null)
                {
                    handler.post(new ShowNoItemRunnable(this));
                }
                Analytics.trackEventDetail("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_ABOUT)
        {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean showMenu = true;

        return showMenu && super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status expands again, a
     * SAVED status reloads if the file is at most 86400000 ms old, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Radio62073_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAgeMillis = 86400000L;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * The list state is kept until onResume, which applies it once and clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(SAVED_LISTSTATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marked true while the instance is being retained; onPause sets it back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the pending info item (only when present, so onCreate reads null
     * otherwise) and the info dialog's scroll offset while it is open, plus the info strings,
     * flags and status text that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState)
    {
        super.onSaveInstanceState(saveInstanceState);

        listState = getListView().onSaveInstanceState();
        saveInstanceState.putParcelable(SAVED_LISTSTATE, listState);
        if (pendingInfoItem != null)
        {
            saveInstanceState.putParcelable(SAVED_PENDINGINFOITEM, pendingInfoItem);
        }

        saveInstanceState.putBoolean(SAVED_SHOWINGTRACKINFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                int y = scrollView.getScrollY();
                trackInfoScrollY = y;
                saveInstanceState.putInt(SAVED_TRACKINFOSCROLLY, y);
            }
        }

        saveInstanceState.putString(SAVED_TRACKINFOTITLE, infoTitle);
        saveInstanceState.putString(SAVED_TRACKINFOALBUM, infoAlbum);
        saveInstanceState.putString(SAVED_TRACKINFOARTIST, infoArtist);
        saveInstanceState.putString(SAVED_TRACKINFOYEAR, infoYear);
        saveInstanceState.putString(SAVED_TRACKINFOSHOUTCAST, infoShoutcast);
        saveInstanceState.putString(SAVED_TRACKINFODESCRIPTION, infoDescription);

        saveInstanceState.putBoolean(SAVED_STARTPROGRESSWHENACTIONREADY, progressWanted);
        saveInstanceState.putBoolean(SAVED_NEEDREFRESHACTION, needRefreshAction);
        saveInstanceState.putBoolean(SAVED_ISEXPANDABLE, playlistExpandable);
        saveInstanceState.putString(SAVED_STATUSTEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);
        
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyBarStyle(actionBar, sourceId);

        streamType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither bound nor already requested, so starting again while a bind is
        // pending does not bind twice.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent =
                new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 
                    RADIO_PLAYER_TYPE);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and clears the field, so every start registers exactly once.
        if (audioReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio62073AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio62073SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter intentFilter =
                new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Radio62073.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio62073PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Shows the service's current state straight away instead of waiting for the next
        // broadcast.
        updateNowPlaying();
        
        Analytics.trackScreen(this, "Radio");

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * any expand task, unbinds the service and unregisters all three receivers. Cached views are
     * dropped because they may be replaced before the next start, and the refresh spinner is
     * hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Radio62073_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (playlistExpandTask != null)
        {
            playlistExpandTask.cancel(true);
            playlistExpandTask = null;
        }

        // Unbinds only when serviceBound is set, and clears both bind flags so the next onStart
        // binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);

            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // don't hold on to views (they will be recreated)
        trackTitleView = null;
        progressBar = null;
        
        hideRefreshing();

        ActivityTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;

    }
}
