/*
 * Shows one fixed audio playlist as a list screen with play, pause, previous, next, shuffle and
 * repeat controls, a seek bar and per-track context actions. Playback is handed off: button and
 * menu actions become intents started against the bound AudioService, downloads and deletions go
 * to AudioCacheService, and loading, expanding and saving the playlist go to
 * Audio40984_PlaylistManager, whose results return through broadcast receivers registered in
 * onStart and removed in onStop. The activity keeps its own Playlist and pushes it to the service
 * before each play request. Shuffle and repeat choices are stored in named shared preferences and
 * read back from there. Track details are fetched by background tasks that start when the progress
 * dialog is prepared.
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

public class Audio40984 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bundle key for the list view's own saved state. onSaveInstanceState writes it,
     * onRestoreInstanceState stashes it in listState, and onResume applies it once and then clears
     * it.
     */
    private static final String LISTSTATE = "listState";
    
    /**
     * Keys in the activity-private preferences from getPreferences. savePosition writes the first
     * visible row and its pixel offset, and refreshList reads them back, defaulting to 0 and 0
     * (the top of the list).
     */
    private static final String LIST_INDEX_TAG = "listIndex";
    private static final String LIST_TOP_TAG = "listTop";
    /**
     * Written by savePosition into the same activity-private store as the list position, from the
     * local playlist's playback state name and current index.
     */
    private static final String PLAYER_STATE_TAG = "playerState";
    private static final String CURRENT_TRACK_TAG = "currentTrack";

    /**
     * Name of the shared preferences file holding the shuffle and repeat modes. It is separate
     * from the activity-private store used for the list position. Modes are stored as enum
     * constant names and parsed back with valueOf.
     */
    private static final String PREFERENCES_NAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity";
    private static final String PLAYLIST_MODE_TAG = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_TAG = "REPEAT_MODE";

    /**
     * Intent actions for the playlist manager service. Load and save name only the JSON file,
     * while expand also carries the resource array ids and the save-after flag defined below.
     */
    private static final String ACTION_PLAYLIST_LOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.action.SAVE";
    private static final String EXTRA_PLAYLIST_FILENAME = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extras sent with service play requests. The track index is a playlist index, and every
     * caller in this class sends a player type of 0.
     */
    private static final String EXTRA_TRACK_INDEX = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE";

    /**
     * Used only when the cache service is not bound. The request is then sent as a started-service
     * intent carrying the track URI and an autoplay flag, instead of a direct call on
     * audioCacheService.
     */
    private static final String ACTION_CACHE_DOWNLOAD = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD";
    private static final String ACTION_CACHE_DELETE = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE";
    private static final String EXTRA_FROM_URI = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY";

    /**
     * Static, so the flag is shared by every instance of this activity in the process.
     * getRingtoneReadyFlag reports it as 1 or 0.
     */
    private static boolean ringtoneReady = true;

    /**
     * Consulted in onCreate with the key "list" to decide whether the action bar shows the home-up
     * affordance.
     */
    private static HomeUpChecker adHelper = new HomeUpChecker();
    /**
     * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is the progress dialog whose preparation starts the metadata
     * fetch, and DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids. Each context item carries the list row position as its item id, and
     * onContextItemSelected switches on the group id to choose the action.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_DOWNLOAD = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_STREAM = 15;
    private static final int MENU_GROUP_PAUSE_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_RESET_POSITION = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;
    
    /**
     * Bundle keys for the state kept across recreation. GETTING_TRACK_INFO holds the AudioItem
     * still being looked up, and the TRACK_INFO_ keys hold fetched fields so an open info dialog
     * can be filled again.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    /**
     * Content view of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it
     * from the fields below, and onSaveInstanceState reads its scroll offset while it is showing.
     */
    private View trackInfoView;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Starts as STREAM and is replaced in each onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Item whose details are being fetched. The context menu sets it before showing the progress
     * dialog, onPrepareDialog starts a task for it, and it is saved in the bundle so the fetch can
     * start again after recreation.
     */
    AudioItem pendingInfoItem;
    /**
     * Current metadata task; onDestroy cancels it with interruption.
     */
    TrackInfoTask infoTask;
    
    /**
     * True when the playlist is handled by the manager service (load, expand, save) rather than
     * built directly from resource arrays. onRestart and onStop act only when it is set.
     */
    private boolean playlistExpandable;
	private static final String PLAYLIST_NAME = "Audio40984_playlist";
	private static final String PLAYLIST_ASSET_DIR = "Audio40984";
	private static final String PLAYLIST_FILENAME = "playlist_351358_214224_40984";
	private static final String ANALYTICS_LABEL = "Audio40984";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, passed as the maximum age of saved playlist
	 * data when loading.
	 */
	private static final long MAX_NEW_DATA_AGE_MILLISECS = 86400000L;
	
	/**
	 * One Toast is created lazily and reused by showMessage, so a quick series of shuffle or
	 * repeat toggles replaces the text on screen instead of queueing separate toasts.
	 */
	private Toast toast = null;
    
	/**
	 * serviceBound is cleared in onStop after unbinding. bindPending is set before every
	 * bindService call, so onStart does not request a second bind while one is outstanding; onStop
	 * resets it together with serviceBound.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	boolean cacheServiceBound;
    
    private ImageView backgroundImage;
    
    private TextView trackTitleView;
    SeekBar seekBar;
    private TextView timeTotal;
    TextView timeCurrent;
    String statusText;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Share is both a context menu entry (shareEnabled) and an action bar provider
     * (shareActionShown). When shareActionShown is false, onCreateOptionsMenu removes the share
     * item.
     */
    private boolean shareEnabled = true;
    private boolean shareActionShown = true;
    
    /**
     * Each flag gates both adding its context menu entry and acting on it. The ringtone entry also
     * requires a phone service.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    boolean playbackRequested = false;
    /**
     * Offset between list rows and playlist indices. It is added to row positions and subtracted
     * when scrolling to a track. Being private and set only here, it stays 0, so rows map one to
     * one onto playlist indices.
     */
    private int positionOffset = 0;
    
    AudioService audioService;
    Playlist playlist;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    boolean timeBlinkVisible;
    /**
     * Ticker whose blinking is started by pauseTimeDisplay and stopped by resumeTimeDisplay.
     */
    ProgressTicker updateTimer = new ProgressTicker(new ProgressTickerCallback(this));
    private Audio40984AudioServiceReceiver audioServiceReceiver;
    private Audio40984SetRingtoneReceiver setRingtoneReceiver;
    private Audio40984PlaylistManagerReceiver playlistManagerReceiver;
    private final Handler handler = new Handler();
    /**
     * Posted on the seek bar with a 1000 ms delay by refreshSeekBar while the service reports it
     * is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable5(this);
    /**
     * refreshProgress records a request to show the refresh spinner that could not be honoured yet
     * because the menu item did not exist. needRefreshAction decides whether onCreateOptionsMenu
     * keeps the refresh item at all. Both are saved in the bundle.
     */
    private boolean refreshProgress;
    private boolean needRefreshAction;
    private AudioActivityCacheStatusTask loadTask;
    RingtoneTask pendingAction;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and consumed in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh menu item, or null when the menu is not built yet or the item was removed; show and
     * hide spinner calls check it first.
     */
    private MenuItem refreshItem;

    /**
     * -1 means not resolved yet; onCreate asks ThemeHelper only in that case.
     */
    int themeId = -1;
    
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false on the next onPause.
     */
    private boolean retainingConfig;
    
    /**
     * One-shot request consumed by refreshList. onCreate clears it, and refreshList clears it
     * again after acting.
     */
    boolean restoreSelection;

    /**
     * Both connections are given this activity; the cache connection is bound elsewhere.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection6(this);
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
    
    /**
     * Builds share text for one item. A titled item gives "title (artist, album, year)", where
     * empty parts are skipped and the parentheses are left out when all three are empty. For
     * example, title "Song" with no artist, album "Best" and year "2001" gives "Song (Best,
     * 2001)". A null item gives an empty argument. The result is always wrapped in the
     * listening_to format string.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackDesc = "";
        boolean haveTitle;
        boolean haveArtist;
        boolean haveAlbum;
        boolean haveYear;
        String title = null;
        String artist = null;
        String album = null;
        String year = null;
        
        if (audioItem != null) {
            title = audioItem.getTitle();
            haveTitle = (title != null && title.length() > 0);
            if (haveTitle) {
                trackDesc = title;
                artist = audioItem.getArtist();
                album = audioItem.getAlbum();
                year = audioItem.getYear();
                haveArtist = (artist != null && artist.length() > 0);
                haveAlbum = (album != null && album.length() > 0);
                haveYear = (year != null && year.length() > 0);
                // The opening parenthesis is added only when at least one of artist, album or year
                // is present. Inside it, the first present field comes without a comma and later
                // ones follow with ", ".
                if (haveArtist || haveAlbum || haveYear) {
                    trackDesc = title + " (";
                    if (haveArtist) {
                        trackDesc += artist;
                        if (haveAlbum) {
                            trackDesc += ", " + album;
                        }
                        if (haveYear) {
                            trackDesc += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        trackDesc += album;
                        if (haveYear) {
                            trackDesc += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        trackDesc += year;
                    }
                    trackDesc += ")";
                }
                // For remote items the URI is appended after a space so the shared text points at
                // the source. This applies only to titled items, because untitled ones already use
                // the URI as their whole text.
                if (audioItem.isRemote()) {
                    if (trackDesc.length() > 0) {
                        trackDesc += " ";
                    }
                    trackDesc += audioItem.getUri();
                }
            }
            else {
                // Without a title the URI stands in for the description. A null or empty URI
                // becomes "", so the format argument is never null.
                trackDesc = audioItem.getUri();
                if (trackDesc == null || trackDesc.length() <= 0) {
                    trackDesc = "";
                }
            }
        }
        return getString(R.string.listening_to, trackDesc);
    }
    
    /**
     * Checks run in order, and each failure shows a long toast. External storage must be mounted,
     * a playlist must be loaded, the index must be valid, and the item must not be a live stream.
     * A phone service is required only for TYPE_RINGTONE. When all pass, SetRingtoneService
     * receives the item, the playlist folder and the type, and reports back through the
     * RINGTONE_SET or ERROR broadcasts registered in onStart.
     */
    private void setRingtone(int position, int ringtoneType) {
    	Playlist playlist;
    	AudioItem audioItem;
    	
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		playlist = this.playlist;
    		if (playlist != null) {
    			audioItem = (playlist.isValidIndex(position)) ?
    					playlist.getItem(position) : null;
    			if (audioItem != null) {
    				if (audioItem.getType().isLiveStream()) {
    					Toast.makeText(this,
    							getString(R.string.unable_to_set_live_stream,
    									ringtoneTypeName(ringtoneType)),
    							Toast.LENGTH_LONG).show();
    				}
    				else {
    					// Notification and alarm sounds go ahead on devices with no telephony;
    					// only the ringtone type is blocked there.
    					if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
        				    Intent intent = new Intent(this, SetRingtoneService.class);
        					intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", audioItem);
        					intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        					intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        					startService(intent);
    					}
    					else {
    						// We can't set a ringtone if there's not a phone
    						// service.
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
    					}
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
	        Toast.makeText(this,
	                getString(R.string.unable_to_set_no_external_storage,
	                        ringtoneTypeName(ringtoneType)),
	                Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Asynchronous. The manager service reads PLAYLIST_NAME + ".json", i.e.
	 * "Audio40984_playlist.json", the same file that expandPlaylist and savePlaylist name. The
	 * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
	 * playlistManagerReceiver.
	 */
	private void loadPlaylist(long maxNewDataAgeMillis) {
		// Loading is done by the playlist manager service.
		Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null,
                this, Audio40984_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_NAME + ".json");
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxNewDataAgeMillis);
        this.startService(intent);
	}

    /**
     * Creates the adapter on the first call and later only swaps its playlist, so the list view
     * keeps the same adapter instance. Each call then jumps back to the row and offset stored by
     * savePosition.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio40984));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                this.getListView().setSelectionFromTop(prefs.getInt(LIST_INDEX_TAG, 0), prefs.getInt(LIST_TOP_TAG, 0)); 
            }
            // When restoreSelection was requested and both the playlist and service exist, track 0
            // of this playlist is started if the service has a start pending, or is active on a
            // playlist from another folder. The flag is cleared in both cases so this happens once
            // per request.
            if (restoreSelection && playlist != null && audioService != null) {
                boolean isPlaylistCurrent = playlist.hasSameFolder(audioService.getPlaylist());
                if (audioService.hasPendingStart() || ((audioService.isActive() && !isPlaylistCurrent))) {
                    this.playTrack(0);
                }
                restoreSelection = false;
            }
        }
    }
    
    /**
     * Any PlayOrder other than SHUFFLE shows the "off" image.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }
    
    /**
     * Applies the mode to two playlists: the activity's own and, if bound, the service's copy.
     * Both are shuffled for SHUFFLE, but the service copy is reshuffled only when there is no
     * local playlist or hasSameOrder reports the two orders differ. The mode is then shown,
     * persisted with a synchronous commit, and announced only when toastText is non-empty; menu
     * callers pass null to stay silent.
     */
    private void setPlaylistMode(PlayOrder newMode, String toastText) {
    	Playlist pland = null;
        if (this.playlist != null) {
            this.playlist.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (audioService != null) {
            pland = audioService.getPlaylist();
        }
        if (pland != null) {
            pland.setPlayOrder(newMode);
            if (newMode == PlayOrder.SHUFFLE) {
                if ((this.playlist == null) || (!pland.hasSameOrder(this.playlist))) {
                    pland.shuffle();
                }
            }
        }
        updateShuffleIndicator(newMode);
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_TAG, newMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showMessage(toastText);
        }
    }
    
    /**
     * Any mode other than ONE_TRACK and ALL_TRACKS shows the "off" image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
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
            }
        }
    }
    
    /**
     * Updates the service first, then the local playlist, then the indicator and preferences.
     * getRepeatMode reads preferences, so the stored value is what later toggles in onClick cycle
     * from.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            // Save repeat mode in activity state.
            playlist.setRepeatMode(repeatMode);
        }
        // Set repeat indicator.
        updateRepeatIndicator(repeatMode);
        // Save to preferences.
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_TAG, repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showMessage(toastText);
        }
    }

    /**
     * Null or empty messages are ignored. The shared Toast is created with empty text and given
     * the real text before each show.
     */
    private void showMessage(String message) {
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
    
    /**
     * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
     * service holds a playlist from this folder, so audio from another playlist leaves Play
     * visible here. The button views are looked up on first use and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlayingThisFolder = false;
        if (playing && isPlayingThisPlaylist()) {
            isPlayingThisFolder = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThisFolder) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThisFolder) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not bound or the URI is null or empty. Otherwise the answer
     * comes from whether a file exists at the path the cache service gives for that URI.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track selected.
    void applyLoadedPlaylist(Playlist pland) {
        Playlist servicePlaylist;
        AudioItem audioItem;
        int position;
        
        // Runs only with a bound service and a non-null new playlist. After the playback state is
        // handled, the service receives the new playlist and its resume position is reset to 0.
        if (this.audioService != null && pland != null) {
            servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.syncState();
                // When the service already holds the activity's own playlist, the index search is
                // skipped and only the playback state is copied over.
                if (!servicePlaylist.isSameAs(this.playlist)) {
                    // A different folder means the service is playing some other playlist, so it
                    // is left untouched and receives nothing.
                    if (!servicePlaylist.hasSameFolder(pland)) {
                        return;
                    }
                    // Find the service's current track in the new list.
                    position = servicePlaylist.getCurrentIndex();
                    if (position == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(position),
                                    this.audioService.getCurrentItem())) {
                        audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            position = pland.indexOf(audioItem);
                            if (position == -1) {
                                position = pland.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            position = -1;
                        }
                    }
                    if (pland.isValidIndex(position)) {
                        pland.setCurrentIndex(position);
                    }
                }
                pland.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(pland);
            this.audioService.setResumePosition(0);
        }
    }
    
    private void setTotalTime(String timeString) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(timeString);
        }
    }
    
    /**
     * Sets the local current index first, then reads the adapter item at the same position, so the
     * adapter must already be installed by refreshList. Resume position 0 and autoResume false
     * make the chosen track start from the beginning. Clearing trackTitleView makes the next
     * refreshSeekBar look the view up again and reload the now-playing title. Without a service
     * only the local index changes.
     */
    void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
        Object itemObj = this.getListAdapter().getItem(position);
        if (itemObj != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setResumePosition(0);
            audioService.setAutoResume(false);
            // Start service specifying which track to play.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, position);
            startService(intent);

            trackTitleView = null;

            // When not bound yet, the same intent is also bound. Otherwise the seek bar is
            // refreshed right away because the connection will not call back again.
            if (!serviceBound) {
            	bindPending = true;
	            bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value; setRingtone and its callers pass only those three.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
	        case RingtoneManager.TYPE_ALARM:
	        	name = getString(R.string.alarm_sound);
	        	break;
	        case RingtoneManager.TYPE_NOTIFICATION:
	        	name = getString(R.string.notification_sound);
	        	break;
	        case RingtoneManager.TYPE_RINGTONE:
	        	name = getString(R.string.ringtone);
	        	break;
	        default:
	        	throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    void setCurrentTime(String timeString) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            this.timeCurrent.setText(timeString);
        }
    }
    /**
     * Package-visible helpers: formatTime delegates to TimeFormatter, and getRingtoneReadyFlag
     * reports the shared static flag as 1 or 0.
     */
    void setCurrentTimeText(String timeString) { setCurrentTime(timeString); }
    static String formatTime(int ms) { return TimeFormatter.format(ms); }
    int getRingtoneReadyFlag() { return ringtoneReady ? 1 : 0; }
    boolean ensureProgressRunning() { return false; }
    /**
     * Stores the text in statusText first, so onSaveInstanceState keeps it and onCreate can show
     * it again even when the view is not found.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

	/**
	 * Builds a playlist shell with id PLAYLIST_ASSET_DIR + '/' + PLAYLIST_FILENAME, the current
	 * shuffle and repeat modes and this activity's class name, and publishes it through the
	 * manager's static setter before starting the service. The expand intent carries the four
	 * resource array ids for files, titles, descriptions and types, plus a request to save
	 * afterwards. If the builder returns null, a toast is shown and the list is redrawn from the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(ACTION_PLAYLIST_EXPAND, null,
                this.getApplicationContext(), Audio40984_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist aPlaylist = builder
				.setId(PLAYLIST_ASSET_DIR + '/' + PLAYLIST_FILENAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityClassName(this.getClass().getName())
				.build();
		if (aPlaylist != null) {
			Audio40984_PlaylistManager.setCurrentPlaylist(aPlaylist);
	        intent.putExtra(EXTRA_FILES_RES_ID, R.array.Audio40984_track_files);
	        intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Audio40984_track_titles);
	        intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio40984_track_descriptions);
	        intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Audio40984_track_types);
	        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_NAME + ".json");
	        intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
	        
			// Expanding is done by the playlist manager service.
	        this.startService(intent);
	        showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}
	
    /**
     * Preferences win, with OFF as the default name. A stored string that is not a constant name
     * makes valueOf throw IllegalArgumentException. The playlist, service and OFF fallbacks below
     * run only if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_TAG, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }
	
    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default and the final
     * fallback.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_TAG, PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                playlistMode = this.audioService.getPlayOrder();
            }
            else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

	/**
	 * Records the first visible row and the pixel offset of its top edge. For example, row 12
	 * scrolled 30 px under the top gives index 12 and top -30, which refreshList passes to
	 * setSelectionFromTop to reproduce that view. An empty list has no child, so top is 0. The
	 * playback state and current index are stored only when a playlist exists.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View vi = getListView().getChildAt(0);
		int listTop = (vi == null) ? 0 : vi.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_TAG, listIndex);
				editor.putInt(LIST_TOP_TAG, listTop);
				if (playlist != null) { 
				    editor.putString(PLAYER_STATE_TAG, playlist.getPlaybackState().name());
				    editor.putInt(CURRENT_TRACK_TAG, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Compares folders only. It is true whenever the service is bound and its playlist has the
	 * same folder, whether audio is playing, paused or stopped. Callers that need "playing" also
	 * check isPlaying.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;
		if (audioService != null) {
			if (playlist != null) {
				isPlaying = playlist.hasSameFolder(audioService.getPlaylist());
			}
		}
		return isPlaying;
	}

	/**
	 * After stopping the blink, the view is made visible again. This does nothing until
	 * timeCurrent has been looked up once by setCurrentTime.
	 */
	void resumeTimeDisplay() {
		if (updateTimer != null && timeCurrent != null) {
			updateTimer.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * A missing TelephonyManager counts as having a phone service, so the ringtone option is not
     * hidden or blocked in that case. Otherwise any phone type other than NONE counts.
     */
    private boolean hasPhoneService() {
        boolean hasService = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            hasService = true; // Failsafe
        }
        else {
            hasService = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return hasService;
    }
	
    /**
     * Chooses the text in priority order. If the service has a prepared track, its now-playing
     * text is used unless it is empty or equals the no_track string, followed by the URI for
     * remote items. Otherwise the local playlist's current item goes through describeTrack. If
     * text is still empty, the app name is used. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
	    Intent shareIntent;
		String text = "";
		String title = null;
		AudioItem audioItem = null;
		if (audioService != null && audioService.isPrepared()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		}
		else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
			    text = describeTrack(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0) {
		    text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
		}
	    shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }
    
	/**
	 * If the refresh item exists, the spinner replaces its icon now and the pending request is
	 * cleared. Otherwise the request is kept in refreshProgress, and onCreateOptionsMenu calls
	 * this again once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgress = false;
		}
		else {
			refreshProgress = true;
		}
	}

	/**
	 * Puts the slider and elapsed time back to zero without touching the service.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Clears both the spinner and any pending request, so a later menu creation will not show it.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshProgress = false;
	}
	
	/**
	 * Looks the seek bar up again on every call because onStop drops the reference. The slider is
	 * enabled only when the service holds this folder's playlist. For a prepared track, the
	 * maximum is the duration, and the position and duration set the slider and time labels, with
	 * -1 shown as "0:00". While playing, progressUpdater is posted after 1000 ms. The change
	 * listener and the play/pause buttons are refreshed on each call.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if (seekBar != null) {
	    	if (audioService != null && isPlayingThisPlaylist()) {
	    	    seekBar.setEnabled(true);
	    	    if (audioService.isPrepared()) {
	                seekBar.setMax(audioService.getDuration());
	                if (trackTitleView == null) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
	                int pos = audioService.getPosition();
	                if (pos != -1) {
	                    seekBar.setProgress(pos);
	                    setCurrentTime(TimeFormatter.format(pos));
	                }
	                else {
	                    seekBar.setProgress(0);
	                    setCurrentTime("0:00");
	                }
	                int duration = audioService.getDuration();
	                if (duration != -1) {
	                    setTotalTime(TimeFormatter.format(duration));
	                }
	                else {
	                    setTotalTime("0:00");
	                }
	                
	                if (audioService.isPlaying()) {
	                    seekBar.postDelayed(progressUpdater, 1000);
	                }
	    	    }
	            else {
	                seekBar.setProgress(0);
                }
	    	    this.seekBar.setOnSeekBarChangeListener(new AudioActivitySeekBarListener(this));
	    	    updatePlayPauseButtons(audioService.isPlaying());
	    	}
	    	else {
				// Disable media slider if no current playback.
	    		seekBar.setEnabled(false);
	    	}
	    }	    
	}
	
	/**
	 * The local playlist is published through the manager's static setter before the save action
	 * starts, and it is written to the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent(ACTION_PLAYLIST_SAVE,
	    		null, this, Audio40984_PlaylistManager.class);
        intent.putExtra(EXTRA_PLAYLIST_FILENAME, PLAYLIST_NAME + ".json");
        // Make sure playlist is current.
        Audio40984_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
	}

	void pauseTimeDisplay() {
		if (updateTimer != null) {
			updateTimer.startBlinking();
		}
	}

	/**
	 * Both indicators are redrawn from the stored preferences, not from either playlist.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

    
    // ============= ACTIVITY LIFECYCLE METHODS ============================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The tracker is told first, then the default handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play pushes the local playlist to the service, resets the resume position to 0, and
            // starts the current track, or index 0 when there is no playlist. It does nothing
            // until the service is bound.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setResumePosition(0);
                    // Start service specifying which track to play.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                    Analytics.sendEvent("Audio", "Play", ANALYTICS_LABEL);
                }
            }
            else {
                if (viewId == R.id.pause) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);                    
                    }
                }
                else if (viewId == R.id.stop) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);                    
                    }
                }
                else if (viewId == R.id.prev) {
                    // isPlayingThisPlaylist is false when audioService is null, so the service is
                    // used only when bound and holding this folder. Otherwise only the local
                    // selection moves and the list is redrawn to show it.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                        startService(intent);                    
                    }
                    else {
                        // Select the previous track.
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else if (viewId == R.id.next) {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);                    
                    }
                    else {
                        // Select the next track.
                        if (playlist != null) {
                            playlist.advance(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else if (viewId == R.id.indicator_shuffle_box) {
                    // Two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                    // SEQUENTIAL.
                    if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                }
                else if (viewId == R.id.indicator_repeat_box) {
                    // Change repeat mode, update indicator and save to preferences.
                    RepeatMode repeatMode = getRepeatMode();
                    // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast naming the new mode.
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
                        default:
                            break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	int itemId;
    	int position;
    	AudioItem audioItem;
    	
    	// Item ids are list row positions set in onCreateContextMenu, and -1 is passed to the
    	// superclass. Groups not listed go to the superclass from the default case. Every listed
    	// group reports the item as handled, even when its own checks stop it from acting.
    	itemId = item.getItemId();
    	if (itemId != -1) {
    		position = this.positionOffset + itemId;
    		switch (item.getGroupId()) {
				case MENU_GROUP_RINGTONE:
					// The enable flag is checked again here, in addition to the check when the
					// menu was built.
					if (this.ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_NOTIFICATION_SOUND:
					if (this.notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_ALARM_SOUND:
					if (this.alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
    			case MENU_GROUP_SHARE:
    				if (this.shareEnabled) {
    					String text;
    					Intent shareIntent = null;

    					// Sharing one row builds its text from that item with describeTrack rather
    					// than from what the service is playing.
    					if (playlist != null) {
    						audioItem = playlist.getItem(position);
	    				    if (audioItem != null) {
	    				        text = describeTrack(audioItem);
	    				        if (text.length() == 0) {
	    				            text = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
	    				        }
		                        shareIntent = new Intent(Intent.ACTION_SEND);
		                        shareIntent.setType("text/plain");
		                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	    				    }
	    				    else {
		    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				    }
	    				}
    				    else {
	    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    				}
    					if (shareIntent != null) {
        				    startActivity(shareIntent);
    					}
    				}
	                break;
    			case MENU_GROUP_TRACK_INFO:
    				if (playlist != null) {
	    				audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					audioItem.getType().isLiveStream();
	    		        	// The progress dialog does the work: onPrepareDialog reads
	    		        	// pendingInfoItem and starts the fetch task.
	    		        	pendingInfoItem = audioItem;
	    		        	this.showDialog(DIALOG_GETTING_TRACK_INFO);
	    				}
    				}
    				break;
    			case MENU_GROUP_PLAY_DOWNLOAD:
    				if (playlist != null) {
	    				audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					// Live streams and non-downloadable items are skipped with no message.
	    					// A bound cache service is called directly, with the third argument
	    					// true so the track plays once fetched. Otherwise the cache service is
	    					// started with the URI and autoplay set.
	    					if (audioItem.isDownloadable() && (!audioItem.getType().isLiveStream())) {
		    					if (audioCacheService != null) {
		    					    // Download and play now.
		    						audioCacheService.download(audioItem.getUri(), false, true);
		    					}
		    					else {
		    					    Intent cacheIntent = new Intent(ACTION_CACHE_DOWNLOAD,
		    							    null, this.getApplicationContext(), AudioCacheService.class);
		    					    cacheIntent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
		    					    cacheIntent.putExtra(EXTRA_AUTOPLAY, true);
		    				        startService(cacheIntent);
		    					}
	    				        Analytics.sendEvent("Audio", "Play", ANALYTICS_LABEL);
	    					}
	    				}
    				}
	                break;
    			case MENU_GROUP_DOWNLOAD:
    				if (playlist != null) {
	    				audioItem = playlist.getItem(position);
	    				if (audioItem != null) {
	    					// Same path as play-download, but with autoplay false, so the file is
	    					// only stored.
	    					if (audioItem.isDownloadable() && (!audioItem.getType().isLiveStream())) {
		    					if (audioCacheService != null) {
		    					    // Download without playing.
		    						audioCacheService.download(audioItem.getUri(), false, false);
		    					}
		    					else {
		    					    Intent cacheIntent = new Intent(ACTION_CACHE_DOWNLOAD,
		    							    null, this.getApplicationContext(), AudioCacheService.class);
		    					    cacheIntent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
		    					    cacheIntent.putExtra(EXTRA_AUTOPLAY, false);
		    				        startService(cacheIntent);
		    					}
	    					}
	    				}
    				}
	                break;
	            case MENU_GROUP_CANCEL_DOWNLOAD:
	                // Cancelling needs the bound cache service; without it the request is dropped.
	                if (playlist != null && audioCacheService != null) {
	                    audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        audioCacheService.cancelDownload(audioItem.getUri());
	                    }
	                }
                    break;
    			case MENU_GROUP_PLAY_TRACK:
    			    playTrack(position);
	                Analytics.sendEvent("Audio", "Play", ANALYTICS_LABEL);
	                break;
    			case MENU_GROUP_PLAY_STREAM:
    			    playTrack(position);
                    Analytics.sendEvent("Audio", "Play", ANALYTICS_LABEL);
                    break;
    			case MENU_GROUP_PAUSE_TRACK:
    				// Pause and stop apply only when the service holds this folder's playlist and
    				// the row is the current track. Resume position 0 and autoResume false keep
    				// the service from picking up where it left off.
    				if (audioService != null && playlist != null
    						&& playlist.hasSameFolder(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    				    audioService.setResumePosition(0);
    				    audioService.setAutoResume(false);
    				    startService(new Intent(audioService.getPauseAction(),
    							null, this, audioService.getClass()));
    				}
	                break;
    			case MENU_GROUP_STOP_TRACK:
    				if (audioService != null && playlist != null
    						&& playlist.hasSameFolder(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    				    audioService.setResumePosition(0);
    				    audioService.setAutoResume(false);
    				    startService(new Intent(audioService.getStopAction(),
    							null, this, audioService.getClass()));
    				}
                    break;
    			case MENU_GROUP_RESET_POSITION:
    				if (audioService != null && playlist != null) {
    					boolean reset;
    					// For the current track the player seeks to 0 and any cached position for
    					// that URI is also cleared. For other tracks only the cached position can
    					// be cleared, which needs the cache service. The list is redrawn only when
    					// something was reset.
    					if (playlist.hasSameFolder(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
    						audioService.setResumePosition(0);
    						audioService.setAutoResume(false);
    						audioService.seekTo(0);
    						if (audioCacheService != null) {
    							audioCacheService.setPlaybackPosition(playlist.getUriAt(position), 0);
    						}
    						reset = true;
    					}
    					else if (audioCacheService != null) {
    						audioCacheService.setPlaybackPosition(playlist.getUriAt(position), 0);
    						reset = true;
    					}
    					else {
    						reset = false;
    					}
    					if (reset) {
    						BaseAdapter adapter = (BaseAdapter) getListAdapter();
    						if (adapter != null) {
    							adapter.notifyDataSetChanged();
    						}
    					}
    				}
    				break;
	            case MENU_GROUP_DELETE_DOWNLOAD:
	                if (playlist != null) {
	                    audioItem = playlist.getItem(position);
	                    if (audioItem != null) {
	                        if (audioCacheService != null) {
	                            audioCacheService.deleteDownload(audioItem.getUri());
	                        }
	                        else {
	                            Intent intent = new Intent(ACTION_CACHE_DELETE,
	                                    null, this.getApplicationContext(), AudioCacheService.class);
	                            intent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
	                            startService(intent);
	                        }
	                    }
	                }
	                break;
	            default:
	                return super.onContextItemSelected(item);
    		}
    		handled = true;
    	}
    	else {
    	    handled = super.onContextItemSelected(item);
    	}
    	
    	return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		ActionBar bar;
        ListView list;
        boolean restoringTrackInfo;
    	
    	// Order matters: the layout must be set before any findViewById, and the controls stub
    	// must be inflated before the play, pause and other buttons exist to receive listeners.
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.audio_list);
        
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id from the inflated layout, so the controls are found by their own
            // ids afterwards.
            musicControls.setInflatedId(View.NO_ID);
            View inflated = musicControls.inflate();
            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // A parse failure leaves the layout's default colour on the title.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
            else {
                musicControls.setVisibility(View.GONE);
            }
        }
        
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
    	
        Analytics.startSession(this);
        
        if (this.themeId == -1) {
        	this.themeId = ThemeHelper.getThemeId(this);
        }
        
        bar = this.getSupportActionBar();
        if (bar != null) {
        	ThemeHelper.applyActionBarStyle(bar, false, adHelper.shouldUseHomeUp(this, "list"));
        	ThemeHelper.applyTheme(this, bar, this.themeId);
        }
        
        list = this.getListView();
        // Registering the list makes long presses call onCreateContextMenu with
        // AdapterContextMenuInfo for the pressed row.
        this.registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio40984_background_image);
        }

        if (savedInstanceState != null) {
        	this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
    		this.pendingInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
    		// The track info state counts as being restored if either a fetch was still pending or
    		// the result dialog was open.
    		restoringTrackInfo = (pendingInfoItem != null) ? true : this.showingTrackInfo;
    		this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
    		this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
    		this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
    		this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
    		this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
    		this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
    		this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
	        this.statusText = savedInstanceState.getString(STATUS_TEXT);
            // The saved status text is shown now, before any service is bound, so the title does
            // not go blank during rotation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
    		this.refreshProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
    		this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
    		this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        else {
            restoringTrackInfo = false;
        }

        this.restoreSelection = false;

        // Initialize Playlist
        if (!Audio40984_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check whether the playlist can be expanded.
        	this.playlistExpandable = Playlist.canExpand(this,
        			R.array.Audio40984_track_types,
        			R.array.Audio40984_track_files);
        	// An expandable playlist is loaded asynchronously, and the refresh action is offered
        	// in the menu. Otherwise the playlist is built at once from the four resource arrays
        	// with the stored modes, and the list is filled immediately.
        	if (playlistExpandable) {
        		this.needRefreshAction = true;
    			// Load the playlist from saved data. When track info is being
        		// shown or restored, accept saved data of any age; otherwise
        		// accept data up to 24 hours old.
        		this.loadPlaylist((!showingTrackInfo && !restoringTrackInfo)
        				? MAX_NEW_DATA_AGE_MILLISECS : 0L);
        	}
        	else {
	    		this.playlist = new PlaylistBuilder(this)
	    		.setId(PLAYLIST_ASSET_DIR + '/' + PLAYLIST_FILENAME)
	    		.setTracks(this, R.array.Audio40984_track_files,
	    				R.array.Audio40984_track_titles,
	    				R.array.Audio40984_track_descriptions,
	    				R.array.Audio40984_track_types)
	    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityClassName(this.getClass().getName())
	    		.build();
	        		
	                // Refresh the activity list with descriptive data 
	                refreshList(list);
        	}
        }

        // Expanding a playlist is done in a service.
        else {
            // The manager is already busy. On a fresh start the expandable flag is computed again
            // and copied into needRefreshAction. After recreation both come from the bundle. The
            // spinner is requested only while an expansion is running.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.canExpand(this,
                        R.array.Audio40984_track_types,
                        R.array.Audio40984_track_files);
            }
        	if (Audio40984_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager)
        		getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int position;
    	AudioItem audioItem;

    	// Only rows with a valid playlist index get a menu. The row position, not the playlist
    	// index, is stored as each item's id, and onContextItemSelected adds the offset back.
    	position = adapterInfo.position + this.positionOffset;
    	if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            // A null item still gets a generic header and the remaining entries, but no track info
            // entry.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
    	    }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
		    if (ringtoneEnabled && hasPhoneService()) {
				menu.add(MENU_GROUP_RINGTONE, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
		    }
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
    		if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, adapterInfo.position, 0, R.string.audio_context_menu_share);
    		}
    	}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// These managed dialogs are created once per id and refilled in onPrepareDialog each time
    	// they are shown. The info layout is kept in trackInfoView so preparation can fill it.
    	Dialog dialog = null;
    	
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
            	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            	dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok,
	                new AudioActivityClickListener(this))
	            .setOnCancelListener(new AudioActivityCancelListener(this))
                .create();
            	break;
            case DIALOG_GETTING_TRACK_INFO:
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	dialog = progressDialog;
            	progressDialog.setMessage(getString(R.string.getting_track_info));
            	progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new AudioActivityTaskCancelListener(this));
            	break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
    	return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
    	// The share provider gets its history file and an intent built from the current track now.
    	// The intent describes the track at menu creation time.
    	if (this.shareActionShown) {
    	    menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
    	}
    	else {
    	    menu.removeItem(R.id.share);
    	}

        // Apply styles after inflating.
        ThemeHelper.applyMenuTheme(inflater, menu);

		// Show or hide refresh action.
    	if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
    		if (refreshProgress) {
    			showRefreshProgress();
    		}
    	}
    	else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
    	}

    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        AudioService pland;
        
        // Share code for exit button
        ActivityTracker.onDestroy(this);
    	
    	super.onDestroy();
    	
        // The fetch task is cancelled with interruption, and the pending item and service
        // reference are dropped.
        pland = this.audioService;
        if (infoTask != null) {
        	infoTask.cancel(true); // Cancel the track info task
            infoTask = null;
        }
        pendingInfoItem = null;
        this.audioService = null;
        
        // Clearing both the image and the background drops the view's references to the large
        // background drawable.
        if (this.backgroundImage != null) {
        	this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
        	this.backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Start playing the selected track.
        int actualPosition = position + this.positionOffset;
        
        // The row position plus the offset gives the playlist index; negative results are ignored.
        if (actualPosition >= 0) {
            this.playTrack(actualPosition);
            Analytics.sendEvent("Audio", "Play", ANALYTICS_LABEL);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled;
        int itemId;
        
        handled = false;
        itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list can return to the same rows
                // after the expanded playlist is shown.
                savePosition();
                expandPlaylist();
                handled = true;
                Analytics.sendEvent("Audio", "Refresh", ANALYTICS_LABEL);
                Analytics.sendEventWithLabel("Audio", "Refresh", null);
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
            	// The shuffle items leave handled false, so after switching they are also passed
            	// to ThemeHelper and the superclass.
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
                    AudioService service = this.audioService;
                    // The service's index is used when it holds this folder's playlist; otherwise
                    // the local one is used. For example, index 4 selects list row 4 because the
                    // offset is 0. An invalid index, or no playlist, leads to the no_current_track
                    // toast.
                    int currentIndex = (service != null && isPlayingThisPlaylist())
                            ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex)) {
                        this.getListView().setSelection(currentIndex - this.positionOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Anything not handled above goes to ThemeHelper first, then to the superclass.
        if (!handled) {
            handled = ThemeHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
    	// Share code for exit button
        ActivityTracker.onPause(this);
        
        super.onPause();
        // Each pause saves the scroll row and offset along with the playback state, so refreshList
        // can restore them later.
        savePosition();
		retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	TextView textView;
    	View heading;
    	View line;
    	
    	super.onPrepareDialog(id, dialog);
    	
    	// Each optional field controls its heading, divider line and text together. All three show
    	// when the value is non-empty and are GONE otherwise. A missing title shows the
    	// track_has_no_title string instead.
    	if (id == DIALOG_TRACK_INFO) {
	    	if (this.showingTrackInfo && this.trackInfoView != null) {
	    		textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (textView != null) {
	    			if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
	                    textView.setText(this.trackInfoTitle);
	    			}
	    			else {
	    				textView.setText(this.getString(R.string.track_has_no_title));
	    			}
	    		}
	    		heading = trackInfoView.findViewById(R.id.artist_heading);
	    		line = trackInfoView.findViewById(R.id.artist_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	    		if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
	    			if (heading != null) {
	    				heading.setVisibility(View.VISIBLE);
	    			}
	    			if (line != null) {
	    				line.setVisibility(View.VISIBLE);
	    			}
		    		if (textView != null) {
	                    textView.setText(this.trackInfoArtist);
	                    textView.setVisibility(View.VISIBLE);
		    		}
	    		}
	    		else {
	    			if (heading != null) {
	    				heading.setVisibility(View.GONE);
	    			}
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
		    		if (textView != null) {
	                    textView.setVisibility(View.GONE);
		    		}
	    		}
	    		heading = trackInfoView.findViewById(R.id.album_heading);
	    		line = trackInfoView.findViewById(R.id.album_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	    		if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(this.trackInfoAlbum);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	    		heading = trackInfoView.findViewById(R.id.year_heading);
	    		line = trackInfoView.findViewById(R.id.year_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	    		if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(this.trackInfoYear);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	    		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	    		line = trackInfoView.findViewById(R.id.shoutcast_line);
	    		textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	    		if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(this.trackInfoShoutcast);
	                    textView.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	    		heading = trackInfoView.findViewById(R.id.description_heading);
	            line = trackInfoView.findViewById(R.id.description_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
	                if (heading != null) {
	                    heading.setVisibility(View.VISIBLE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.VISIBLE);
	                }
	                if (textView != null) {
	                    textView.setText(this.trackInfoDescription);
	                    textView.setVisibility(View.VISIBLE);
	                    final ScrollView scrollView2 = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView2 != null) {
	                        // The scroll restore is posted to the scroll view, so it runs on the
	                        // UI thread after the description text has been set.
	                        scrollView2.post(new AudioActivityScrollRunnable(this, scrollView2));
	                    }
	                }
	            }
	            else {
	                if (heading != null) {
	                    heading.setVisibility(View.GONE);
	                }
	                if (line != null) {
	                    line.setVisibility(View.GONE);
	                }
	                if (textView != null) {
	                    textView.setVisibility(View.GONE);
	                }
	            }
	    	}
    	}
    	else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// Runs whenever the progress dialog is prepared, including when a managed dialog is
        	// shown again after recreation, so a restored pendingInfoItem starts a new fetch. Live
        	// streams use a remote task on the URI, assets an asset task on an opened descriptor,
        	// and anything else a file task on the URI.
        	AudioItem audioItem = this.pendingInfoItem;
        	if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
	            	this.pendingInfoItem = audioItem;
	        		RemoteInfoTask remoteTask = new RemoteInfoTask(
	        				new OnlineMetadataCallback(this, audioItem));
	            	this.infoTask = remoteTask;
	        		remoteTask.execute(new String[] { audioItem.getUri() });
	        	}
	        	else {
	            	this.pendingInfoItem = audioItem;
	        		AudioActivityMetadataCallback metadataCallback = new AudioActivityMetadataCallback(this, audioItem);
	        		if (audioItem.isAsset()) {
	        			AssetInfoTask assetTask = new AssetInfoTask(metadataCallback);
	    	        	this.infoTask = assetTask;
	    				try {
	    					String fileAssetPath = audioItem.getUri();
	    					// Asset paths are relative to the playlist folder. A folder "dir" and
	    					// URI "x.mp3" give "dir/x.mp3"; a null or empty folder leaves the URI
	    					// as it is.
	    					String playlistDir = (this.playlist != null) ? this.playlist.getFolder() : null;
	    					if (playlistDir != null && !"".equals(playlistDir)) {
	    					    fileAssetPath = playlistDir + '/' + fileAssetPath;
	    					}
	    					AssetFileDescriptor fd = this.getAssets().openFd(fileAssetPath);
	    	        		assetTask.execute(new AssetFileDescriptor[] { fd });
	    				}
	    				catch (IOException e) {
	    					// If the asset cannot be opened, the task and pending item are cleared
	    					// so nothing restarts later, and the error is reported through a
	    					// runnable posted to the handler.
	    					e.printStackTrace();
	    					this.infoTask = null;
	    					this.pendingInfoItem = null;
	            	        if (handler != null) {
	            	        	handler.post(new AudioActivityErrorRunnable(this, audioItem));
	            	        }
	    				}
	        		}
	        		else {
	        			FileTrackInfoTask fileTask = new FileTrackInfoTask(metadataCallback);
	    	        	this.infoTask = fileTask;
	    	        	fileTask.execute(new String[] { audioItem.getUri() });
	        		}
	        	}
	        }
        	else {
    	        // With no item to look up, a toast runnable is posted and the failure is logged to
    	        // analytics.
    	        if (handler != null) {
    	        	handler.post(new AudioActivityUnableInfoToast(this));
    	        }
    	        Analytics.sendEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
        	}
    	}
    	else if (id == DIALOG_ABOUT){
    		AboutDialog.updateAnalyticsNotice(dialog);
    	}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem;
        SubMenu shuffleSubmenu;
        MenuItem menuItem;
        
    	// Checks the submenu entry that matches the stored mode each time the menu is shown, so
    	// the radio state follows changes made through the indicator buttons.
    	shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
	        shuffleSubmenu = shuffleItem.getSubMenu();
	        if (shuffleSubmenu != null) {
	            if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
	        		menuItem = shuffleSubmenu.findItem(R.id.shuffle_mode_off);
	            }
	            else {
	            	menuItem = shuffleSubmenu.findItem(R.id.shuffle_mode_on);
	            }
	            if (menuItem != null) {
	                menuItem.setChecked(true);
	            }
	        }
	    }
    	
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    	    SubMenu repeatSubmenu = repeatItem.getSubMenu();
    	    if (repeatSubmenu != null) {
    	        MenuItem repeatModeItem;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatModeItem = repeatSubmenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        repeatModeItem = repeatSubmenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        repeatModeItem = repeatSubmenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        repeatModeItem = repeatSubmenu.findItem(R.id.repeat_mode_off);
                        break;
                }
    	        if (repeatModeItem != null) {
    	            repeatModeItem.setChecked(true);
    	        }
    	    }
    	}

    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the manager-driven playlist reacts on restart. If the stored status is EXPANDED,
        // the expansion is run again; if it is SAVED, saved data up to 24 hours old is loaded. Any
        // other status leaves the playlist as it is.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio40984_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
            	expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_NEW_DATA_AGE_MILLISECS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stashed here; onResume applies it to the list view after the rest of the restore
        // has run.
        this.listState = savedInstanceState.getParcelable(LISTSTATE);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	if (listState != null) {
    		this.getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
    	ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is kept in the field too, so a later onResume in the same instance will
        // apply it again.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LISTSTATE, listState);
        
 		// The pending item is written only when set, so onCreate reads back null when no fetch was
 		// running.
 		if (this.pendingInfoItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, this.pendingInfoItem);
		}
    	savedInstanceState.putBoolean(SHOWING_TRACK_INFO, this.showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing.
		if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
		}
    	// Keep these in case we need them if the alert is still visible.
		savedInstanceState.putString(TRACK_INFO_TITLE, this.trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, this.trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, this.trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, this.trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.refreshProgress);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION, this.needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, this.statusText);
    }
    
    @Override
    protected void onStart() {
        Intent intent;
        IntentFilter filter;
        
        super.onStart();

        ActivityTracker.onStart(this);
        
        // Restore themes preferences.
        ThemeHelper.applyActionBarTheme(this.getSupportActionBar(), themeId);

        // Binding is skipped when already bound or when a bind is outstanding. The START action
        // intent carries player type 0, and BIND_AUTO_CREATE creates the service if it is not
        // running.
        this.playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindPending) {
        	bindPending = true;
        	intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null,
	                this, AudioService.class);
	        intent.putExtra(EXTRA_PLAYER_TYPE, 0);
	        bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. onStop unregisters and nulls
        // all three, so every start registers them once again. The filters cover playback state,
        // now-playing text, position, track and error broadcasts, the ringtone results, and the
        // playlist manager outcomes.
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40984AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio40984SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40984.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio40984PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // The seek bar is synced to whatever the current service reference reports at the time the
        // screen becomes visible.
        refreshSeekBar();
        
        Analytics.trackScreen(this, "Audio");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// An expandable playlist is saved on every stop unless the manager is already saving or
    	// expanding.
    	if (playlistExpandable) {
           if (!Audio40984_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
    	}
    	
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
    	}

        // The service is unbound only if the bind completed. Both flags are reset so the next
        // onStart binds again.
        if (serviceBound) {
            this.unbindService(playerConnection);
            serviceBound = false;
            this.bindPending = false;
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
       
        // View references are dropped so later lookups find the views again, and the refresh
        // spinner and any pending spinner request are cleared.
        this.trackTitleView = null;
        this.seekBar = null;
    	this.hideRefreshProgress();

        // Share code for exit button
        ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    	AudioService service = this.audioService;
    }
}
