/*
 * Playlist screen for one audio collection: it lists the tracks, drives playback through a bound
 * AudioService and shows the progress, the title and the shuffle and repeat indicators. The
 * playlist is either built at once from resource arrays or, when expandable, loaded or expanded by
 * the Audio40986_PlaylistManager service, whose result comes back through playlistReceiver. Three
 * receivers are registered in onStart and dropped in onStop; they feed service, ringtone and
 * playlist events back into the package-private methods here. Play order and repeat mode live in a
 * shared preferences file and are read again on every query, while the list scroll position lives
 * in the activity's own preferences.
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
 * Implements OnClickListener so the transport buttons and the two mode indicator boxes wired in
 * onCreate all arrive in onClick.
 */
public class Audio40986 extends SherlockListActivity 
	implements View.OnClickListener {
	/**
	 * Context menu group ids. onCreateContextMenu adds each entry with one of these as its group
	 * id and the list position as its item id. onContextItemSelected switches on the group id and
	 * adds pageOffset to the item id to find the track.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_NOW = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_NO_AUTO_PLAY = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_DELETE_FILE = 19;
    /**
     * Dialog ids for showDialog. They reuse numbers from the menu groups, but onCreateDialog and
     * onPrepareDialog switch only on dialog ids, so the values do not clash.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Id given to every playlist this class builds, in onCreate and in expandPlaylist alike.
	 */
	static final String PLAYLIST_ASSET = "Audio40986/playlist_351358_214224_40986";
	/**
	 * Scroll offset of the track-info dialog. It is written to saved state only while that dialog
	 * is showing, so a restore without it starts at 0.
	 */
	int scrollY;	
	/**
	 * File name sent with every LOAD, SAVE and EXPAND request to the playlist manager.
	 */
	private static final String PLAYLIST_FILENAME = "Audio40986_playlist.json";
	private static final int DIALOG_ABOUT = 0;
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once and later calls reuse the
	 * value.
	 */
	int themeId = -1;
	private Audio40986PlaylistManagerReceiver playlistReceiver;
	/**
	 * Metadata shown by the track-info dialog and carried across recreation. trackLink is saved
	 * under the description key and shown in the description section.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackLink;
	private View trackInfoView;
	/**
	 * Cached title view. Nulling it makes the next setTrackTitle look the view up again, and it
	 * makes syncPlaybackState reload the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	RingtoneTask backgroundTask;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * True when the track resource arrays call for a playlist loaded or expanded by the manager
	 * instead of one built in place; it decides the path in onCreate, onStop and onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when the activity hands out a non-configuration instance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Records a refresh-progress request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show the progress later.
	 */
	private boolean refreshPending;
	/**
	 * Display rotation, read at the end of onCreate; it stays -1 until then.
	 */
	private int rotation = -1;
	boolean showingTrackInfo;
	/**
	 * Static switch returned by getSavedPosition.
	 */
	private static boolean enabled = true;
	/**
	 * List view scroll state. It is held from onSaveInstanceState or onRestoreInstanceState until
	 * the next onResume, which applies it and clears it.
	 */
	private Parcelable listState;
	boolean active = false;
	private ImageView backgroundImage;
	private Audio40986AudioServiceReceiver audioReceiver;
	private Audio40986SetRingtoneReceiver ringtoneReceiver;
	private TextView timeTotal;
	private Toast statusToast = null;
	/**
	 * serviceBound and bindRequested together gate binding. onStart binds only when neither is
	 * set, so a bind that is already pending is not repeated. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from playlistExpandable or
	 * restores it from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when a row is selected by
	 * playlist index.
	 */
	private int pageOffset;
	SeekBar seekBar;
	/**
	 * The current-time label. setTimeCurrent writes it, and stopBlinking forces it visible after
	 * stopping the ticker.
	 */
	TextView blinkView;
	/**
	 * Last text passed to setTrackTitle. It is kept even when no title view exists, so
	 * onSaveInstanceState can save it and onCreate can put it back.
	 */
	String statusText;
	AudioService audioService;
	/**
	 * Feature switches. Each one gates both adding its context menu entry and acting on that
	 * entry. shareMenuEnabled decides whether the options menu keeps its share item.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean ringtoneEnabled = false;
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	
	/**
	 * Started by startBlinking while playback is paused and stopped by stopBlinking; it is built
	 * once with this activity.
	 */
	ProgressTicker ticker = new ProgressTicker(new BlinkVisibilityRunnable2(this));

	/**
	 * Saves the scroll position and the playback state on every pause, so updateListAdapter can
	 * restore the scroll later; it also clears the retained-configuration flag.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Save List Position
		saveListPosition();
		
		retainingConfig = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        // The saved keys must match the names onCreate reads back. The list state is also kept in
        // the field, so the next onResume reapplies it.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // A lookup in progress is saved as its item, so onCreate can treat the restored activity
        // as still getting track info.
        if (pendingTrack != null) outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View sv = trackInfoView.findViewById(R.id.scrollview);
        	if (sv != null) {
        		scrollY = sv.getScrollY();
        		outState.putInt("TrackInfoScrollY", scrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackLink);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}
 
        
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The music controls are inflated into a ViewStub. An inflated id of -1 (View.NO_ID) keeps
        // the layout's own ids, so the findViewById calls below find the buttons and the title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View inflated = stub.inflate();
        	// If inflation yields no view the stub is hidden; otherwise the title colour is set,
        	// and the default colour stays when parsing throws.
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView tv = (TextView)inflated.findViewById(R.id.track_title);
        		if (tv != null) {
        			try {
        				tv.setTextColor(ColorParser.parseColor("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				// continue, using default.
        			}
        		}
        	}
        }
        // Each control is optional in the layout, so every lookup is null-checked before its click
        // listener is attached.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);
        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) indicatorShuffle.setOnClickListener(this);
        View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeat != null) indicatorRepeat.setOnClickListener(this);
        Analytics.init((Context) this);
        if (themeId == -1) themeId = ThemeHelper.getThemeId((Context) this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	// The home-up choice for the action bar comes from the shared static checker, keyed by
        	// the list screen name; the theme is applied right after.
        	ThemeHelper.setupActionBar(actionBar, false, homeUpChecker.shouldUseHomeUp(this, "list"));        
	        ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Registering the list sends long presses to onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio40986_background_image);
        }
        
        // Becomes true when the track-info dialog or its lookup is being restored; such a restore
        // asks for the playlist with a max age of 0 below.
        boolean isGettingTrack = false;
        
        if (savedInstanceState != null) {
        	isGettingTrack = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingTrack != null) isGettingTrack = true;
        	trackTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackYear = savedInstanceState.getString("TrackInfoYear");
        	trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackLink = savedInstanceState.getString("TrackInfoDescription");
        	scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	// The saved title is put back on screen at once, before any service is bound.
        	if (statusText != null) setTrackTitle(statusText);
        	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // No automatic reselect is pending after creation.
        needsReselect = false;
        // While the manager is already loading or expanding, no new request is sent, because the
        // result arrives later through playlistReceiver. Expandability is computed here only on a
        // fresh start, since saved state already carries it.
        if (Audio40986_PlaylistManager.isLoadingOrExpanding(this)) {
        	if (savedInstanceState == null) {
	        	playlistExpandable = Playlist.isExpandable(this,
	                    R.array.Audio40986_track_types, R.array.Audio40986_track_files);
	        	needRefreshAction = playlistExpandable;
	        }
        	// Progress is shown only for an expansion, not for a plain load.
        	if (Audio40986_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        } else {
	        playlistExpandable = Playlist.isExpandable(this,
	                R.array.Audio40986_track_types, R.array.Audio40986_track_files);
	        // Expandable playlists are requested from the manager with a max age of 86,400,000 ms
	        // (24 hours), or 0 when a track-info dialog or lookup is being restored.
	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	// Load the playlist immediately, using a recent saved version.
	        	loadPlaylist((showingTrackInfo || isGettingTrack) ? 0L : 86400000L);
	        } else {
	        	// A fixed playlist is built in place from the four track resource arrays, with the
	        	// stored play order and repeat mode, and is shown at once.
	        	playlist = new PlaylistBuilder(this)
	    			.setId(PLAYLIST_ASSET)
	    			.setTracks(this,
	    			        R.array.Audio40986_track_files, R.array.Audio40986_track_titles,
	    			        R.array.Audio40986_track_descriptions, R.array.Audio40986_track_types)
	    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    			.setPlayOrder(getPlaylistMode())
	    			.setRepeatMode(getRepeatMode())
	    			.setActivityClassName(getClass().getName())
	    			.build();
		        updateListAdapter(listView);
	        }
        }
        // enable volume buttons (for media volume)
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppInitializer.init(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
    }

    /**
     * Sends a LOAD request to the playlist manager service with the playlist file name and maxAge
     * in milliseconds. Nothing is returned here; playlistReceiver listens for the PLAYLIST_LOADED
     * and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.LOAD", null,
	    		this, Audio40986_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }    

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll saved by saveListPosition, defaulting to row 0 at offset 0. A null
	 * listView skips everything, while the restore itself uses getListView().
	 */
	void updateListAdapter(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist,
	                    R.layout.audio_list_row_audio40986));            		
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
			// Scroll values come from the activity's own preferences, not from the shared modes
			// file.
			SharedPreferences settings = getPreferences(MODE_PRIVATE); 
			if (settings != null) {
	            int pos = settings.getInt("listIndex", 0);
	            int top = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(pos, top);				
			}
	        // When a reselect is pending and the service is bound, track 0 starts in two cases:
	        // the service asks for auto-play, or it asks for auto-play of another list while it is
	        // playing a different one. needsReselect is cleared only on this path.
	        if (needsReselect && playlist != null && audioService != null) {
		        boolean isPlaying = playlist.sameAs(audioService.getPlaylist());
		        if (audioService.shouldAutoPlay()
		        		|| (audioService.shouldAutoPlayOther() && !isPlaying)) {
		        	playTrackAt(0);
		        }
	        	needsReselect = false;
	        }
        }
	}

	/**
	 * Hands the given playlist to the audio service. When the service already plays
	 * the same list, its current track is carried over to the new playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist mediaPlaylist = audioService.getPlaylist();
			// With no service playlist, the new one is handed over without carrying any index or
			// state.
			if (mediaPlaylist != null) {
				Playlist.canMerge();
				// The identity test is against the activity's current playlist field, not
				// newPlaylist. When the service holds that very object, no index is remapped.
				if (!mediaPlaylist.isIdentical((Object) playlist)) {
					// A service playlist that is not the same list as newPlaylist stays in place,
					// and nothing is handed over.
					if (!mediaPlaylist.sameAs(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only if it points at the item the
					// service is playing. Otherwise the item is looked up in newPlaylist by
					// equality, then by URI, giving -1 when it is absent. For example, if the
					// service index is 3 but the playing item sits at 5 in the new list, 5 is
					// used.
					int track = mediaPlaylist.getCurrentIndex();
					if (track == -1
							|| !AudioItem.isSameTrack(mediaPlaylist.getItem(track),
								audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							track = newPlaylist.indexOf(current);
							if (track == -1) track = newPlaylist.indexOfUri(current.getUri());
						} else {
							track = -1;
						}
					}
					// An index of -1 or one out of range leaves newPlaylist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(track)) newPlaylist.setCurrentIndex(track);
				}
				// The service's playback state is copied whenever the service had a playlist, the
				// identical case included.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached in every case except the early return, and always starts at position 0.
			audioService.setPlaylist(newPlaylist);
			audioService.setStartPosition(0);
		}
	}

	/**
	 * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder playlistMode) {
		ImageView indicatorShuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicatorShuffle.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorShuffle.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorShuffle.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity playlist and reshuffles it for SHUFFLE. It then applies
	 * the order to the service playlist, which is reshuffled only when it lacks the activity
	 * playlist's tracks or no activity playlist exists. The mode is stored by enum name under
	 * PLAYLIST_MODE for getPlaylistMode. Feedback shows a toast only when it is non-empty, and the
	 * menu callers pass null.
	 */
	private void setPlaylistMode(final PlayOrder playlistMode, String feedback) {
		Playlist oldAudioServicePlaylist = null;
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			oldAudioServicePlaylist = audioService.getPlaylist();
		}
		if (oldAudioServicePlaylist != null) {
			oldAudioServicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE
				&& (playlist == null
				|| !oldAudioServicePlaylist.hasSameTracks(playlist))) {
				oldAudioServicePlaylist.shuffle();
			}
		}
		// Persist the change to use after session ends.
		updateShuffleIndicator(playlistMode);
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// commit writes the value before returning, so the next getPlaylistMode call reads
				// the new order.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);
		}
	}

	/**
	 * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) {
			case OFF:
				indicatorRepeat.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorRepeat.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorRepeat.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorRepeat.setImageDrawable(getResources().
						getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Goes through getPlaylistMode and getRepeatMode, so the indicators follow the stored
	 * preferences rather than the playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Pushes the mode to the service and the activity playlist, updates the icon and stores the
	 * enum name under REPEAT_MODE, in the same file getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String feedback) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Persist the change to use after session ends.
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);			
		}
	}

	/**
	 * One Toast is created lazily and reused, so each new message replaces the text of the
	 * previous one.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The pause button shows only when the caller says playing and the service plays this
	 * playlist; otherwise the play button shows. For example, true passed while the service plays
	 * another list still shows play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cached
	 * path.
	 */
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachedFilePath(uri)).exists();
	}

	private void setTimeTotal(String timeTotal) {
		if (this.timeTotal == null) this.timeTotal = (TextView) findViewById(R.id.time_total);
		if (this.timeTotal != null)
			this.timeTotal.setText(timeTotal);
	}

	/**
	 * Moves the playlist cursor first, even when no service is bound. The item comes from the
	 * adapter at the same index, so the adapter must exist and its rows must match playlist
	 * indexes.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Mark the item in the playlist.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		// With a service bound, the playlist is handed over from position 0 without auto-resume,
		// and the play action starts with TRACK_INDEX set to the chosen index.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			int seekPosition = 0;
			audioService.setStartPosition(seekPosition);
			audioService.setAutoResume(false);
			Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
			startService(svcIntent);
			// Clearing the cached view makes syncPlaybackState set the title again from the service.
			trackTitleView = null;
			// When unbound, it binds with the same intent and marks the bind as requested; when
			// bound, it refreshes the seek bar, title and buttons right away.
			if (!serviceBound) {
				bindRequested = true;
				bindService(svcIntent, audioConnection, BIND_AUTO_CREATE);
			} else {
				syncPlaybackState();
			}
		}
	}

	/*
	 * Connections to the audio service and the audio cache service.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	
	/**
	 * Posted on the seek bar one second later by syncPlaybackState while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value.
     */
    private String getTypeLabel(int type) {
    	String result;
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Set false in onCreate; while it is true, updateListAdapter may auto-start track 0.
	 */
	boolean needsReselect;
    /**
     * Bound cache service, or null. Download and delete fall back to intents for AudioCacheService
     * when it is null, and isCachedFile returns false.
     */
    AudioCacheService cacheService;

	/**
	 * The view is looked up lazily and cached; without it the call does nothing.
	 */
	void setTimeCurrent(String timeCurrent) {
		if (this.blinkView == null) this.blinkView = (TextView) findViewById(R.id.time_current);
		if (this.blinkView != null)
			this.blinkView.setText(timeCurrent);
	}

	/**
	 * The view stays cached after the first lookup until playTrackAt or onStop clears it.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(statusText);
	}

	/**
	 * Builds a playlist with the shared id and the stored modes but no tracks, and publishes it
	 * through the manager's static setter. It then sends EXPAND with the four resource array ids,
	 * the file name and a save-after-expanding flag, and shows refresh progress. If the builder
	 * returns null, a toast is shown and the adapter is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio40986_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setId(PLAYLIST_ASSET)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setActivityClassName(getClass().getName())
			.build();
		if (playlist != null) {
		    Audio40986_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40986_track_files);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40986_track_titles);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40986_track_descriptions);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40986_track_types);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Preferences come first, with OFF as the default. Because valueOf never returns null, the
	 * playlist, service and OFF fallbacks run only when getSharedPreferences returns null. A
	 * stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			String repeatMode = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(repeatMode);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same order of sources as getRepeatMode, with SEQUENTIAL as the default under PLAYLIST_MODE.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences settings = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (settings != null) {
			String playOrder = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(playOrder);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its top pixel offset, so setSelectionFromTop can restore
	 * the exact scroll. For example, row 12 scrolled 40 px up saves 12 and -40. The playlist's
	 * playback state name and current index are saved too.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and the activity playlist is the same list as the
	 * service's.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService == null) return false;
		return playlist != null
				&& playlist.sameAs(audioService.getPlaylist());
	}

	/**
	 * Does nothing until blinkView has been looked up. The label is forced visible so a stop in
	 * the middle of a blink does not leave it hidden.
	 */
	void stopBlinking() {
		if (ticker != null && blinkView != null) {
			ticker.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE yields
	 * false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	/**
	 * Builds share text in priority order. First comes a prepared service's now-playing text,
	 * skipped when empty or equal to the no-track text, plus the item URI when it may be shared.
	 * Next comes the playlist's current item through buildNowPlayingText, and last the app name.
	 * The result goes into a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);					
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			String appName = ThemeHelper.getAppName(this, themeId);
			nowPlaying = getString(R.string.listening_to, appName);
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Refresh menu item; null before the menu is built or after the item was removed.
	 */
	private MenuItem refreshItem;

	/**
	 * Without the menu item, the request is recorded in refreshPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Resets the seek bar, looking it up if needed, and sets the time label to 0:00.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Also clears any deferred request, so a later menu build does not show stale progress.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	/*
	 * Seekbar stuff
	 */
	final void syncPlaybackState() {	
		// Looks the seek bar up again on every call, since onStop drops it. The bar is enabled
		// only when the service plays this playlist. Once the track is prepared, the max and the
		// total come from the duration and the progress from the current position, with -1 shown
		// as 0:00. The seek listener and the buttons are refreshed on each call.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is reloaded from the service only after playTrackAt or onStop
					// cleared the cached view.
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTimeTotal(TimeFormatter.format(totalDuration));
						
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// The updater is scheduled only while the service is playing, 1000 ms from
						// now.
						seekBar.postDelayed(progressUpdater, 1 * 1000);
					}            			
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(
			        new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());			
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the activity playlist as the manager's current one before sending SAVE, because
	 * the request itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.action.SAVE", null,
				this, Audio40986_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio40986_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (ticker != null) {
			ticker.start();
		}
	}

	/**
	 * Static bridges, each forwarding to one member or writing one field. restoreListPosition
	 * starts track 0, initPlaybackUi always returns false and getSavedPosition returns the static
	 * enabled flag.
	 */
	static String formatTime(int millis) { return TimeFormatter.format(millis); }
	static void setTimeCurrent(Audio40986 activity, String timeCurrent) { activity.setTimeCurrent(timeCurrent); }
	static boolean isItemInUse(Audio40986 activity, String uri) { return activity.isCachedFile(uri); }
	static boolean initPlaybackUi() { return false; }
	static boolean getSavedPosition() { return enabled; }
	static void onPlaybackPaused(Audio40986 activity) { activity.startBlinking(); }
	static void restoreListPosition(Audio40986 activity) { activity.playTrackAt(0); }
	static void restoreSelection(Audio40986 activity) { activity.needsReselect = false; }
	static void onServiceReady(Audio40986 activity) { activity.updateModeIndicators(); }
	static void clearCacheState(Audio40986 activity) { activity.backgroundTask = null; }
	static void resetTrackInfoFields(Audio40986 activity) { activity.pendingTrack = null; }
	static void bindTrackInfo(Audio40986 activity) { activity.scrollY = 0; }
	static void refreshTrackInfoViews(Audio40986 activity) { activity.trackInfoTask = null; }

	boolean blinkVisible;

	/**
	 * Running metadata lookup started by onPrepareDialog; onDestroy cancels it and drops it.
	 */
	TrackInfoTask trackInfoTask;
	
	/**
	 * Item whose info the progress dialog is fetching; it is saved across recreation.
	 */
	AudioItem pendingTrack;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaybackStatusRefreshTask infoTask;

  	/**
  	 * The list state is only stored here; onResume applies it once the list exists.
  	 */
  	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Applies the state restored or saved earlier and then clears it, so it is used once.
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		ActivityTracker.onResume(this);
	}

  	/**
  	 * Marks that a configuration change is under way; onPause clears the flag.
  	 */
  	@Override
  	public Object onRetainNonConfigurationInstance() {
  		retainingConfig = true;
  		return super.onRetainNonConfigurationInstance();
  	}

	/**
	 * Binds to AudioService with a START intent unless it is bound or a bind is already requested.
	 * Each receiver is registered only when its field is null, so repeated starts do not register
	 * twice. It then syncs the seek bar and buttons.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ThemeHelper.styleActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
        	bindRequested = true;
			Intent playIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			// The service receiver hears state, now-playing text, position, track and error
			// broadcasts; the ringtone and playlist receivers hear the results of their own
			// services.
			IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio40986AudioServiceReceiver(this);
			if (audioReceiver != null) registerReceiver(audioReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio40986SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40986.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio40986PlaylistManagerReceiver(this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, filter);
		}
		syncPlaybackState();
		Analytics.activityStart(this, "Audio");
	}

	@Override
	public void onClick(View v) {
		// Play hands the activity playlist to the service and starts it at the playlist's current
		// index, or 0 without a playlist. Prev and next go through the service only when it plays
		// this playlist. Otherwise the cursor moves locally and the list redraws, or a toast
		// reports that there is no playlist.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setStartPosition(0);
					Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
					svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
					startService(svcIntent);
					Analytics.trackEvent("Audio", "Play", "Audio40986");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(svcIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent svcIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(svcIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, each step with a toast.
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * menuInfo is cast to the adapter form because only the list is registered. Entries appear
	 * only for a valid track. The track-info entry needs a non-null item, and the ringtone entry
	 * also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int track = info.position + pageOffset;
		// Mark the item in the playlist.
		if (playlist != null && playlist.isValidIndex(track)) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Refuses when external storage is not mounted, for live streams, and for ringtones on devices
	 * without phone service. Otherwise it starts SetRingtoneService with the item, the playlist
	 * folder and the type; ringtoneReceiver listens for that service's RINGTONE_SET and ERROR
	 * broadcasts.
	 */
	private void setAsSound(int track, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(track)) item = playlist.getItem(track);
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent svcIntent = new Intent(this, SetRingtoneService.class);
						svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
						svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
						startService(svcIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The item id carries the list position and the group id carries the action; an id of -1 skips
	 * all actions. Each case sets handled even when its feature switch is off, so the superclass
	 * is not consulted.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int track = item.getItemId();
		if (track != -1) {
			track += pageOffset;
			int menuId = item.getGroupId();
			switch (menuId) {
			case CONTEXT_MENU_RINGTONE:
				handled = true;
				if (ringtoneEnabled) {
					setAsSound(track, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_NOTIFICATION:
				handled = true;
				if (notificationEnabled) {
					setAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_ALARM:
				handled = true;
				if (alarmEnabled) {
					setAsSound(track, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				handled = true;
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(track);
						if (audioItem != null) {
			    			// Share text is built from the chosen track, not from the one playing.
			    			String nowPlaying = buildNowPlayingText(audioItem);
			    			if (nowPlaying.length() == 0) {
			    				nowPlaying = getString(R.string.listening_to,
			    						ThemeHelper.getAppName(this, themeId));		    				
			    			}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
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
				break;
			case CONTEXT_MENU_TRACK_INFO:
				handled = true;				
				if (playlist != null) {
					final AudioItem audio = playlist.getItem(track);
					if (audio != null) {
						audio.getType().isLiveStream();
						// Only records the item and shows the progress dialog; onPrepareDialog
						// starts the actual lookup.
						pendingTrack = audio;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					// Downloads need a downloadable, non-live item. The AUTOPLAY extra matches the
					// direct call's third argument: true here, false for the no-auto-play entry.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
		                if (cacheService != null) {
		                    cacheService.download(audioItem.getUri(),
		                    		false, true);
		                } else {
		    				Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
		    						null,
		    						getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
		    				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
		    				startService(intent);
		                }
		        		Analytics.trackEvent("Audio", "Play", "Audio40986");
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_NO_AUTO_PLAY:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
		                if (cacheService != null) {
		                    cacheService.download(audioItem.getUri(),
		                    		false, false);
		                } else {
		    				Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
		    						null,
		    						getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
		    				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
		    				startService(intent);
		                }
					}
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				handled = true;
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_PLAY:
				handled = true;
				playTrackAt(track);
				Analytics.trackEvent("Audio", "Play", "Audio40986");
				break;
			case CONTEXT_MENU_PLAY_NOW:
				playTrackAt(track);
				Analytics.trackEvent("Audio", "Play", "Audio40986");
				handled = true;				
				break;
			case CONTEXT_MENU_PAUSE:
				handled = true;				
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the track the service is currently playing from
					// this playlist.
					if (playlist.sameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(track)) {
						audioService.setStartPosition(0);
						audioService.setAutoResume(false);
						Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
				}
				break;
			case CONTEXT_MENU_STOP:
				handled = true;				
				if (audioService != null && playlist != null) {
					if (playlist.sameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(track)) {
						audioService.setStartPosition(0);
						audioService.setAutoResume(false);
						Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(svcIntent);
					}
				}
				break;
			case CONTEXT_MENU_RESET_POSITION:
				handled = true;				
				if (audioService != null && playlist != null) {
					// Saves a resume position of 0 for the track; for the service's current track,
					// the service's saved position is reset too. The list redraws only if
					// something was saved.
					int resumeTrack = 0;
					boolean played;
					if (playlist.sameAs(audioService.getPlaylist())
							&& playlist.isCurrentIndex(track)) {
						audioService.setStartPosition(0);
						audioService.setAutoResume(false);
						audioService.setSavedPosition(resumeTrack);				
						if (cacheService != null) {
							cacheService.savePosition(playlist.getItemUri(track), resumeTrack);
						}
						played = true;
					} else if (cacheService != null) {
						cacheService.savePosition(playlist.getItemUri(track), resumeTrack);
						played = true;
					} else {
						played = false;
					}
					if (played) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE_FILE:
				handled = true;
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(track);
					if (audioItem != null) {
		                // Deletion goes to the bound cache service, or without one to a DELETE
		                // intent for AudioCacheService.
		                if (cacheService != null) {
		                    cacheService.deleteCachedFile(audioItem.getUri());
		                } else {
		    				Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
		    						null,
		    						getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
		    				startService(intent);
		                }
					}
				}
				break;
			}
		} 
		return handled || super.onContextItemSelected(item);
	}

	/**
	 * Builds each dialog, whose content is filled in onPrepareDialog. The track-info view is kept
	 * so onPrepareDialog and onSaveInstanceState can reach its children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialog.create(this);
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(
	                    R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this))
	            .setOnCancelListener(new PlayerDialogCancelListener3(this))
	            .create();
		
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// The lookup progress dialog is indeterminate and has a cancel listener built with
				// this activity.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PlayerTaskDialogCancelListener(this));
				break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider is passed the history file name and then a share intent built at this
        // moment.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sharer = (ShareActionProvider) shareItem.getActionProvider();
				sharer.a("share_history.xml");
				sharer.a(createShareIntent());
			}
        } else {
            menu.removeItem(R.id.share);        	
        }
        ThemeHelper.addMenuItems(inflater, menu);
        // The refresh item stays only when needRefreshAction is set, and a deferred progress
        // request is shown once the item exists.
        if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
	        if (refreshPending) showRefreshProgress();
        } else {
        	refreshItem = null;
	        menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata lookup, drops the pending item and the service reference, and
	 * detaches both drawables from the background view.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioSvc = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions are shifted by pageOffset, and negative tracks are ignored.
		int track = position + pageOffset;
		if (track >= 0) {
			playTrackAt(track);
			Analytics.trackEvent("Audio", "Play", "Audio40986");
		}
		super.onListItemClick(l, v, position, id);
	}

 	/**
 	 * Shuffle items leave handled false, so they also reach ThemeHelper and the superclass; repeat
 	 * items count as handled only when a playlist exists.
 	 */
 	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
    			saveListPosition();
    			expandPlaylist();
        		Analytics.trackEvent("Audio", "Refresh", "Audio40986");
        		Analytics.sendEvent("Audio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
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
					// Uses the service's index when the service plays this playlist, else the
					// local one. A valid index selects row index minus pageOffset, e.g. index 7
					// with offset 0 selects row 7; otherwise a toast says there is no current
					// track.
					AudioService audioSvc = audioService;
					int currentIndex = (audioSvc != null && isPlayingPlaylist())
							? audioSvc.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
					if (playlist.isValidIndex(currentIndex)) {
						getListView().setSelection(currentIndex - pageOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio40986_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
	
		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioSvc = audioService;
	}

	/**
	 * Handler created on the thread that builds the activity; lookup failures post their runnables
	 * through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Runs on every showDialog, so each showing of the lookup dialog starts a fresh lookup. For
	 * the info dialog, each section's heading, divider and text are shown only when its value is
	 * non-empty, and an empty title shows the no-title text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
	        if (showingTrackInfo && trackInfoView != null) {
	        	TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
	        	if (titleTextView != null) {
	        		if (trackTitle != null && trackTitle.length() > 0) {
	        			titleTextView.setText(trackTitle);
	        		} else {
	        			titleTextView.setText(getString(R.string.track_has_no_title)); 
	        		}
	        	}
	        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        	TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        if (trackArtist != null && trackArtist.length() > 0) {
		        	if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
		        	if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
		        	if (artistTextView != null) {
		        		artistTextView.setText(trackArtist);
		        		artistTextView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (artistHeading != null) artistHeading.setVisibility(View.GONE);
		        	if (artistLine != null) artistLine.setVisibility(View.GONE);
		        	if (artistTextView != null) artistTextView.setVisibility(View.GONE);
		        }
	        	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        	View albumLine = trackInfoView.findViewById(R.id.album_line);
	        	TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
		        if (trackAlbum != null && trackAlbum.length() > 0) {
		        	if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
		        	if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
		        	if (albumTextView != null) {
		        		albumTextView.setText(trackAlbum);
		        		albumTextView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (albumHeading != null) albumHeading.setVisibility(View.GONE);
		        	if (albumLine != null) albumLine.setVisibility(View.GONE);
		        	if (albumTextView != null) albumTextView.setVisibility(View.GONE);
		        }
	        	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        	View yearLine = trackInfoView.findViewById(R.id.year_line);
	        	TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
		        if (trackYear != null && trackYear.length() > 0) {
		        	if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
		        	if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
		        	if (yearTextView != null) {
		        		yearTextView.setText(trackYear);
		        		yearTextView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (yearHeading != null) yearHeading.setVisibility(View.GONE);
		        	if (yearLine != null) yearLine.setVisibility(View.GONE);
		        	if (yearTextView != null) yearTextView.setVisibility(View.GONE);
		        }
	        	View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        	TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        if (trackShoutcast != null && trackShoutcast.length() > 0) {
		        	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
		        	if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
		        	if (shoutcastTextView != null) {
		        		shoutcastTextView.setText(trackShoutcast);
		        		shoutcastTextView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
		        	if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
		        	if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
		        }
	        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        	TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
		        if (trackLink != null && trackLink.length() > 0) {
		        	if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
		        	if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
		        	if (descriptionTextView != null) {
		        		descriptionTextView.setText(trackLink);
		        		descriptionTextView.setVisibility(View.VISIBLE);
		     	        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		     	        if (sv != null) {
		     	        	// The scroll is posted so it runs after the description text is laid
		     	        	// out.
		     	        	sv.post(new ScrollToOffsetAction(this, sv));
		     	        }
		        	}
		        } else {
		        	if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
		        	if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
		        	if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
		        }
	        }
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingTrack != null) {
                final AudioItem item = pendingTrack; 
                // Live streams are queried remotely by URI; other items have their tags read from
                // an asset or a file.
                if (item.getType().isLiveStream()) {
                	pendingTrack = item;
                	// It's online radio.
            		StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
                	RemoteInfoTask infoTask = new RemoteInfoTask(callback);
                	trackInfoTask = infoTask;
                	infoTask.execute(new String[] { item.getUri() });
                 } else {
                  	pendingTrack = item;
            		// It's an asset or a file.
            		TrackTagsCallback callback = new TrackTagsCallback(this, item);
                	if (item.isAsset()) {
                  		AssetInfoTask infoTask = new AssetInfoTask(callback);
                  		trackInfoTask = infoTask;
                  		try {
                  			// Asset paths get the playlist folder as a prefix when it is
                  			// non-empty, e.g. folder f and uri t.mp3 open f/t.mp3.
                  			String uri = item.getUri();
                  			String subPath = (playlist != null) ? playlist.getFolder() : null;
                  			if (subPath != null && !"".equals(subPath)) {
                  				uri = subPath + "/" + uri;
                  			}
                  			// openFd throws an IOException when the asset cannot be opened as a
                  			// descriptor, which the catch below handles.
                  			AssetFileDescriptor afd = getAssets().openFd(uri);
							infoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// On failure the task and the pending item are cleared and an error
							// runnable is posted.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
				            	handler.post(new ErrorInfoRunnable(this, item));				            			
							}
						}
                  	} else {
                  		FileTrackInfoTask infoTask = new FileTrackInfoTask(callback);
                  		trackInfoTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
                  	}
                  }
			} else {
				// Without a pending item, an error runnable is posted and an analytics event is
				// sent.
				if (handler != null) handler.post(new UnableToGetInfoRunnable2(this));
				Analytics.sendEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialog.prepare(dialog);
		}	
	}

	/**
	 * Checks the shuffle and repeat submenu items that match the stored modes; an unknown repeat
	 * mode checks the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = this.getPlaylistMode();
				MenuItem item;
				if (playOrder == PlayOrder.SEQUENTIAL) {
					item = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					item = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (item != null) item.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();
				MenuItem item;
				int menuId;
				switch (repeatMode) {
				case OFF:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				default:
					menuId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(menuId);
				if (item != null) item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Reload or re-expand the playlist when it is expandable.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			// The manager's last status decides: EXPANDED re-expands, SAVED reloads with a 24-hour
			// (86,400,000 ms) max age, and any other status does nothing.
			PlaylistStatus status = Audio40986_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Formats the title followed by album, artist and year in parentheses, keeping only the parts
	 * present. For example, title T, album A and year Y give T (A, Y). The URI is appended when
	 * the item allows sharing. Without a title it falls back to the URI or an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null
			&& (nowPlaying = item.getTitle()) != null
			&& nowPlaying.length() > 0) {
			// Title is mandatory.
			String album = item.getAlbum();
			String artist = item.getArtist();
			String year = item.getYear();
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			if (hasAlbum || hasArtist || hasYear) {
				// The parentheses are added only when at least one of album, artist or year is
				// non-empty.
				nowPlaying += " (";			
				if (hasAlbum) {
					nowPlaying += album;
					if (hasArtist) {
						nowPlaying += ", " + artist;
					}
					if (hasYear) {
						nowPlaying += ", " + year;
					}
				} else if (hasArtist) {
					nowPlaying += artist;
					if (hasYear) {
						nowPlaying += ", " + year;
					}
				} else if (hasYear) {
					nowPlaying += year;
				}
				nowPlaying += ")";			
			}
			if (item.shouldShareUri()) {
				String uri = item.getUri();
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += uri;
			}
		} else {
			String uri = item != null ? item.getUri() : null;
			if (uri != null && uri.length() > 0) { 
				nowPlaying = item.getUri();
			} else {
				nowPlaying = "";
			}
		}
		// Every path, the empty one included, is wrapped in the listening_to string.
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;
	}
}
