/*
 * Shows one fixed audio playlist in a list with transport controls, and drives playback through a
 * bound AudioService by sending it action intents with startService. The playlist is either built
 * at once from resource arrays or, when those arrays describe an expandable playlist, loaded,
 * expanded and saved as JSON by the Audio40982_PlaylistManager service, whose broadcasts are
 * received while the activity is started. Shuffle and repeat modes are stored in a shared
 * preferences file and pushed to both the local playlist and the service's playlist. Long-pressing
 * a row opens a context menu for ringtones, sharing, track info and caching; track info is fetched
 * by background tasks that start when progress dialog 3 is prepared. The list scroll position is
 * saved on pause and restored whenever the adapter is bound.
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
 * Implements View.OnClickListener so that one onClick method handles play, pause, stop, previous,
 * next, shuffle and repeat; onCreate registers this activity as the listener on each of those
 * views that the layout contains.
 */
public class Audio40982
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * Consumed by bindListAdapter: when it is set and both a playlist and a service exist, that
     * call may start track 0 and then clears the flag. onCreate resets it to false before the
     * playlist is obtained.
     */
    boolean pendingListRestore;
    private View trackInfoView;
    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, then set to null so a later resume does not reapply stale state.
     */
    private Parcelable listState;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotalView;
    /**
     * Also serves as a flag: refreshSeekBar writes the now-playing title only while this is null,
     * so playTrack and onStop null it to make the next refresh look the view up again and rewrite
     * the title.
     */
    private TextView trackTitleView;
    /**
     * Whether dialog 2 should be filled from the trackInfo fields in onPrepareDialog. It survives
     * recreation through the saved bundle, and when it is true onCreate passes a maximum age of 0
     * to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the track info ScrollView; captured in onSaveInstanceState only
     * while the dialog is showing, restored with a default of 0, and reset to 0 by
     * prepareTrackInfo.
     */
    int trackInfoScrollY;
    /**
     * Metadata shown in dialog 2. Each of these strings is written to and read from the saved
     * bundle under its own key, and a null or empty value hides that field's heading, divider line
     * and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text passed to setTrackTitle; it is saved so that onCreate can put the same title back
     * after recreation.
     */
    String statusText;
    
    /**
     * Assigned only here, so currentPlaybackMode returns true.
     */
    private static boolean enabled = true;
    
    /**
     * Set when refresh progress is requested before the refresh menu item exists;
     * onCreateOptionsMenu then calls showRefreshProgress again to apply it. It is persisted as
     * StartProgressWhenActionReady.
     */
    private boolean refreshProgressPending;
    /**
     * Playlist shown by the list adapter. It can differ from the playlist the service holds, and
     * isPlaylistPlaying compares the two.
     */
    Playlist playlist;
    /**
     * True when the resource arrays describe an expandable playlist; in that case the playlist
     * manager loads, expands and saves the tracks, and onStop and onRestart talk to it.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved and restored as
     * NeedRefreshAction.
     */
    private boolean needRefreshAction;
    /**
     * Non-null only while registered: onStart registers a receiver only when its field is null,
     * and onStop unregisters it and clears the field, so repeated onStart calls do not register
     * twice. The two receiver fields below follow the same rule.
     */
    private Audio40982PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Theme index. It stays -1 until onCreate reads it from ThemeHelper, and it is used both for
     * theming and for the app title in the fallback share text.
     */
    int settingsIndex = -1;
    
    /**
     * Item whose info is being fetched for dialog 3. It is saved as a parcelable, and a non-null
     * value after recreation makes onCreate load the playlist with a maximum age of 0.
     */
    AudioItem gettingTrackInfo;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask3 pendingTask;
    
    private static HomeUpChecker resourceHelper = new HomeUpChecker();
    
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    private Audio40982AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Bound playback service. It is null until the connection supplies it and again after
     * onDestroy, so the methods that use it check it first.
     */
    AudioService audioService;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together stop onStart and playTrack from issuing a second
     * bindService while a bind is pending or active; onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private Audio40982SetRingtoneReceiver setRingtoneReceiver;
    private boolean bindRequested = false;
    TextView timeCurrentView;
    /**
     * Feature switches read by the menus: ringtone, notification and alarm entries are offered
     * only when their flag is true, share entries when shareEnabled is true, and the share action
     * provider when shareMenuEnabled is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    boolean autoPlayEnabled = false;
    boolean cacheServiceBound;
    private ImageView backgroundImage;
    
    private MenuItem refreshMenuItem;
    
    /**
     * Posted on the seek bar one second ahead by refreshSeekBar whenever the service reports it is
     * playing.
     */
    Runnable seekUpdater = new ProgressUpdater3(this);
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; onPrepareDialog posts its error and toast runnables through it.
     */
    final private Handler handler = new Handler();
    
    /**
     * Looked up again on every refreshSeekBar call and nulled in onStop.
     */
    SeekBar seekBar;
    AudioCacheService audioCacheService;
    ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable6(this));
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    /**
     * Builds share text for one item: the title followed by a parenthesised, comma-separated list
     * of whichever of album, album artist and artist are non-empty, then the uri for link items.
     * Without a title the uri is used alone, and a null item gives an empty string. Example: title
     * "T", album "A", no album artist and artist "B" gives "T (A, B)". The result is always
     * formatted through R.string.listening_to.
     */
    private String describeTrack(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            // With no title, fall back to the uri; a null or empty uri leaves the text empty.
            if (result == null || result.length() <= 0) {
                result = item.getUri();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    result = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String album_artist = item.getAlbumArtist();;
                String artist = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasAlbumArtist = album_artist != null && album_artist.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // Parentheses appear only when at least one of the three parts is present, and the
                // nested branches put commas only between parts that are present.
                if (hasAlbum || hasAlbumArtist || hasArtist) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasAlbumArtist) {
                            result += ", " + album_artist;
                        }
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                    } else if (hasAlbumArtist) {
                        result += album_artist;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                    } else if (hasArtist) {
                        result += artist;
                    }
                    result += ")";
                }
                // Link items also carry their uri, separated by a space when text precedes it.
                if (item.isLink()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, result);
    }
    
    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then restores the scroll position saved by saveListPosition from the activity's private
     * preferences, defaulting to row 0 at offset 0. When pendingListRestore is set and both
     * playlist and service exist, it plays track 0 if the service is in auto-play mode, or if the
     * service is idle and holds a different playlist; the flag is cleared only on that path.
     */
    void bindListAdapter(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40982);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (pendingListRestore && playlist != null && audioService!= null) {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoPlay() || (audioService.isIdle() && !isSame)) {
                    playTrack(0);
                }
                pendingListRestore = false;
            }
        }
    }
    
    /**
     * Any order other than SHUFFLE, including SEQUENTIAL, shows the shuffle-off icon; nothing
     * happens if the indicator view is absent.
     */
    void updateShuffleIcon(PlayOrder order) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (icon != null) {
            switch (order) {
            case SEQUENTIAL:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies the order to the local playlist, reshuffling it on SHUFFLE, and then to the
     * service's playlist. The service playlist is reshuffled only when there is no local playlist
     * or the two do not match. The method then updates the icon, persists the enum name under
     * PLAYLIST_MODE, and shows a toast only for non-empty text, which is why the options menu
     * passes null.
     */
    private void setPlaylistMode(PlayOrder order, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.matches(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(order);
        // The same preferences file is read by getPlaylistMode and getRepeatMode. The stored name
        // must stay a valid enum constant, because valueOf throws IllegalArgumentException for any
        // other string.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", order.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Draws the icon for OFF, ONE_TRACK or ALL_TRACKS, with the off icon as the default.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (icon != null) {
            switch (mode) {
            case OFF:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Follows the same order as setPlaylistMode: service, then local playlist, then icon, then the
     * REPEAT_MODE preference, then an optional toast. No reshuffling is involved.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);  
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Reuses a single Toast created on first use, so a new message replaces the text of that toast
     * instead of creating another one; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "",  Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Shows the pause button only when the service reports playing and it is playing this
     * activity's playlist; otherwise the play button shows. Once both views have been found,
     * exactly one of them is visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean trackPlaying = isPlaying && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (trackPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (trackPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // True when the cache service holds a file for the given uri.
    boolean isCached(String uri) {
        // Asks the cache service for the path it uses for the uri and checks that a file exists
        // there. It returns false when no cache service is bound or when the uri is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }
    
    /**
     * Makes index current in the local playlist, hands that playlist to the service with position
     * 0 and auto-resume off, and sends the service's play action carrying TRACK_INDEX. If the
     * activity is not bound yet, it binds using the same intent; otherwise it refreshes the seek
     * bar right away. When the service is null, only the local index changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPosition(0);
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulled so that the next refreshSeekBar writes the new track's title.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }
    
    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Compares the service's playlist with this activity's playlist field. If they
                // differ, it continues only when the service playlist is the same playlist as
                // newPlaylist, and otherwise returns without handing anything over.
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only when it points at the item the
                    // service is actually playing. Otherwise that item is searched for in
                    // newPlaylist, first as an item and then by uri. Example: the service index is
                    // 3, but the playing item sits at 5 in newPlaylist, so index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto newPlaylist; this runs whenever the
                // service already held a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service held no playlist; either way playback position
            // restarts at 0.
            audioService.setPlaylist(newPlaylist);
            audioService.setPosition(0);
        }
    }
    
    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its localized label for toasts. Any other value throws
     * IllegalArgumentException with the message "Invalid type: " followed by the number.
     */
    private String ringtoneTypeName(int type) {
        String result = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            result = "Invalid type";
            throw new IllegalArgumentException(result + ": " + type);
        }
        return result;
    }
    
    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Static wrappers around instance members and helpers. currentPlaybackMode returns the static
     * enabled flag, syncPlayerState returns false, and isItemLocked answers with isCached.
     */
    static void setCurrentTimeText(Audio40982 a, String text) { a.setCurrentTime(text); }
    static String formatTime(int ms) { return TimeFormatter.format(ms); }
    static boolean currentPlaybackMode() { return enabled; }
    static boolean syncPlayerState() { return false; }
    static boolean isItemLocked(Audio40982 a, String uri) { return a.isCached(uri); }
    /**
     * These three reset track info state: the item being fetched, the saved dialog scroll offset,
     * and the reference to the running task, which is dropped without being cancelled.
     */
    static void clearTrackInfoState(Audio40982 a) { a.gettingTrackInfo = null; }
    static void prepareTrackInfo(Audio40982 a) { a.trackInfoScrollY = 0; }
    static void updateTrackInfoView(Audio40982 a) { a.trackInfoTask = null; }
    /**
     * Reads both modes from preferences again and redraws the shuffle and repeat icons.
     */
    static void onPlayerReady(Audio40982 a) { a.updateShuffleIcon(a.getPlaylistMode()); a.updateRepeatIcon(a.getRepeatMode()); }
    
    /**
     * Records the text in statusText even when the view cannot be found, so onSaveInstanceState
     * still persists it.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Builds a playlist shell with the fixed id and the current modes, publishes it as the
     * manager's current playlist, and sends EXPAND with the resource array ids, the JSON file name
     * and a save-after-expanding flag; it then shows the refresh spinner. The expanded result
     * reaches this activity only through the manager's broadcasts. If the builder returns null, a
     * toast reports it and the adapter is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = null;
        intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio40982_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
            .setId("Audio40982/playlist_351358_214224_40982")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        if (pl != null) {
            Audio40982_PlaylistManager.setCurrentPlaylist(pl);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40982_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40982_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40982_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40982_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40982_playlist.json");
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }
    
    /**
     * Preferences take priority, and a missing key yields OFF. Because valueOf never returns null,
     * the playlist, service and OFF fallbacks below run only when getSharedPreferences returns
     * null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(name);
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
     * Same lookup as getRepeatMode, with SEQUENTIAL as both the default and the final fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(name);
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Stores the first visible row and its pixel offset from the top (0 when no row is laid out)
     * so that bindListAdapter can restore the exact scroll. Example: row 12 scrolled 30 px up
     * stores listIndex 12 and listTop -30. It also stores the playlist's player state name and
     * current index when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }
    
    /**
     * True when the service holds the same playlist as this activity, whether or not audio is
     * actually playing; false when either the service or the playlist is missing.
     */
    final boolean isPlaylistPlaying() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }
    
    /**
     * Returns false only when a TelephonyManager is available and reports PHONE_TYPE_NONE;
     * setRingtone and onCreateContextMenu use it to withhold the ringtone option.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            result = true;
        }
        return result;
    }
    
    /**
     * Chooses the share text in this order. First, when the service is prepared, its now-playing
     * text (unless it equals the no-track string) plus the uri for link items. Second,
     * describeTrack of the playlist's current item. Last, a listening-to line with the app title
     * whenever the text is still empty. The text goes into an ACTION_SEND text/plain intent.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.isPrepared()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, text);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isLink()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeTrack(playlist.getCurrentItem());
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, settingsIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }
    
    /**
     * Replaces the refresh item with an indeterminate progress view. If the menu has not been
     * created yet, it sets refreshProgressPending so that onCreateOptionsMenu applies the spinner
     * later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    
    /**
     * Restores the plain refresh item and drops any pending spinner request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Enables the bar only while the service plays this activity's playlist. When the service is
     * prepared, the maximum is the duration in milliseconds and the progress is the current
     * position; a -1 from either getter shows "0:00". Example: position 75000 and duration 180000
     * set progress 75000 of 180000, with the two times formatted by TimeFormatter. The method
     * attaches a new SeekListener2 on every call and syncs the play and pause buttons.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar!= null) {
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules seekUpdater one second later only while playing, so a paused
                        // track is not polled.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Publishes the current playlist to the manager and asks it to write the playlist to the same
     * JSON file that LOAD and EXPAND use.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.SAVE", null,
                this, Audio40982_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40982_playlist.json");
        Audio40982_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play hands the local playlist to the service again and starts its current index, or 0 when
     * there is no playlist. Previous and next go through the service only when it is playing this
     * playlist; otherwise they move the local cursor and redraw the rows. Shuffle toggles between
     * the two orders, and repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with
     * a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPosition(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio40982");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlaylistPlaying returns true only when audioService is non-null, so the
                // service calls in this branch are guarded.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * The item id carries the adapter position, and listOffset is added to turn it into a playlist
     * index; the group id chooses the action. Every group listed here reports the item as handled
     * even when its action is skipped by a flag or a null check. Unknown groups and an id of -1 go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
            // Groups 1 to 3 set the chosen track as ringtone, notification or alarm sound, each
            // only when its feature flag is on.
            case 1:
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            // Shares describeTrack of the chosen row instead of the playing track, falling back to
            // the app title when the text is empty.
            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            String message = describeTrack(currentItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, settingsIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                handled = true;
                break;
            // Remembers the item and opens progress dialog 3; onPrepareDialog then starts the task
            // that fits the item.
            case 6:
                if (playlist != null) {
                    AudioItem item6 = playlist.getItem(position);
                    if (item6 != null) {
                        if (item6.getType().isLiveStream()) {
                        }
                        gettingTrackInfo = item6;
                        showDialog(3);
                    }
                }
                handled = true;
                break;
            // Downloads a cacheable item that is not a live stream: by calling the cache service
            // directly when it is bound, or by sending a DOWNLOAD intent with AUTOPLAY true when
            // it is not.
            case 11:
                if (playlist != null) {
                    AudioItem item11 = playlist.getItem(position);
                    if (item11 != null && item11.isCacheable() && !item11.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item11.getUri(), false, true);
                        } else {
                            Intent intent11 = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent11.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item11.getUri());
                            intent11.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                            startService(intent11);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio40982");
                    }
                }
                handled = true;
                break;
            case 12:
                // Cache without starting to play.
                if (playlist != null) {
                    AudioItem item12 = playlist.getItem(position);
                    if (item12 != null && item12.isCacheable() && !item12.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item12.getUri(), false, false);
                        } else {
                            Intent intent12 = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent12.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item12.getUri());
                            intent12.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                            startService(intent12);
                        }
                    }
                }
                handled = true;
                break;
            // Cancels a download only when the cache service is bound; there is no intent path
            // here.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item13 = playlist.getItem(position);
                    if (item13 != null) {
                        audioCacheService.cancelDownload(item13.getUri());
                    }
                }
                handled = true;
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(position);
                handled = true;
                Analytics.trackEvent("Audio", "Play", "Audio40982");
                break;
            case 15:
                playTrack(position);
                handled = true;
                Analytics.trackEvent("Audio", "Play", "Audio40982");
                break;
            // Groups 16 and 17 act only when the chosen row is the current track of the playlist
            // the service is playing. They rewind to 0, turn auto-resume off, and then send pause
            // for 16 or stop for 17.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        changed = true;
                    }
                    if (changed) {
                        audioService.setPosition(0);
                        audioService.setAutoResume(false);
                        Intent intent16 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent16);
                    }
                }
                handled = true;
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        changed = true;
                    }
                    if (changed) {
                        audioService.setPosition(0);
                        audioService.setAutoResume(false);
                        Intent intent17 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent17);
                    }
                }
                handled = true;
                break;
            // Resets the entry's cache status to 0 and redraws the rows. When it is the playing
            // track, the service's position and buffered position are zeroed as well. For any
            // other row without a bound cache service, nothing changes and the list is not
            // redrawn.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.setPosition(0);
                        audioService.setAutoResume(false);
                        audioService.setBufferedPosition(0);
                        changed = true;
                        if (audioCacheService != null) {
                            audioCacheService.setStatus(playlist.getEntry(position), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setStatus(playlist.getEntry(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter18 = (BaseAdapter)getListAdapter();
                        if (adapter18 != null) {
                            adapter18.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            // Deletes the cached copy, either directly or through a DELETE intent when the cache
            // service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem item19 = playlist.getItem(position);
                    if (item19 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(item19.getUri());
                        } else {
                            Intent intent19 = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent19.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item19.getUri());
                            startService(intent19);
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);
    /**
     * Inflates the controls, wires the listeners, applies the theme and background, and restores
     * the dialog and title state. It then obtains the playlist in one of three ways. If the
     * manager is already loading or expanding, it waits for the broadcast and shows the spinner
     * while expanding. If the tracks are expandable, it asks the manager to LOAD the saved JSON.
     * Otherwise it builds the playlist from resource arrays and binds the adapter at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated layout declares instead of overriding it.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    // A parse failure is caught and leaves the title's default color.
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        
                    }
                }
            }
        }
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleButton = (View)findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        Analytics.init(this);
        if (settingsIndex == -1) {
            settingsIndex = ThemeHelper.getThemeIndex(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ThemeHelper.setupActionBar(ab, false, resourceHelper.check(this, "list"));
            ThemeHelper.applyTheme(this, ab, settingsIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio40982_background_image);
        }
        // Marks a track info fetch that was still pending when the state was saved.
        boolean complete = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                complete = true;
            }
            trackInfoTitle =  savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingListRestore = false;
        // Recomputes expandability only on a fresh start; after recreation the restored flags are
        // kept.
        if (Audio40982_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40982_track_types, R.array.Audio40982_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio40982_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio40982_track_types, R.array.Audio40982_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes a maximum age of 0 ms when track info was pending or showing, and
                // otherwise 86,400,000 ms, which is 24 hours.
                loadPlaylist((complete || showingTrackInfo)? 0L : 86400000L);
            } else {
                // The non-expandable path fills the playlist straight from the four resource
                // arrays, with the same id and the stored modes.
                playlist = new PlaylistBuilder(this)
                    .setId("Audio40982/playlist_351358_214224_40982")
                    .addTracks(this, R.array.Audio40982_track_files, R.array.Audio40982_track_titles,
                            R.array.Audio40982_track_descriptions, R.array.Audio40982_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                bindListAdapter(listView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppInitializer.init(this);
        
        // Records the rotation at creation time in displayRotation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
        
    }
    
    /**
     * Requires mounted external storage, a playlist, a valid index and an item that is not a live
     * stream; the ringtone type also requires telephony. Each failed check shows its own toast. On
     * success, SetRingtoneService receives the item, the playlist's audio folder and the type, and
     * its RINGTONE_SET or ERROR broadcast is handled by the receiver registered in onStart.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager to LOAD from the JSON file and passes the maximum accepted age in
     * milliseconds; the manager answers with the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * that onStart listens for.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = null;
        intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.action.LOAD",
                null, this, Audio40982_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40982_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    
    /**
     * Playlist index equals list position plus listOffset. Example: with an offset of 2, row 0
     * maps to track 2, and goto_current_track subtracts the offset again to scroll.
     */
    private int listOffset;
    
    /**
     * Item ids hold the raw list position, not the playlist index; onContextItemSelected adds
     * listOffset back. An invalid index gives an empty menu. An empty slot gets a generic header
     * and no track info entry, though the other entries are still added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,  v,  menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 0 is the about dialog. Dialog 2 is built on a newly inflated trackInfoView, which
     * onPrepareDialog fills. Dialog 3 is an indeterminate progress dialog with a
     * CancelTaskListener. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this))
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                .setOnCancelListener(new Audio40982DismissListener(this))
                .create();
            break;
        case 3:
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListener(this));
            dialog = pd;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    
    /**
     * Gives the share item's ShareActionProvider a history file name and the current share intent,
     * or removes the item when shareMenuEnabled is false. The refresh item is kept only when
     * needRefreshAction is true; its reference lets showRefreshProgress swap in the spinner, and
     * any pending request is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.a("share_history.xml");
                Intent shareIntent = buildShareIntent();
                provider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running info task, drops the service reference, and detaches the background
     * drawables from the image view.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * Negative indexes are skipped, and the click still reaches the superclass.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio40982");
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Handles stop, refresh, share, the shuffle and repeat choices, and goto_current_track. Repeat
     * choices need a playlist. goto_current_track prefers the service's index when the service is
     * playing this playlist and falls back to a toast when the index is invalid. Anything not
     * handled goes to ThemeHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // Saves the scroll first so that bindListAdapter can return to the same place once the
            // expanded playlist is bound.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio40982");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                int currentIndex = (service != null && isPlaylistPlaying())
                        ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                if (playlist.isValidIndex(currentIndex)) {
                    getListView().setSelection(currentIndex - listOffset);
                    handled = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        return handled || ThemeHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Saves the list position on every pause and clears the retaining flag.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }
    
    /**
     * The running metadata task. It is cancelled in onDestroy, cleared by updateTrackInfoView, and
     * cleared when an asset cannot be opened.
     */
    TrackInfoTask trackInfoTask;
    /**
     * For dialog 2, fills the title (or a no-title text) and shows each section only when its
     * value is non-empty. For dialog 3, starts one task that fits the item: RemoteInfoTask for
     * live streams, AssetInfoTask on an asset file descriptor for bundled assets, and
     * FileTrackInfoTask otherwise; each listener receives the item. For dialog 0, it updates the
     * analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, shoutcast and description all follow the same pattern:
                    // a non-empty value shows its heading, line and text, and otherwise all three
                    // are hidden.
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
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                            // Posting defers ScrollRunnable3 until after the ScrollView's current
                            // layout pass.
                            ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollRunnable3(this, sv));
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
        } else if (id == 3) {
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    gettingTrackInfo = item;
                    RemoteInfoTask rt = new RemoteInfoTask(new StreamInfoListener2(this, item));
                    trackInfoTask = rt;
                    rt.execute(item.getUri());
                } else {
                    gettingTrackInfo = item;
                    MediaMetadataListener listener = new MediaMetadataListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask mt = new AssetInfoTask(listener);
                        trackInfoTask = mt;
                        try {
                            // The asset path is audioFolder/filename when the playlist names a
                            // non-empty folder. Example: folder "audio" and uri "a.mp3" give
                            // "audio/a.mp3".
                            String filename = item.getUri();
                            String audioFolder = (playlist != null) ? playlist.getAudioFolder() : null;
                            String path = filename;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + filename;
                            }
                            mt.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable4(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask ft = new FileTrackInfoTask(listener);
                        trackInfoTask = ft;
                        ft.execute(item.getUri());
                    }
                }
            } else {
                // Reached when dialog 3 is prepared without an item; it posts a toast runnable and
                // logs the error event.
                if (handler != null) {
                    handler.post(new ToastRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }
    
    /**
     * Each time the menu is shown, checks the submenu entry that matches the mode stored in
     * preferences; any order other than SEQUENTIAL checks shuffle-on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu subMenu = shuffleMenu.getSubMenu();
            if (subMenu != null) {
                PlayOrder mode = getPlaylistMode();
                MenuItem subMenuItem = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int subMenuId = R.id.repeat_mode_off;
                switch (mode) {
                case OFF:
                    subMenuId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    subMenuId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    subMenuId = R.id.repeat_mode_all;
                    break;
                default:
                    subMenuId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem subMenuItem = subMenu.findItem(subMenuId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For expandable playlists, continues from the manager's recorded status: EXPANDED runs
     * expansion again, SAVED reloads the JSON accepting data up to 86,400,000 ms old, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio40982_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Applies the restored list state once and then discards it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    /**
     * Marks that the instance is being retained across a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes the list state, the pending item and the dialog fields so onCreate and
     * onRestoreInstanceState can rebuild them. The scroll offset is read from the live dialog only
     * while it is showing; otherwise no offset is written, and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), settingsIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        Intent intent;
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40982AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio40982SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40982.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio40982PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        refreshSeekBar();
        Analytics.activityStart(this, "Audio");
    }
    
    /**
     * Saves an expandable playlist unless the manager is busy saving or expanding, cancels
     * pendingTask, unbinds and clears both binding flags, unregisters the three receivers, drops
     * the cached views, and hides the spinner. onStart sets all of this up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // expandPlaylist already asks the manager to save after expanding, into the same file, so
        // a second save is not sent while it is busy.
        if (playlistExpandable && !Audio40982_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        // Nulled so that onStart's refresh looks the views up again and rewrites the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.activityStop(this);
    } 
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    RingtoneTask pendingLoad;
}
