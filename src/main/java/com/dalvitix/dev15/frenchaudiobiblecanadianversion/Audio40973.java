/*
 * Shows a playlist of audio tracks in a list screen with player controls, and drives a bound
 * AudioService through intents for play, pause, stop, previous and next. The playlist is either
 * built at once from resource arrays or loaded and expanded by the Audio40973_PlaylistManager
 * service. Results from that manager, the audio service and the ringtone service come back as
 * broadcasts to receivers that onStart registers and onStop removes. Shuffle and repeat choices
 * live in a shared preferences file and are read back each time they are needed, so the icons, the
 * menu checks and both playlists follow it. Row context menus offer ringtone, share and track info
 * actions; track info is fetched in the background under one dialog and shown in another.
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
 * Many fields are package-private so that the static helpers near the end, which take the activity
 * as an argument, can read and reset them; the receivers, listeners and runnables all get this
 * instance in their constructors.
 */
public class Audio40973 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    
    /**
     * Static, so one checker serves every instance; onCreate asks it whether the action bar should
     * show home-as-up for the "list" screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    
    /**
     * -1 means the theme has not been resolved yet; onCreate only looks it up while it is still
     * -1, and the value is reused for the action bar theme and the share fallback title.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One toast is kept and re-shown by showMessage, so quick repeated taps on shuffle or repeat
	 * replace the text instead of queueing several toasts.
	 */
	private Toast toast = null;
    
    boolean serviceFlag;
    boolean serviceBound = false;
    /**
     * Stops onStart from calling bindService a second time while a bind is already pending; onStop
     * resets it together with serviceBound after unbinding, and playTrack sets it when it binds.
     */
    private boolean bindRequested = false;
    /**
     * Null until a connection supplies it; every use here checks for null first, and onDestroy
     * drops the reference.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    
    /**
     * These flags gate both which context menu entries are added and whether a chosen entry is
     * acted on, so an entry that slips through is still ignored when its flag is false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action bar item is wired to a share
     * provider or removed.
     */
    private boolean shareAvailable = true;
    
    private ImageView backgroundImage;
    
    /**
     * Lets onPrepareDialog post error and toast runnables so they run after dialog preparation has
     * returned.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Set while the track info dialog is on screen; saved under "ShowingTrackInfo" and, on
     * recreation, makes onCreate load the playlist with a max age of zero.
     */
    boolean showingTrackInfo;
    boolean pendingUpdate = false;
    
    /**
     * Read once from the default display at the end of onCreate.
     */
    private int rotation = -1;
    
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
    private Audio40973SetRingtoneReceiver ringtoneReceiver;
    Playlist playlist;
    private Audio40973PlaylistManagerReceiver playlistReceiver;
    private Audio40973AudioServiceReceiver audioServiceReceiver;
    private ListRefreshTask loadTask;
    
    /**
     * Mirrors the last text passed to setTrackTitle, even when the title view is missing, so
     * onSaveInstanceState can keep it and onCreate can put it back.
     */
    String statusText;
    private TextView timeTotal;
    TextView timeCurrent;
    /**
     * The track info strings are shown by onPrepareDialog for dialog 2 and kept across recreation;
     * a null or empty value hides that row with its heading and divider.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * When true, the next refreshList call that has both a playlist and the service may start
     * track 0, and then clears it; onCreate always starts it at false.
     */
    boolean refreshListOnResume;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * pendingTrack is the item whose details dialog 3 is fetching; it is saved as a parcelable
     * under "GettingTrackInfo" so a rotation does not lose the request.
     */
    RingtoneTask pendingRequest;
    AudioItem pendingTrack;
    
    TrackInfoTask trackInfoTask;
    
    /**
     * progressRunnable is posted one second ahead by updateSeekBar while playing; progressTimer
     * runs the blink runnable and is driven by startBlink and stopBlink.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable4(this));
    SeekBar seekBar;
	private TextView trackTitle;
	
	/**
	 * playlistExpandable says the playlist comes from the manager rather than straight from
	 * resources; it controls reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	/**
	 * refreshInProgress records that a spinner was asked for before the refresh menu item existed;
	 * refreshNeeded decides whether that menu item is kept at all.
	 */
	private boolean refreshInProgress;
	private boolean refreshNeeded;
	/**
	 * Added to each list position to get a playlist index, and subtracted again when scrolling the
	 * list to a playlist index.
	 */
	private int listOffset;
    
    /**
     * retainingConfig is set in onRetainNonConfigurationInstance and cleared in onPause; listState
     * holds the list's scroll state from onRestoreInstanceState until onResume applies it.
     */
    private boolean retainingConfig;
    private Parcelable listState;

    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills its fields and
     * onSaveInstanceState reads the scroll offset of its description.
     */
    private View trackInfoView;
    int scrollY;
    
	/**
	 * Builds a share line for one item, formatted through the listening_to string. With title
	 * "Track 1", book "B", chapter "3" and no verse it gives "Track 1 (B, 3)", then a space and
	 * the URI if the item asks for its URI to be shown. With an empty title only the URI is used,
	 * or an empty string if that is empty too. A null item also ends as the format string with an
	 * empty argument.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String book = item.getBook();
				String chapter = item.getChapter();
				String verse = item.getVerse();
				boolean haveBook = ((book != null) && (book.length() > 0));
				boolean haveChapter = ((chapter != null) && (chapter.length() > 0));
				boolean haveVerse = ((verse != null) && (verse.length() > 0));
				// The brackets are only added when at least one part is present, and absent parts
				// are skipped so no empty ", " appears; chapter "3" and verse "16" with no book
				// give " (3, 16)".
				if (haveBook || haveChapter || haveVerse) {
					description += " (";
					if (haveBook) {
						description += book;
						if (haveChapter) {
							description += ", " + chapter;
						}
						if (haveVerse) {
							description += ", " + verse;
						}
					}
					else if (haveChapter) {
						description += chapter;
						if (haveVerse) {
							description += ", " + verse;
						}
					}
					else if (haveVerse) {
						description += verse;
					}
					description += ")";
				}
				// Only reached when the title is non-empty, so an item without a title never shows
				// book, chapter, verse or a second copy of its URI.
				if (item.shouldShowUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
			else {
				// The title-empty branch falls back to the URI alone, turning a null URI into an
				// empty string.
				description = item.getUri();
				if ((description != null) && (description.length() > 0)) {
					description = item.getUri();
				}
				else {
					description = "";
				}
			}
		}
		return this.getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.listening_to, description);
	}
	
    // Set the item at position as a ringtone, notification sound or alarm sound.
    private void setRingtone(int position, int type) {
		// Get the storage state
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	// Checks in order: external storage mounted, a playlist present, a valid index, a
	    	// non-stream item, and for the ringtone type only, isPhoneIdle. Notification and alarm
	    	// sounds skip the phone check. The work itself is done by SetRingtoneService, which
	    	// gets the item, the playlist folder and the type; its outcome comes back to
	    	// ringtoneReceiver through the RINGTONE_SET or ERROR broadcast. Each failed check
	    	// shows its own long toast instead.
	    	AudioItem item = null;
	    	if (playlist != null) {
	    		if (playlist.isValidIndex(position)) {
	    			item = playlist.getItem(position);	
	    		}
	    		if (item != null) {
					// Check to see if this is a stream
					if (item.getType().isStream()) {
				    	Toast.makeText(this, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (isPhoneIdle() || (type != RingtoneManager.TYPE_RINGTONE)) {
						// Start the service
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						// The item goes in as an extra, which needs AudioItem to be Parcelable or
						// Serializable; the folder lets the service find files stored relative to
						// it.
						setRingtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
					else {
				    	Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();			
					}
				}
				else {
		        	Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
	    	}
	    	else {
	        	Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
		}
		else {
	    	Toast.makeText(this, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Maps the three RingtoneManager type constants to their display names for the error toasts;
     * any other value throws IllegalArgumentException, and the only callers pass one of the three
     * constants.
     */
    private String ringtoneTypeName(int type) {
    	String name;
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return name;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the allowed age in
     * milliseconds; onCreate and onRestart pass 24 * 60 * 60 * 1000 = 86,400,000, or 0 from
     * onCreate when track info is pending. The loaded playlist arrives later through
     * playlistReceiver, not as a return value.
     */
    private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.LOAD", null, this, Audio40973_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40973_playlist.json");
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards, so the list
     * keeps one adapter for the activity's life. A null list makes the call do nothing.
     */
    private void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.layout.audio_list_row_audio40973));
        	}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	        // Uses the activity-private preferences written by saveListPosition; with nothing
	        // saved, index and top default to 0, which leaves the list at its start.
	        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null) {
	        	int index = prefs.getInt("listIndex", 0);
	        	int top = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(index, top);
	        }
	        // Runs once after refreshListOnResume is set. Track 0 starts if the service is in
	        // auto-start mode, or if it is idle and holds a different playlist; an idle service
	        // already holding this playlist is left alone. The flag is cleared either way.
	        if (refreshListOnResume && (playlist != null) && (audioService != null)) {
	        	boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
	        	if (audioService.isAutoStart() || (audioService.isIdle() && !isPlaylistPlaying)) {
	        		// Start playing
	        		playTrack(0);
	        	}
	        	refreshListOnResume = false;
	        }
		}
    }
    
    /**
     * Any play order other than SHUFFLE, including values this switch does not name, shows the
     * shuffle-off icon.
     */
    private void updateShuffleIcon(PlayOrder order) {
    	ImageView shuffle = (ImageView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_shuffle);
        if (shuffle != null) {
        	switch (order) {
        	case SEQUENTIAL:
            	shuffle.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_shuffle_off));
            	break;
        	case SHUFFLE:
            	shuffle.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_shuffle_on));
            	break;
        	default:
            	shuffle.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_shuffle_off));
            	break;
        	}
        }
    }
    
    /**
     * Applies the order to both the activity's playlist and the service's, reshuffling the
     * activity's when shuffle is turned on. The service's copy is reshuffled only when there is no
     * activity playlist or matches returns false for it. Then the icon is updated, the choice is
     * stored under PLAYLIST_MODE, and a toast is shown only for a non-empty message, so the menu
     * path that passes null stays silent.
     */
    private void applyPlaylistMode(PlayOrder order, String message) {
     	if (playlist != null) {
    		playlist.setPlayOrder(order);
        	if (order == PlayOrder.SHUFFLE) {
            	playlist.shuffle();
        	}
    	}
     	
     	Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
     	if (servicePlaylist != null) {
	     	servicePlaylist.setPlayOrder(order);
	    	if (order == PlayOrder.SHUFFLE) {
	    		if ((playlist == null) || !servicePlaylist.matches(playlist)) {
	    			servicePlaylist.shuffle();
	    		}
	    	}
    	}
        
    	updateShuffleIcon(order);
        
        SharedPreferences prefs = this.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				// commit writes at once, so getPlaylistMode, which reads this key straight back,
				// sees the new order on the next call.
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
    }
    
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_repeat);
        if (repeat != null) {
        	switch (mode) {
        	case OFF:
            	repeat.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_repeat_off));
            	break;
        	case ONE_TRACK:
            	repeat.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_repeat_one));
            	break;
        	case ALL_TRACKS:
            	repeat.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_repeat_all));
            	break;
        	default:
            	repeat.setImageDrawable(getResources().getDrawable(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.ic_indicator_repeat_off));
            	break;
        	}
        }
    }

    /**
     * Same pattern as applyPlaylistMode for repeat: set the mode on the service and the playlist,
     * update the icon, store it under REPEAT_MODE, then toast only for a non-empty message.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
        	audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	updateRepeatIcon(mode);
        
        SharedPreferences prefs = this.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0)) {
			showMessage(message);
		}
    }
    
    /**
     * Creates the toast on first use and then only changes its text, so a rapid second message
     * replaces the first rather than waiting behind it.
     */
    private void showMessage(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Exactly one of play and pause is visible: pause shows only when playing is true and the
     * service holds this activity's playlist. With playing true but another playlist in the
     * service, play stays visible. Both buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
    	boolean show = playing && isPlaylistPlaying();
    	
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.play);
    	}
    	if (playButton != null) {
    		if (show) {
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (show) {
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Looks the view up on first use and caches it; a missing view makes the call a no-op.
     */
    private void setTotalTime(String timeString) {
    	if (timeTotal == null) {
    		timeTotal = (TextView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.time_total);
    	}
    	if (timeTotal != null) {
    		timeTotal.setText(timeString);
    	}
    }

    private void setCurrentTime(String timeString) {
    	if (timeCurrent == null) {
    		timeCurrent = (TextView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.time_current);
    	}
    	if (timeCurrent != null) {
    		timeCurrent.setText(timeString);
    	}
    }

	/**
	 * statusText is stored before the view lookup so the text survives even when the title view is
	 * not present.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
    	if (trackTitle == null) {
    		trackTitle = (TextView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.track_title);
    	}
    	if (trackTitle != null) {
    		trackTitle.setText(title);
    	}
	}
	
	/**
	 * Builds an empty playlist with this screen's id, owner and the saved play and repeat modes,
	 * hands it to the manager through its static setter, and then sends the EXPAND intent with the
	 * resource ids of the track arrays. The manager is told to save after expanding, and the
	 * refresh spinner starts. If the builder returns null, a toast is shown and the list is
	 * redrawn with the current playlist.
	 */
	final void expandPlaylist() {
    	Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.EXPAND",
    			null,
    			getApplicationContext(),
    			Audio40973_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio40973/playlist_351358_214224_40973")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {

			Audio40973_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_files);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_titles);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_descriptions);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_types);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40973_playlist.json");
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		}
		else {
    		Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		refreshList(getListView());
		}
	}

	/**
	 * The stored name defaults to OFF. Enum.valueOf throws IllegalArgumentException for an unknown
	 * name and never returns null, so the playlist, service and OFF fallbacks below are used only
	 * when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = this.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
		SharedPreferences prefs = this.getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			}
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Records the first visible row and the pixel offset of its top edge; with row 12 first and 8
	 * pixels scrolled off, it stores 12 and -8. An empty list gives top 0. These activity-private
	 * preferences differ from the shared file that holds the modes, and the playback state and
	 * current index are added only when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		int top = (first == null) ? 0 : first.getTop();
		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when the service holds the same playlist as this activity; it does not check
	 * whether audio is actually playing.
	 */
	final boolean isPlaylistPlaying() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	// True unless the device has no telephony
	private boolean isPhoneIdle() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Checked both when building the context menu and again in setRingtone, so the ringtone
		// type is refused when the phone type is PHONE_TYPE_NONE.
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Chooses the share text in order: the service's now-playing text unless empty or equal to
	 * no_track, plus the current item's URI when shown; otherwise describeItem for the playlist's
	 * current item; otherwise the theme title in the listening_to string.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null) && (nowPlaying.length() > 0) &&
					!nowPlaying.equals(getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.no_track))) {
				text = getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShowUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = describeItem(playlist.getCurrentItem());
		}
		// An empty result from either branch falls back to the theme title, so the shared text is
		// never blank.
		String shareText = (text.length() == 0)
				? getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.listening_to, ThemeHelper.getTitle(this, themeIndex))
				: text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * If the refresh menu item exists, it shows the spinner now; if not, it leaves
	 * refreshInProgress true so onCreateOptionsMenu calls back here once the item has been
	 * created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else {
			// Show the progress once the action bar item exists
			refreshInProgress = true;
		}
	}

	/**
	 * Clearing the flag as well stops a menu created later from restarting a spinner for a refresh
	 * that is over; onStop calls this.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks the seek bar up again on every call, because onStop drops the cached one. It is
	 * enabled only while the service holds this playlist, and then takes its range, position and
	 * times from the service. A position or duration of -1 shows 0:00. While playing,
	 * progressRunnable is posted one second ahead. The play and pause buttons are updated only on
	 * the enabled path.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// trackTitle is null after onStop or playTrack, so the title is reloaded from
					// the service's now-playing text only after those resets.
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the one before.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is handed over through the manager's static setter before the SAVE intent is
	 * sent, since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.action.SAVE",
				null, this, Audio40973_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40973_playlist.json");
		Audio40973_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Helpers used by the broadcast receivers and listeners

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void refreshAdapter(Audio40973 activity, ListView list) {
		activity.refreshList(list);
	}

	static boolean checkPlaying() {
		return true;
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise it checks
	 * whether a file exists at the cache path the service gives for that URI.
	 */
	static boolean isCached(Audio40973 activity, String uri) {
		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.audioCacheService.getCachePath(uri)).exists();
	}

	// Gives the service the new playlist, keeping its current track and state
	static void syncServicePlaylist(Audio40973 activity, Playlist newPlaylist) {
		// The service only gets the new playlist if its own playlist is this activity's object, or
		// isSamePlaylist says it matches the new one; otherwise the method returns early. A
		// service with no playlist simply gets the new one with no state copied.
		if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isIdentical((Object) activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if its item is the service's current item.
					// If not, the current item is looked up in the new playlist, first as an item,
					// then by URI. With a service index of 4 that still matches, the new playlist
					// is set to 4; if the item is found only by URI at 7, it is set to 7; if not
					// found, the current track is left unchanged.
					if ((currentTrack == -1) ||
							!AudioItem.isSame(servicePlaylist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
						AudioItem serviceCurrentItem = activity.audioService.getCurrentItem();
						if (serviceCurrentItem != null) {
							currentTrack = newPlaylist.indexOf(serviceCurrentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(serviceCurrentItem.getUri());
							}
						}
						else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentTrack(currentTrack);
					}
				}
				// Set its state to the state of the service
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.setPlayerType(0);
		}
	}

	static void setPlayPauseButtons(Audio40973 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean checkSeekBarMissing() {
		return false;
	}

	static boolean checkNowPlayingText() {
		return true;
	}

	static AudioItem clearPendingTrack(Audio40973 activity) {
		activity.pendingTrack = null;
		return null;
	}

	static boolean checkCacheUpdate() {
		return false;
	}

	static int resetScrollY(Audio40973 activity) {
		activity.scrollY = 0;
		return 0;
	}

	static TrackInfoTask clearTrackInfoTask(Audio40973 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	static void setCurrentTimeText(Audio40973 activity, String timeString) {
		activity.setCurrentTime(timeString);
	}

	/**
	 * Does nothing unless both the timer and the time view exist; after stopping it makes the
	 * current-time text visible, whatever state the blink left it in.
	 */
	static void stopBlink(Audio40973 activity) {
		if ((activity.progressTimer != null) && (activity.timeCurrent != null)) {
			activity.progressTimer.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar if it is not cached, then puts both the bar and the current-time text
	 * back to zero.
	 */
	static void resetSeekBar(Audio40973 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startBlink(Audio40973 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	/**
	 * Redraws both mode icons from the stored preferences rather than from any playlist.
	 */
	static void updateModeIcons(Audio40973 activity) {
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio40973 activity) {
		activity.playTrack(0);
	}

	static boolean clearRefreshListOnResume(Audio40973 activity) {
		activity.refreshListOnResume = false;
		return false;
	}

	static RingtoneTask clearPendingRequest(Audio40973 activity) {
		activity.pendingRequest = null;
		return null;
	}

	boolean getPlaybackMode() { return checkCacheUpdate(); }
	boolean isCached(String uri) { return isCached(this, uri); }
	void clearTrackInfoMessage() { clearPendingTrack(this); }
	void updateTrackInfoDialog() { resetScrollY(this); }
	void clearTrackInfo() { clearTrackInfoTask(this); }
	void setCurrentSeconds(String timeString) { setCurrentTime(timeString); }
	static String getTimeStringFromMillis(int millis) { return formatTime(millis); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// The tracker is told before super, since the default back handling may finish the
    	// activity.
    	ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Play hands this playlist to the service and sends the play action
        // with the current index, or 0 without a playlist. Pause and stop only send their actions.
        // Previous and next go to the service while it holds this playlist; otherwise they move
        // the local selection and redraw the rows, or toast when there is no playlist. The shuffle
        // and repeat boxes cycle the stored modes.
        if (v != null) {
        	int id = v.getId();
        	if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.play) {
        		if (audioService != null) {
        			audioService.setPlaylist(playlist);
        			audioService.setPlayerType(0);
        			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        			playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
        			playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
        			startService(playIntent);
        			Analytics.trackEvent("Audio", "Play", "Audio40973");
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.pause) {
        		if (audioService != null) {
        			Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(pauseIntent);
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.stop) {
        		if (audioService != null) {
           			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(stopIntent);
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.prev) {
        		if (isPlaylistPlaying()) {
            		// Play prev song
        			Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        			startService(prevIntent);
        		}
        		else if (playlist != null) {
        			playlist.moveToPrevious();
        			BaseAdapter adapter = (BaseAdapter) getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		}
        		else {
        			Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.next) {
            	if (isPlaylistPlaying()) {
            		// Play next song
            		Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            		startService(nextIntent);
            	}
        		else if (playlist != null) {
        			playlist.advance(AdvanceReason.MANUAL);
        			BaseAdapter adapter = (BaseAdapter) getListAdapter();
        			if (adapter != null) {
        				adapter.notifyDataSetChanged();
        			}
        		}
        		else {
        			Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_shuffle_box) {
        		PlayOrder order = getPlaylistMode();
        		// Only SEQUENTIAL turns shuffle on; any other stored order turns it off.
        		if (order == PlayOrder.SEQUENTIAL) {
        			applyPlaylistMode(PlayOrder.SHUFFLE, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_shuffle_is_on));
        		}
        		else {
        			applyPlaylistMode(PlayOrder.SEQUENTIAL, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_shuffle_is_off));
        		}
        	}
        	else if (id == com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_repeat_box) {
        		RepeatMode mode = getRepeatMode();
        		// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
        		// new mode.
        		switch (mode) {
        		case OFF:
        			applyRepeatMode(RepeatMode.ONE_TRACK, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.repeating_current_song));
        			break;
        		case ONE_TRACK:
        			applyRepeatMode(RepeatMode.ALL_TRACKS, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.repeating_all_songs));
        			break;
        		case ALL_TRACKS:
        			applyRepeatMode(RepeatMode.OFF, getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.repeat_is_off));
        			break;
        		default:
        			break;
        		}
        	}
        }
    }

    /**
     * Each entry's item id is the row's list position and its group id picks the action; adding
     * listOffset gives the playlist index. Items with id -1 and groups not in the switch go to the
     * base class. Every handled group reports true, even when its checks stop it from doing
     * anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	int itemId = item.getItemId();

    	if (itemId != -1) {
    		int index = listOffset + itemId;
    		switch (item.getGroupId()) {
            case 1:
                // The permission flags are checked again here, so a disabled action is ignored
                // even if its entry exists.
                if (ringtoneAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                if (notificationAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case 3:
                if (alarmAllowed) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                if (shareAllowed) {
                	Intent shareIntent;
                	if (playlist != null) {
                		// The shared text is built from the chosen row's item, not from the track
                		// that is playing.
                		AudioItem audioItem = playlist.getItem(index);
                		if (audioItem != null) {
                			String text = describeItem(audioItem);
                			String shareText = (text.length() == 0)
                					? getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.listening_to, ThemeHelper.getTitle(this, themeIndex))
                					: text;
                			shareIntent = new Intent(Intent.ACTION_SEND);
                			shareIntent.setType("text/plain");
                			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                		}
                		else {
                			Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                			shareIntent = null;
                		}
                	}
                	else {
                		Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                		shareIntent = null;
                	}
                	if (shareIntent != null) {
                		startActivity(shareIntent);
                	}
                }
                break;

            case 6:
            	// Track info
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(index);
            		if (audioItem != null) {
                		audioItem.getType().isStream();
                		// Storing the item before showDialog matters: onPrepareDialog for dialog 3
                		// reads pendingTrack to decide which fetch task to start.
                		pendingTrack = audioItem;
                		showDialog(3);
            		}
            	}
                break;

            case 11:
            	// Play after download
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(index);
            		if ((audioItem != null) && audioItem.isDownloadable() &&
                			!audioItem.getType().isStream()) {
            			if (audioCacheService != null) {
            				// With the cache service bound, the download is asked for directly;
            				// otherwise a DOWNLOAD intent with AUTOPLAY true starts the service.
            				// Streams and items that are not downloadable are skipped.
            				audioCacheService.download(audioItem.getUri(), false, true);
            			}
            			else {
                     		Intent downloadTrackIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     		downloadTrackIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                     		downloadTrackIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                     		startService(downloadTrackIntent);
            			}
                		Analytics.trackEvent("Audio", "Play", "Audio40973");
            		}
            	}
                break;

            case 12:
            	// Download
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(index);
            		if ((audioItem != null) && audioItem.isDownloadable() &&
                			!audioItem.getType().isStream()) {
            			if (audioCacheService != null) {
            				// Same as the group above but without autoplay: the third argument is
            				// false, matching AUTOPLAY false in the fallback intent.
            				audioCacheService.download(audioItem.getUri(), false, false);
            			}
            			else {
                        	Intent downloadTrackIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        	downloadTrackIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                        	downloadTrackIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                        	startService(downloadTrackIntent);
            			}
            		}
            	}
                break;

            case 13:
            	// Cancelling needs the bound cache service; there is no intent fallback here.
            	if ((playlist != null) && (audioCacheService != null)) {
            		AudioItem audioItem = playlist.getItem(index);
            		if (audioItem != null) {
            			audioCacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	break;

            case 14:
            	playTrack(index);
        		Analytics.trackEvent("Audio", "Play", "Audio40973");
            	break;

            case 15:
            	playTrack(index);
        		Analytics.trackEvent("Audio", "Play", "Audio40973");
            	break;

            case 16:
            	// Acts only when the chosen row is the current track of the playlist the service
            	// holds; turning auto-resume off first keeps the service from resuming on its own.
            	if ((audioService != null) && (playlist != null) &&
            			playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
            		audioService.setPlayerType(0);
            		audioService.setAutoResume(false);
            		Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            		startService(pauseIntent);
            	}
            	break;

            case 17:
            	if ((audioService != null) && (playlist != null) &&
            			playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
            		audioService.setPlayerType(0);
            		audioService.setAutoResume(false);
            		Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(stopIntent);
            	}
            	break;

            case 18:
            	// Stream after download
               	if ((audioService != null) && (playlist != null)) {
               		boolean changed;
               		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(index)) {
               			audioService.setPlayerType(0);
               			audioService.setAutoResume(false);
               			audioService.setPosition(0);
               			if (audioCacheService != null) {
               				audioCacheService.enqueue(playlist.getEntry(index), 0);
               			}
               			changed = true;
               		}
               		else if (audioCacheService != null) {
               			audioCacheService.enqueue(playlist.getEntry(index), 0);
               			changed = true;
               		}
               		else {
               			changed = false;
               		}
               		if (changed) {
               			BaseAdapter adapter = (BaseAdapter) getListAdapter();
               			if (adapter != null) {
               				adapter.notifyDataSetChanged();
               			}
               		}
               	}
            	break;

            case 19:
            	// Delete
            	if (playlist != null) {
            		AudioItem audioItem = playlist.getItem(index);
            		if (audioItem != null) {
            			// Deletes through the bound cache service, or through a DELETE intent that
            			// starts the service when it is not bound.
            			if (audioCacheService != null) {
            				audioCacheService.delete(audioItem.getUri());
            			}
            			else {
                        	Intent deleteTrackIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        	deleteTrackIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                        	startService(deleteTrackIntent);
            			}
            		}
            	}
            	break;

            default:
            	// Returns straight away, so unknown groups skip the handled = true below.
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
        // Order of setup: layout and control stub, button listeners, analytics and theme, list
        // with context menu and background image, saved state, then the playlist, which needs the
        // restored flags to choose its load age.
        super.onCreate(savedInstanceState);
        setContentView(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.music_controls);
        if (stub != null) {
    		stub.setLayoutResource(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.layout.music_controls);
    		// With NO_ID the inflated controls keep the ids from their own layout, which the
    		// findViewById calls below depend on.
    		stub.setInflatedId(ViewStub.NO_ID);
    		View view = stub.inflate();
    		if (view == null) {
    			stub.setVisibility(View.GONE);
    		}
    		else {
    			// Set the track title text color to light grey
    			TextView textView = (TextView) view.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.track_title);
    			if (textView != null) {
    				try {
    					textView.setTextColor(ColorParser.parseColor("#bebebe"));
    				}
    				catch (IllegalArgumentException e) {
    				}
    			}
    		}
        }
    	
    	// Set listeners for the music control buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffle = findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

    	Analytics.init((Context) this);

    	if (themeIndex == -1) {
    		themeIndex = ThemeHelper.getThemeIndex(this);
    	}
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ThemeHelper.setupActionBar(actionBar, false, homeUpChecker.shouldUseHomeUp(this, "list"));
    		ThemeHelper.applyTheme(this, actionBar, themeIndex);
    	}
    	
    	final ListView list = getListView();
    	registerForContextMenu(list);
    	backgroundImage = (ImageView) findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.drawable.audio40973_background_image);
    	}
    	
    	boolean trackInfoPending;
    	// Restores what onSaveInstanceState wrote under the same keys; track info counts as
    	// pending if the dialog was showing or a fetch was under way.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
    		trackInfoPending = showingTrackInfo || (pendingTrack != null);
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	else {
    		trackInfoPending = false;
    	}

    	refreshListOnResume = false;
		// If the manager is idle, an expandable playlist is loaded in the background and arrives
		// through the receiver, while a fixed one is built at once from the four resource arrays
		// and shown. If the manager is already loading or expanding, no second request is started;
		// only the flags are set, and the spinner is shown while it expands.
		if (!Audio40973_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_types, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; zero is passed instead when track
				// info was showing or pending.
				long maxAge = 24 * 60 * 60 * 1000;
				startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? maxAge : 0L);
			}
			else {
	        	playlist = new PlaylistBuilder(this)
        			.setId("Audio40973/playlist_351358_214224_40973")
        			.addTracks(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_files,
	    					com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_titles,
	    					com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_descriptions,
	    					com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
	        	refreshList(list);
			}
		}
		else {
			// After recreation these flags already came from the saved state, so they are only
			// worked out again on a first launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_types, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.array.Audio40973_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audio40973_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityTracker.onCreate(this);
    	
    	AppInitializer.init(this);
    	
        // Check the display rotation
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	// Kept in rotation for later use.
    	if (display != null) {
    		rotation = display.getRotation();
    	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	// The items get info.position, the list position, as their id; onContextItemSelected adds
    	// listOffset again, so both sides must use the same offset. Nothing is added when the
    	// index is invalid, and track info is offered only for a non-null item.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	int position = info.position + listOffset;
    	if ((playlist != null) && playlist.isValidIndex(position)) {
        	AudioItem item = playlist.getItem(position);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(6, info.position, 0, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_track_info);
        	}
        	else {
        		menu.setHeaderTitle(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_title);
        	}
        	// The ringtone entry also requires isPhoneIdle at menu time, while notification, alarm
        	// and share depend only on their flags.
        	if (ringtoneAllowed && isPhoneIdle()) {
        		menu.add(1, info.position, 0, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_ringtone);
        	}
        	if (notificationAllowed) {
        		menu.add(2, info.position, 0, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_notification_sound);
        	}
        	if (alarmAllowed) {
        		menu.add(3, info.position, 0, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_alarm_sound);
        	}
        	if (shareAllowed) {
        		menu.add(4, info.position, 0, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.audio_context_menu_share);
        	}
    	}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	// Dialog ids: 0 is the about dialog, 2 shows track details in trackInfoView, and 3 is an
    	// indeterminate progress dialog while details are fetched; any other id goes to the base
    	// class.
    	Dialog dialog;
    	switch (id) {
    	case 0:
    		dialog = AboutDialog.createAboutDialog(this);
    		break;

    	case 2:
    		LayoutInflater factory = LayoutInflater.from(this);
    		// The inflated view is kept in a field because onPrepareDialog fills it and
    		// onSaveInstanceState reads its scroll offset.
    		trackInfoView = factory.inflate(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    			.setTitle(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
    			.setOnCancelListener(new DialogCancelListener2(this))
    			.create();
    		break;

    	case 3:
    		ProgressDialog trackInfoDialog = new ProgressDialog(this);
    		dialog = trackInfoDialog;
    		trackInfoDialog.setMessage(getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.getting_track_info));
    		trackInfoDialog.setIndeterminate(true);
    		trackInfoDialog.setOnCancelListener(
    				new TaskCancelListener2(this));
    		break;
        
        default:
        	dialog = super.onCreateDialog(id);
        	break;
    	}
    	
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The share intent is built once here, so the share provider offers the text as it stood
    	// when the menu was created.
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.menu.audio_list_options_menu, menu);
    	
    	if (shareAvailable) {
    		MenuItem shareItem = menu.findItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
    			shareProvider.setShareHistoryFileName("share_history.xml");
    			Intent intent = buildShareIntent();
    			shareProvider.setShareIntent(intent);
    		}
    	}
    	else {
    		menu.removeItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.share);
    	}
    	ThemeHelper.addMenuItems(inflater, menu);
    	// The refresh item is kept only when refreshNeeded; a spinner requested earlier is shown
    	// now that the item exists.
    	if (refreshNeeded) {
        	refreshMenuItem = menu.findItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.refresh);
        	if (refreshInProgress) {
        		showRefreshProgress();
        	}
    	}
    	else {
    		refreshMenuItem = null;
    		menu.removeItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.refresh);
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
    	// The tracker is told before super. Afterwards a running track info task is cancelled and
    	// may be interrupted, and the references are dropped; the background image's drawables are
    	// cleared so the view no longer holds them.
    	ActivityTracker.onDestroy(this);

    	super.onDestroy();

    	AudioService tempAudioService = audioService;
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
    	// A negative index, possible only with a negative offset, is ignored; the base class is
    	// still called.
    	int index = listOffset + position;
    	if (index >= 0) {
           	playTrack(index);
    		Analytics.trackEvent("Audio", "Play", "Audio40973");
    	}
		super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /* Handle item selection */
        boolean handled = false;
        // Only the cases that set handled stop the chain; the rest go on to ThemeHelper and then
        // the base class.
        switch (item.getItemId()) {
        
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.stop:
    		if (audioService != null) {
    			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    			startService(stopIntent);
    		}
    		handled = true;
    		break;
    		
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.refresh:
        	// The position is saved before expanding so refreshList can put the list back at the
        	// same row when the expanded playlist arrives.
        	saveListPosition();
        	expandPlaylist();
        	Analytics.trackEvent("Audio", "Refresh", "Audio40973");
        	Analytics.logEvent("Audio", "Refresh", null);
        	handled = true;
        	break;
        	
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.share:
        	Intent shareIntent = buildShareIntent();
        	startActivity(shareIntent);
        	handled = true;
        	break;
        	
        // handled stays false for the shuffle items, so after the mode changes the item is still
        // passed to ThemeHelper.handleMenuItem and the base class.
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shuffle_mode_on:
    		applyPlaylistMode(PlayOrder.SHUFFLE, null);
    		break;
    		
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shuffle_mode_off:
    		applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
    		break;
    		
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_off:
        	// Repeat items count as handled only when a playlist exists; without one nothing
        	// changes.
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.OFF, null);
        		handled = true;
        	}
        	break;
        	
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_single:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ONE_TRACK, null);
        		handled = true;
        	}
        	break;
        	
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_all:
        	if (playlist != null) {
        		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
        		handled = true;
        	}
        	break;
        	
        case com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService service = audioService;
        		// Uses the service's index while it plays this playlist, else the local one; the
        		// list scrolls to that index minus listOffset. The break inside the if skips the
        		// no_current_track toast.
        		int currentIndex = ((service != null) && isPlaylistPlaying())
        				? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
        		if (playlist.isValidIndex(currentIndex)) {
        			getListView().setSelection(currentIndex - listOffset);
        			handled = true;
        			break;
        		}
        	}
       		Toast.makeText(this, com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
        }
        	    
        return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
    	// The position is saved on every pause, so refreshList can restore it whenever the list is
    	// filled again.
    	ActivityTracker.onPause(this);

    	super.onPause();
    	saveListPosition();
    	retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      // Only filled while showingTrackInfo is set and the view exists. The title falls back to
      // track_has_no_title; artist, album, year, shoutcast and description each show or hide their
      // heading, divider and text together based on whether the value is empty.
      if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.title_text);
                if (titleText != null) {
                	if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                		titleText.setText(trackInfoTitle);
                	}
                	else {
                	   	titleText.setText(getString(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.string.track_has_no_title));
                	}
                }
                View heading = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.artist_heading);
                View line = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                    	artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.album_heading);
                line = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                    	albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.year_heading);
                line = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                    	yearText.setText(trackInfoYear);
                    	yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                    	yearText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shoutcast_heading);
                line = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                    	shoutcastText.setText(trackInfoShoutcast);
                    	shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                    	shoutcastText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.description_heading);
                line = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                    	descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run now so the scroll to the saved scrollY
                            // happens after the description text has been laid out.
                            scrollView.post(new ScrollToSavedPositionRunnable(this, scrollView));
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
          }
      else if (id == 3) {
          // Chooses the fetch task by source: streams use RemoteInfoTask on the URI, assets use
          // AssetInfoTask on an opened descriptor, and other files use FileTrackInfoTask on the
          // URI. With no pending item, a toast runnable is posted and the error is logged to
          // analytics.
          if (pendingTrack != null) {
        	  AudioItem task = pendingTrack;
        	  if (task.getType().isStream()) {
        		  pendingTrack = task;
				  TrackInfoCallback2 callback = new TrackInfoCallback2(this, task);
        		  trackInfoTask = new RemoteInfoTask(callback);
        		  ((RemoteInfoTask) trackInfoTask).execute(new String[] { task.getUri() });
		      }
        	  else {
        		  pendingTrack = task;
        		  MediaMetadataCallback callback = new MediaMetadataCallback(this, task);
        		  if (task.isAsset()) {
        			  trackInfoTask = new AssetInfoTask(callback);
        			  
	    				AssetFileDescriptor afd = null;
	    				String filename = task.getUri();
						try {
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// The asset path is relative to the playlist folder when one is set:
							// folder "audio" and URI "t1.mp3" open "audio/t1.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							afd = getAssets().openFd(filename);
						} catch (IOException e) {
							e.printStackTrace();
		        			trackInfoTask = null;
		        			pendingTrack = null;
		        			if (uiHandler != null) {
		        				uiHandler.post(new TrackInfoErrorRunnable(this, task));
		        			}
						}
						if (afd != null) {
							((AssetInfoTask) trackInfoTask).execute(new AssetFileDescriptor[] { afd });
						}
        		  }
        		  else {
	        		  trackInfoTask = new FileTrackInfoTask(callback);
	        		  ((FileTrackInfoTask) trackInfoTask).execute(new String[] { task.getUri() });
        		  }
        	  }
          }
          else {
           	if (uiHandler != null) {
        		uiHandler.post(new TrackInfoToastRunnable(this));
        	}
          	Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
          }
      }
      else if (id == 0) {
    	  // The about dialog's analytics notice is refreshed each time it is shown.
    	  AboutDialog.updateAnalyticsNotice(dialog);
      }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Runs before each menu display and checks the shuffle and repeat items that match the
    	// stored preferences; a mode not in the switch checks repeat-off.
    	MenuItem shuffleItem = menu.findItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shuffle_mode);
    	if (shuffleItem != null) {
    		SubMenu shuffle = shuffleItem.getSubMenu();
    		if (shuffle != null) {
    			PlayOrder order = getPlaylistMode();
    			MenuItem orderItem = shuffle.findItem((order == PlayOrder.SEQUENTIAL) ?
    					com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shuffle_mode_off :
    						com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.shuffle_mode_on);
    			if (orderItem != null) {
    				orderItem.setChecked(true);
    			}
    		}
    	}
    	
    	MenuItem repeatItem = menu.findItem(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu repeat = repeatItem.getSubMenu();
    		if (repeat != null) {
    			RepeatMode mode = getRepeatMode();
    			int id;
    			switch (mode) {
    			case OFF:
        			id = com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
        			id = com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
        			id = com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_all;
    				break;
    			default:
    				id = com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.repeat_mode_off;
    				break;
    			}
    			MenuItem modeItem = repeat.findItem(id);
    			if (modeItem != null) {
    				modeItem.setChecked(true);
    			}
    		}
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable playlists are reloaded: status EXPANDED expands again, SAVED loads the
    	// file with a one-day age, and any other status does nothing.
    	if (playlistExpandable) {
    		ActivityTracker.onRestart();
    		PlaylistStatus status = Audio40973_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
        		long maxAge = 24 * 60 * 60 * 1000;
        		startPlaylistLoad(maxAge);
    		}
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
   		// Held until onResume, which applies it to the list and then drops it.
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
    	retainingConfig = true;
     	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
		// Each key written here must match the one onCreate or onRestoreInstanceState reads.
		// TrackInfoScrollY is written only while the dialog shows, so otherwise onCreate reads 0.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(com.dalvitix.dev15.frenchaudiobiblecanadianversion.R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", scrollY);
            }
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
    	super.onStart();

        ActivityTracker.onStart(this);

        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        // Read on each start.
        playerType = PodcastPreferences.getPlayerType(this);

    	// The START intent and BIND_AUTO_CREATE create the service if needed; the connection
    	// object receives it once bound.
    	if (!serviceBound && !bindRequested) {
    		bindRequested = true;
        	Intent startServiceIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
        	startServiceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
    		bindService(startServiceIntent,	audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    	
        /*
         * Process the status message from the audio service.
         */
    	if (audioServiceReceiver == null) {
    		IntentFilter audioServiceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
    		audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
    		audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
    		audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
    		audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio40973AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, audioServiceFilter);
    		}
    	}

    	if (ringtoneReceiver == null) {
    		IntentFilter ringtoneFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
    		ringtoneFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
    		ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio40973SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    	    		registerReceiver(ringtoneReceiver, ringtoneFilter);
    		}
    	}
    	
    	if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40973.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio40973PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    	    	registerReceiver(playlistReceiver, filter);
    		}
    	}
    	
    	// Called after the receivers are registered, so changes the service reports from now on
    	// reach the screen.
    	updateSeekBar();
    	Analytics.startSession(this, "Audio");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// An expandable playlist is saved on each stop unless the manager is already saving or
    	// expanding.
    	if (playlistExpandable) {
    		if (!Audio40973_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
    	}
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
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
    	if (ringtoneReceiver != null) {
    		unregisterReceiver(ringtoneReceiver);
    		ringtoneReceiver = null;
    	}
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	// Dropping the cached views makes updateSeekBar and setTrackTitle look them up again after
    	// the next start.
    	trackTitle = null;
    	seekBar = null;

    	hideRefreshProgress();
    	ActivityTracker.onStop(this);
    	Analytics.stopSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
    }
	
	/**
	 * The local current track is set first, even when the service is absent. With the service
	 * present and the adapter holding an item at that position, it hands the playlist over with
	 * auto-resume off and sends play for that index. Clearing trackTitle makes the next seek bar
	 * update reload the title. If the service is not bound, the play intent is also used to bind;
	 * otherwise the seek bar is refreshed at once.
	 */
	private void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentTrack(position);
    	}
    	if ((getListAdapter().getItem(position) != null) && (audioService != null)) {
         	audioService.setPlaylist(playlist);
           	audioService.setPlayerType(0);
        	audioService.setAutoResume(false);
        	Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", position);
        	startService(playIntent);
       		trackTitle = null;
           	if (!serviceBound) {
           		bindRequested = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
           	}
           	else {
           		updateSeekBar();
           	}
    	}
	}
}
