/*
 * Drives a list screen for one fixed audio playlist: it builds the Playlist from resource arrays
 * or has a playlist manager service load and expand it, shows it in a ListView, and hands it to a
 * bound AudioService that plays it. Playback, caching and ringtone work run in services reached
 * through startService intents, and the broadcasts they send are caught by three receivers
 * registered in onStart and unregistered in onStop. The playlist, the service reference and the
 * shuffle and repeat modes are shared state; the modes live in a shared preferences file and are
 * pushed both to the local playlist and to the service's copy. The lifecycle sets the order:
 * onCreate loads or builds the playlist, onStart binds the service and registers receivers before
 * syncing the seek bar, and onStop saves the playlist and tears the bindings down.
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
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener itself, so every transport button and both mode indicators wired
 * in onCreate route to the single onClick method.
 */
public class Audio40983 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Theme resource id; -1 means not resolved yet, and onCreate asks ThemeHelper for it only in
     * that case. It is also passed to ThemeHelper when the share text falls back to the app title.
     */
    int themeId = -1;

    /**
     * Catches the audio service's state, now-playing text, position, track and error broadcasts;
     * created and registered in onStart, then unregistered and nulled in onStop so the next
     * onStart registers a fresh one.
     */
    private Audio40983AudioServiceReceiver audioServiceReceiver;

    /**
     * Cleared in onDestroy; nearly every playback method checks it for null first, since clicks
     * and menu items can arrive while no service is attached.
     */
    AudioService audioService;
    /**
     * Used directly for downloads, queue moves and deletions; when it is null the context menu
     * sends the same request as a startService intent to AudioCacheService instead.
     */
    AudioCacheService audioCacheService;
    /**
     * The playlist this screen lists. It may be a different object from the one the service holds,
     * so isPlayingPlaylist compares the two with isSameAs to decide whether controls act on the
     * service or only on this list.
     */
    Playlist playlist;
    /**
     * Scroll offset of the track info dialog, stored in onSaveInstanceState and read back in
     * onCreate so the dialog can reopen at the same place after recreation.
     */
    int trackInfoScrollY;
    /**
     * Metadata for the track info dialog; onPrepareDialog hides the heading, rule and text of each
     * value that is null or empty, and all six survive recreation through the saved instance
     * state.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Gates onPrepareDialog's filling of the track info views, and together with a pending lookup
     * makes onCreate pass a max age of 0 instead of one day to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Last text given to setTrackTitle, kept so onSaveInstanceState can store it and onCreate can
     * put it back on the title view.
     */
    String statusText;
    private boolean retainingInstance;
    /**
     * ListView scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * cleared so a later resume does not jump back to it.
     */
    private Parcelable listState;
    /**
     * When set, updatePlaylistAdapter starts track 0 if the service is stopped or idle on another
     * playlist, then clears it so that happens only once; onCreate resets it to false.
     */
    boolean restorePending;

    /**
     * These views are looked up lazily by their setters on first use; seekBar and trackTitle are
     * nulled in onStop so they are found again after the next start.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    SeekBar seekBar;
    private ImageButton playButton, pauseButton;
    private TextView trackTitle;
    private ImageView backgroundImage;

    /**
     * Replaced in each onStart with the value from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Audio40983PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background task that onStop cancels with interruption allowed and then drops.
     */
    private CacheRefreshTask5 loadTask;

    private Audio40983SetRingtoneReceiver setRingtoneReceiver;
    RingtoneTask pendingRingtoneTask;

    /**
     * Running track info lookup, stored by onPrepareDialog so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A single Toast reused by showToast, so rapid mode changes replace the visible message
     * instead of queueing several.
     */
    private Toast toast = null;
    /**
     * Track whose info the progress dialog is fetching; saved as the GettingTrackInfo parcel so a
     * recreated activity knows a lookup was under way.
     */
    AudioItem pendingTrackItem;

    /**
     * progressVisible remembers a spinner request made before the refresh menu item existed;
     * needRefresh decides whether that item is kept; playlistExpandable means the list is loaded
     * and expanded through the playlist manager service instead of built from resources.
     */
    private boolean progressVisible, needRefresh, playlistExpandable;
    private MenuItem refreshItem;
    private View trackInfoView;
    /**
     * Added to adapter positions to get playlist indexes and subtracted when scrolling to a
     * playlist index; with an offset of 2, list row 0 maps to playlist index 2 and index 7 maps
     * back to row 5.
     */
    private int listOffset;
    boolean playerStarted;

    /**
     * Both connections receive this activity so their callbacks can reach it;
     * audioServiceConnection is used by the binds in onStart and playTrack and released in onStop.
     */
    private ServiceConnection audioServiceConnection = new AltPlayerServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);
    /**
     * serviceBinding records that bindService has already been called; onStart binds only when
     * neither flag is set, and onStop clears both after unbinding, so one start never issues two
     * binds.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * The three sound flags gate the ringtone, notification and alarm entries both when
     * onCreateContextMenu adds them and when onContextItemSelected acts on them;
     * shareActionEnabled picks between the action bar share item and removing it.
     */
    private boolean ringtoneMenuEnabled = false, notificationMenuEnabled = false, alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true, shareActionEnabled = true;

    boolean dialogEnabled = false;

    /**
     * Created on the thread that builds the activity; onPrepareDialog posts its error runnables
     * here so they run after dialog preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Ticker whose listener is bound to this activity; progressRunnable is what refreshSeekBar
     * posts on the seek bar with a one second delay while the service is playing.
     */
    ProgressTicker positionTimer = new ProgressTicker(new PositionTickListener(this));
    Runnable progressRunnable = new SeekBarUpdater(this);

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Consulted in onCreate to decide whether the action bar shows the home-up affordance for the
     * "list" screen.
     */
    private static HomeUpChecker sViewFactory = new HomeUpChecker();
    /**
     * Read only by currentPlaybackMode, whose value the service connections hand to the service.
     */
    private static boolean sFirstRun = true;

    // Menu item group IDs
    private static final int RINGTONE_MENU_ITEM_GROUP_ID = 1;
    /**
     * The group ID tells onContextItemSelected which action an entry means, while the item ID
     * carries the list row, so each action needs its own distinct group value.
     */
    private static final int NOTIFICATION_SOUND_MENU_ITEM_GROUP_ID = 2;
    private static final int ALARM_SOUND_MENU_ITEM_GROUP_ID = 3;
    private static final int SHARE_MENU_ITEM_GROUP_ID = 4;
    private static final int TRACK_INFO_MENU_ITEM_GROUP_ID = 6;
    private static final int CACHE_AND_PLAY_MENU_ITEM_GROUP_ID = 11;
    private static final int CACHE_MENU_ITEM_GROUP_ID = 12;
    private static final int DELETE_CACHE_MENU_ITEM_GROUP_ID = 13;
    private static final int PLAY_TRACK_MENU_ITEM_GROUP_ID = 14;
    private static final int PLAY_QUEUED_MENU_ITEM_GROUP_ID = 15;
    private static final int PAUSE_TRACK_MENU_ITEM_GROUP_ID = 16;
    private static final int STOP_TRACK_MENU_ITEM_GROUP_ID = 17;
    private static final int MOVE_TO_TOP_OF_QUEUE_MENU_ITEM_GROUP_ID = 18;
    private static final int DELETE_TRACK_MENU_ITEM_GROUP_ID = 19;

    // Dialog IDs
    private static final int DIALOG_ABOUT = 0;
    /**
     * Passed to showDialog and dispatched on in both onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Builds the "listening to" text for the given track.
    private String getTrackLabel(AudioItem audioItem) {
        // Starts empty so a null item still yields the wrapped empty label. Example: title "T",
        // artist "A", empty album and year "Y" give "T (A, Y)"; with only a year it is "T (Y)"; a
        // remote item then gets a space and its URI appended.
        String label = "";
        if (audioItem != null) {
            label = audioItem.getTitle();
            if (label != null && label.length() > 0) {
                String credit1 = audioItem.getArtist();
                String credit2 = audioItem.getAlbum();
                String credit3 = audioItem.getYear();
                boolean haveCredit1 = credit1 != null && credit1.length() > 0;
                boolean haveCredit2 = credit2 != null && credit2.length() > 0;
                boolean haveCredit3 = credit3 != null && credit3.length() > 0;
                // Credits are joined with ", " in artist, album, year order, and the parentheses
                // appear only when at least one of the three is non-empty.
                if (haveCredit1 || haveCredit2 || haveCredit3) {
                    label += " (";
                    if (haveCredit1) {
                        label += credit1;
                        if (haveCredit2) {
                            label += ", " + credit2;
                        }
                        if (haveCredit3) {
                            label += ", " + credit3;
                        }
                    } else if (haveCredit2) {
                        label += credit2;
                        if (haveCredit3) {
                            label += ", " + credit3;
                        }
                    } else if (haveCredit3) {
                        label += credit3;
                    }
                    label += ")";
                }
                if (audioItem.isRemote()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += audioItem.getUri();
                }
            } else {
                // Without a title the URI alone becomes the label, and a null or empty URI becomes
                // the empty string.
                label = audioItem.getUri();
                if (label == null || label.length() <= 0) {
                    label = "";
                } else {
                    label = audioItem.getUri();
                }
            }
        }
        // Every path ends here, so the result is always the listening_to format string wrapped
        // around the composed label.
        label = getString(R.string.listening_to, label);
        return label;
    }

    /**
     * Hands the actual copy to SetRingtoneService with the item, the playlist folder and the type.
     * Checks run in order: external storage mounted, playlist present, index valid, item present,
     * not a live stream, and for the ringtone type only a phone radio; each failure shows its own
     * toast.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed on devices without a phone;
                        // only TYPE_RINGTONE needs hasPhone to be true.
                        if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file and passes the max age
     * through unchanged, e.g. 86,400,000 ms (one day) from onCreate and onRestart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.action.LOAD", null, this, Audio40983_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40983_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist, so the ListView
     * keeps the same adapter object. The scroll position comes from the activity preferences
     * written by saveListPosition, with 0 and 0 meaning the top.
     */
    void updatePlaylistAdapter(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter = null;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio40983);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // The first track is started only when nothing else has to keep going: the service is
            // stopped, or it is idle while holding a different playlist.
            if (restorePending && playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isIdle() && !isPlayingPlaylist) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    // Whether the cache service holds a local file for the given track.
    boolean isCached(String uri) {
        // The cheap checks run first, so the cache path is asked for only when the cache service
        // is bound and the URI is non-empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Applies the order to this screen's playlist and to the service's playlist, persists it, and
     * shows the message only when one is given; either playlist may be absent and is then skipped.
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist newPlaylist = null;
        if (audioService != null) {
            newPlaylist = audioService.getPlaylist();
        }
        if (newPlaylist != null) {
            newPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled only when its order differs from the freshly
                // shuffled local one; when the two already match, shuffling again would leave them
                // out of step.
                boolean sameOrder = (playlist != null ? newPlaylist.hasSameOrder(playlist) : false);
                if (!sameOrder) {
                    newPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode reads back, so this
        // value survives restarts and drives the indicator and the menu check marks.
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any value other than SHUFFLE shows the off icon, including ones added to PlayOrder
            // later.
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on this playlist independently, since either may be absent,
     * then persists REPEAT_MODE for getRepeatMode to read.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // OFF and any unlisted value share the off icon.
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Creates the shared toast lazily with empty text and then replaces its text on each call;
     * null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean forceDisplayPauseButton) {
        // Pause is shown only when the caller asks for it and the service is playing this screen's
        // playlist; otherwise play is visible and pause gone, so when both views are found exactly
        // one of them shows.
        boolean showPauseBtn = forceDisplayPauseButton && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseBtn) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseBtn) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks the view up once and caches it; a layout without time_total makes the call do nothing.
     */
    private void setTimeTotal(String timeTotalStr) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(timeTotalStr);
        }
    }

    /**
     * Moves the local cursor, then hands this playlist to the service and sends its play action
     * with the track index as an extra; nothing reaches the service when it is not attached or the
     * adapter has no item at that position.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem selection = (AudioItem) getListAdapter().getItem(position);
        if (selection != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the cached title view makes refreshSeekBar reload the title from the
            // service's now-playing text on its next pass.
            trackTitle = null;
            // A play before binding both starts and binds the service with the same intent; once
            // bound, the seek bar is refreshed right away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Decides whether an incoming playlist may replace the one the service holds, and if so
     * carries over the service's position and state before handing it over. When the service has
     * no playlist yet, the incoming one is handed over directly.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.newId();
                // The parameter shadows the field here: this.playlist is the list the screen
                // showed before, playlist is the incoming one.
                boolean isSameAsKey = currentPlaylist.isSameKey(this.playlist);
                // If the service is on a playlist with another key than this screen's and the
                // incoming list is not the same as the service's, the method returns and the
                // service keeps what it is playing.
                if (!isSameAsKey) {
                    boolean hasSameId = currentPlaylist.isSameAs(playlist);
                    if (hasSameId) {
                        int indexFromService = currentPlaylist.getCurrentIndex();
                        // The service's stored index is trusted only when it points at the item
                        // the service is actually playing; otherwise the item is searched in the
                        // new list, first by equality and then by URI, and -1 remains when nothing
                        // matches.
                        if (indexFromService == -1
                                || !AudioItem.areEqual(currentPlaylist.getItem(indexFromService), audioService.getCurrentItem())) {
                            AudioItem currentAudioItem = audioService.getCurrentItem();
                            if (currentAudioItem != null) {
                                indexFromService = playlist.indexOf(currentAudioItem);
                                if (indexFromService == -1) {
                                    indexFromService = playlist.indexOfUri(currentAudioItem.getUri());
                                }
                            } else {
                                indexFromService = -1;
                            }
                        }
                        // A -1 or out-of-range index leaves the new list's own current index
                        // unchanged.
                        if (playlist.isValidIndex(indexFromService)) {
                            playlist.setCurrentIndex(indexFromService);
                        }
                    } else {
                        return;
                    }
                }
                // Copying the service's state lets the new list reflect whether the service is
                // playing or paused.
                playlist.setState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, and the calls here pass only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    void setTimeCurrent(String timeCurrentStr) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(timeCurrentStr);
        }
    }

    /**
     * Static and package-level entry points that take the activity or its state for other classes;
     * formatTime delegates to TimeFormatter, the same formatter refreshSeekBar uses.
     */
    static void setTimeCurrentText(Audio40983 a, String text) { a.setTimeCurrent(text); }
    static String formatTime(int ms) { return TimeFormatter.format(ms); }
    static boolean currentPlaybackMode() { return sFirstRun; }
    static boolean syncPlayerState() { return false; }
    /**
     * Re-reads both modes from preferences and redraws the shuffle and repeat indicators.
     */
    static void onPlayerReady(Audio40983 a) { a.updateShuffleIndicator(a.getPlaylistMode()); a.updateRepeatIndicator(a.getRepeatMode()); }
    /**
     * Any cached track counts as protected, by delegating to isCached.
     */
    boolean isProtected(String uri) { return isCached(uri); }
    void resetTrackInfo() { pendingTrackItem = null; }
    void refreshTrackInfoViews() { trackInfoScrollY = 0; }
    void clearTrackInfoTask() { trackInfoTask = null; }

    /**
     * Stores the text in statusText before touching the view, so it is saved for recreation even
     * when the view is not found.
     */
    final void setTrackTitle(String trackTitleStr) {
        statusText = trackTitleStr;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(trackTitleStr);
        }
    }

    /**
     * Starts a playlist expansion in the manager service. Unlike onCreate, no tracks are set on
     * the builder; the resource array IDs travel in the intent and the manager fills the list.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio40983_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setId("Audio40983/playlist_351358_214224_40983")
                .setSource(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName())
                .build();
        if (playlist != null) {
            // The playlist goes to the manager through its static setter, since the intent carries
            // only resource IDs and the file name.
            Audio40983_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40983_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40983_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40983_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40983_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40983_playlist.json");
            // Asks the manager to write the expanded list to the same JSON file that loadPlaylist
            // and savePlaylist use.
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshProgress; if the menu does not exist yet, the
            // request is deferred through progressVisible.
            showRefreshProgress();
        } else {
            // On a failed build the existing playlist is rebound to the list so the screen still
            // shows something.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistAdapter(getListView());
        }
    }

    /**
     * The stored preference wins; with nothing stored the default name OFF is used.
     * RepeatMode.valueOf throws IllegalArgumentException for a stored name that matches no
     * constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 0);
        if (settings != null) {
            playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its pixel offset, e.g. row 5 scrolled 12 px above the list
     * edge is stored as 5 and -12, which setSelectionFromTop in updatePlaylistAdapter restores
     * exactly; playback state and current index are added when a playlist exists.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // Controls use this to decide whether to talk to the service or only move the local
        // cursor.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports that
        // there is none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses the text in priority order: the prepared service's now-playing text unless it equals
     * no_track, plus a remote item's URI; otherwise the label of this playlist's current item; and
     * when both are empty, the app title wrapped in listening_to. The result is always a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.isRemote()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += audioItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getTrackLabel(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * The action view can be set only after onCreateOptionsMenu has stored refreshItem; before
     * that the request is kept in progressVisible and replayed there.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Clears both the visible spinner and any request still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressVisible = false;
    }

    /*
     * Methods related to playing audio
     */

    final void refreshSeekBar() {
        // Looked up on every call because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only when the service is playing this screen's playlist;
            // otherwise it is just disabled and keeps its last values.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    // The max equals the service's duration, so progress can take the raw value
                    // from getPosition in the same units.
                    seekBar.setMax(duration);
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPos = audioService.getPosition();
                    // A position of -1 is shown as 0 and "0:00"; a duration of -1 likewise shows a
                    // total of "0:00".
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setTimeCurrent(TimeFormatter.format(currentPos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration2 = audioService.getDuration();
                    if (duration2 != -1) {
                        setTimeTotal(TimeFormatter.format(duration2));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // The updater is posted only while playing, so a paused track is not
                        // polled; it runs one second later on the seek bar's queue.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, and the play/pause pair is synced to
                // the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Registers the playlist through the manager's static setter before starting the service,
     * because the SAVE intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.action.SAVE", null, this, Audio40983_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40983_playlist.json");
        Audio40983_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /*
     * Overridden Activity methods
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, since super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each transport button either sends an action intent to the service's class or, when the
        // service is not on this playlist, works only on the local list.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays from the playlist's current index, or from 0 when there is no
                    // playlist.
                    serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    serviceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    Analytics.trackEvent("Audio", "Play", "Audio40983");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    // With no service on this playlist, prev and next only move the local cursor
                    // and redraw the list so the marked row follows; nothing starts playing.
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between two states; repeat cycles OFF to ONE_TRACK to ALL_TRACKS
                // and back to OFF, each step with its own toast.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item ID is the adapter row stored by onCreateContextMenu; adding listOffset turns it
        // back into a playlist index. A -1 ID, or a group not handled here, goes to super.
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            position += this.listOffset;
            result = true;
            switch (item.getGroupId()) {
                case RINGTONE_MENU_ITEM_GROUP_ID:
                    // The enable flags are checked again here, not only when the menu is built.
                    if (ringtoneMenuEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_MENU_ITEM_GROUP_ID:
                    if (notificationMenuEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_MENU_ITEM_GROUP_ID:
                    if (alarmMenuEnabled) {
                        this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_ITEM_GROUP_ID:
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        AudioItem selection = null;
                        // The shared text for a row is built by getTrackLabel, with the app title
                        // as the fallback text.
                        if (playlist != null) {
                            selection = playlist.getItem(position);
                            if (selection != null) {
                                String shareText = getTrackLabel(selection);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getAppTitle(this,
                                            themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case TRACK_INFO_MENU_ITEM_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // The item is parked in pendingTrackItem and the progress dialog is
                            // shown; onPrepareDialog picks the item up and starts the lookup.
                            this.pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case CACHE_AND_PLAY_MENU_ITEM_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Only cacheable, non-live items are downloaded; the bound cache
                            // service is called directly, otherwise a DOWNLOAD intent with
                            // AUTOPLAY true goes to AudioCacheService. The cache-only entry below
                            // works the same with AUTOPLAY false.
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Audio",
                                        "Play",
                                        "Audio40983");
                            }
                        }
                    }
                    break;
                case CACHE_MENU_ITEM_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case DELETE_CACHE_MENU_ITEM_GROUP_ID:
                    // Cancelling needs the bound cache service; there is no intent path for it.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case PLAY_TRACK_MENU_ITEM_GROUP_ID:
                    playTrack(position);
                    Analytics.trackEvent("Audio",
                            "Play",
                            "Audio40983");
                    break;
                // A queued play starts the chosen track directly, exactly like a plain play.
                case PLAY_QUEUED_MENU_ITEM_GROUP_ID:
                    playTrack(position);
                    Analytics.trackEvent("Audio",
                            "Play",
                            "Audio40983");
                    break;
                case PAUSE_TRACK_MENU_ITEM_GROUP_ID:
                    // Pause and stop apply only when the service is playing this playlist and the
                    // chosen row is its current track; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            handled = true;
                        }
                        if (handled) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case STOP_TRACK_MENU_ITEM_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            handled = true;
                        }
                        if (handled) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case MOVE_TO_TOP_OF_QUEUE_MENU_ITEM_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        // For the current track of the playing list, the service queue position is
                        // reset to 0 and the cache queue entry moved to the front; otherwise only
                        // the cache queue is reordered. The list is redrawn when either happened.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrent(position)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            audioService.setQueuePosition(0);
                            if (audioCacheService != null) {
                                audioCacheService.moveInQueue(playlist.getTrackUri(position), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.moveInQueue(playlist.getTrackUri(position), 0);
                            handled = true;
                        }

                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_TRACK_MENU_ITEM_GROUP_ID:
                    if (playlist != null) {
                        // Deletion goes to the bound cache service, or as a DELETE intent with the
                        // item's URI when it is not bound.
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Setup runs in order: inflate the controls, wire the buttons, apply the theme, restore
        // saved state, then load or build the playlist.
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated ID of -1 (View.NO_ID) leaves the inflated root with the ID from its own
            // layout.
            stub.setInflatedId(-1);
            View vw = stub.inflate();
            if (vw == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView statusText = (TextView) vw.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // A color string the parser rejects leaves the title with its layout
                        // color.
                        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException exc) {
                    }
                }
            }
        }
        // Buttons missing from the inflated layout are skipped, so every listener is optional.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevBtn = (ImageButton) findViewById(R.id.prev);
        if (prevBtn != null) {
            prevBtn.setOnClickListener(this);
        }
        ImageButton nextBtn = (ImageButton) findViewById(R.id.next);
        if (nextBtn != null) {
            nextBtn.setOnClickListener(this);
        }
        View shuffleBtn = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleBtn != null) {
            shuffleBtn.setOnClickListener(this);
        }
        View repeatBtn = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatBtn != null) {
            repeatBtn.setOnClickListener(this);
        }
        Analytics.init(this);
        // Resolved only while still -1, so a theme id already set is kept.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sViewFactory.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio40983_background_image);
        }
        boolean lookedUpTrackInfo = false;
        // Restores what onSaveInstanceState wrote; lookedUpTrackInfo becomes true when a lookup
        // was pending or the dialog was showing.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                lookedUpTrackInfo = true;
            } else if (showingTrackInfo) {
                lookedUpTrackInfo = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restoring this lets onCreateOptionsMenu show the spinner again if a refresh was
            // running before recreation.
            progressVisible = bundle.getBoolean("StartProgressWhenActionReady");
            needRefresh = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        restorePending = false;
        // When the manager service is already loading or expanding, no new load starts and the
        // result arrives by broadcast; on a fresh start expandability is still computed so the
        // refresh item appears.
        if (Audio40983_PlaylistManager.isLoadingOrExpanding(this)) {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40983_track_types,
                        R.array.Audio40983_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio40983_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio40983_track_types,
                    R.array.Audio40983_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, well inside int range before
                // widening to long.
                long maxAgeMillis = 24 * 60 * 60 * 1000;
                // When track info was being shown or fetched, 0 is passed instead of one day.
                if (showingTrackInfo || lookedUpTrackInfo) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the saved order and repeat mode, and the list is bound at once.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setId("Audio40983/playlist_351358_214224_40983")
                        .setTracks(this, R.array.Audio40983_track_files,
                                R.array.Audio40983_track_titles,
                                R.array.Audio40983_track_descriptions,
                                R.array.Audio40983_track_types)
                        .setSource(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName())
                        .build();
                updatePlaylistAdapter(listView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppInitializer.init(this);
        // Rotation recorded once creation is otherwise complete.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // info.position is the adapter row; the entries use it as their item ID so
        // onContextItemSelected can add listOffset again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            AudioItem audioItem = null;
            // Rows outside the playlist get no header and none of the entries below.
            if (playlist.isValidIndex(position)) {
                audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(TRACK_INFO_MENU_ITEM_GROUP_ID,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneMenuEnabled) {
                    // The ringtone entry appears only on devices with a phone, matching the check
                    // in setAsRingtone.
                    if (hasPhone()) {
                        menu.add(RINGTONE_MENU_ITEM_GROUP_ID,
                                info.position,
                                0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationMenuEnabled) {
                    menu.add(NOTIFICATION_SOUND_MENU_ITEM_GROUP_ID, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmMenuEnabled) {
                    menu.add(ALARM_SOUND_MENU_ITEM_GROUP_ID,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareMenuEnabled) {
                    menu.add(SHARE_MENU_ITEM_GROUP_ID,
                            info.position,
                            0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Calls the correct <code>create...</code> method according to <code>id</code>.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its views.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener3(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Indeterminate dialog with a cancel listener bound to this activity; the lookup
                // itself starts in onPrepareDialog, which runs on every show.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                shareActionProvider.a(createShareIntent());
            }
        } else {
            // With the share action disabled, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateMenu(inflater, menu);
        // refreshItem is stored only when a refresh is possible; a spinner requested earlier
        // through progressVisible is shown now that the item exists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // A running track info lookup is cancelled and the pending item dropped, and the service
        // reference is cleared.
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        // Prevent memory leaks: release background resources.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int positionZeroBased, long id) {
        // The adapter row plus listOffset gives the playlist index; negative results are ignored.
        int position = positionZeroBased + listOffset;
        if (position >= 0) {
            playTrack(position);
            Analytics.trackEvent("Audio", "Play", "Audio40983");
        }
        super.onListItemClick(l, v, positionZeroBased, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // The position is saved before expanding so updatePlaylistAdapter can restore the
                // scroll when the new list arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio40983");
                Analytics.logEvent("Audio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle entries leave result false, so the item is still offered to
                // ThemeHelper and super.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat entries act only while a playlist is loaded.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                boolean handled = false;
                if (playlist != null) {
                    AudioService service = this.audioService;
                    // The current index comes from the service's playlist when it plays this one,
                    // otherwise from the local playlist; subtracting listOffset converts it to a
                    // list row.
                    int currentIndex = (service != null && isPlayingPlaylist())
                            ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex)) {
                        getListView().setSelection(currentIndex - listOffset);
                        handled = true;
                    }
                }
                if (!handled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            default:
                break;
        }
        // ThemeHelper and super are consulted only when the switch did not handle the item.
        return result || ThemeHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Fills in the track info and progress dialogs before they are shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
        {
            // Each section, heading, rule and text, is shown with its value or hidden entirely
            // when the value is null or empty; the title instead falls back to track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(tv != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else
                    {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }


                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted to the view's queue so it runs later on the UI
                            // thread rather than during preparation.
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks the lookup by item kind: live streams by URI on RemoteInfoTask, assets through
            // a descriptor from the app's assets, and other items by URI on FileTrackInfoTask;
            // each task is stored in trackInfoTask for cancellation.
            if (pendingTrackItem != null) {
                if (pendingTrackItem.getType().isLiveStream()) {
                    StreamInfoCallback callback = new StreamInfoCallback(this, pendingTrackItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{
                            pendingTrackItem.getUri()
                    });
                } else {
                    TrackInfoCallback3 callback = new TrackInfoCallback3(this, pendingTrackItem);
                    if (pendingTrackItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = pendingTrackItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String pathname = fileName;
                            // The asset path is the playlist folder plus the item URI, e.g. folder
                            // "audio" and "t1.mp3" give "audio/t1.mp3"; with no or an empty folder
                            // the URI is used as is.
                            if (folder != null && !"".equals(folder)) {
                                pathname = folder + "/" + pathname;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(pathname);
                            task.execute(new AssetFileDescriptor[]{
                                    afd
                            });
                        } catch (IOException exc) {
                            // On an open failure the lookup is abandoned and the error runnable is
                            // posted with the item, so the error is handled after preparation
                            // returns.
                            exc.printStackTrace();
                            trackInfoTask = null;
                            AudioItem audioItem = pendingTrackItem;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable5(this, audioItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{
                                pendingTrackItem.getUri()
                        });
                    }
                }
            } else {
                // Without a pending item an error runnable is posted and the failure logged.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The radio check marks follow the stored modes, so the submenus show the current choice
        // each time they open.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem mi = subMenu.findItem(
                        (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                }
                MenuItem mi = subMenu.findItem(menuItemId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saved on every pause so the scroll position comes back on return.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's last status decides what to reload: an expanded
        // list is expanded again, a saved one is loaded with a one-day max age, and any other
        // status leaves the list alone.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            {
                PlaylistStatus status = Audio40983_PlaylistManager.readStatus(this);
                if (status == PlaylistStatus.EXPANDED) {
                    expandPlaylist();
                } else if (status == PlaylistStatus.SAVED) {
                    loadPlaylist(24 * 60 * 60 * 1000);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, once the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // flag again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ListView state and every track info field are written under the keys onCreate reads;
        // pendingTrackItem is added only during a lookup, and the scroll offset only while the
        // dialog is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already binding; the flag is set before bindService so
        // repeated starts do not bind twice.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only while its field is null, matching onStop,
        // which unregisters and nulls it.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio40983AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio40983SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver,
                        filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40983.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio40983PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Synced after binding was requested; until the service is attached the seek bar is simply
        // disabled.
        this.refreshSeekBar();
        Analytics.activityStart(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable list unless the manager is already saving or expanding it, so two
        // writes to the same file do not run together.
        if (this.playlistExpandable) {
            if (!Audio40983_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds and clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are nulled so they are looked up again after the next start, and any
        // spinner is hidden.
        trackTitle = null;
        seekBar = null;

        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
