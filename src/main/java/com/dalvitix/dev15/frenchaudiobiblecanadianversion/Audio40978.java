/*
 * An Android list screen for one audio playlist. It shows the tracks, drives playback through a
 * bound AudioService, and offers shuffle, repeat, share, cache and track info actions. In onCreate
 * the playlist is either built from resource arrays or requested from Audio40978_PlaylistManager
 * as a saved JSON file. onStart binds the service and registers receivers for service, ringtone
 * and playlist manager broadcasts, and onStop undoes all of this. Shuffle and repeat modes are
 * written to a named SharedPreferences file and read back from it before the playlist or service
 * is consulted. Static helpers let code that holds an instance reach its private members.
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
 * The activity also handles clicks on the transport buttons and the shuffle and repeat boxes
 * itself, so it registers itself as the OnClickListener for each of those views.
 */
public class Audio40978 extends SherlockListActivity
	implements View.OnClickListener {
	/**
	 * Preference and Bundle keys. PLAYLIST_MODE and REPEAT_MODE go into the shared preferences
	 * file named after AudioActivity. LIST_INDEX, LIST_TOP, ITEM_POSITION and IS_PLAYING go into
	 * getPreferences. The rest go into the instance-state Bundle.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String ITEM_POSITION = "currentTrack";
	private static final String IS_PLAYING = "playerState";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";
	
	/**
	 * Managed dialog ids. onCreateDialog builds each dialog once, and onPrepareDialog fills or
	 * starts it every time showDialog is called with that id.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_INFO = 3;
	
	/**
	 * Context menu group ids. The menu item id carries the list row position, so the handler adds
	 * listOffset to it to get a playlist index. onCreateContextMenu adds only the track info,
	 * ringtone, notification, alarm and share groups.
	 */
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_SET_RINGTONE = 1;
	private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
	private static final int GROUP_SET_ALARM_SOUND = 3;
	private static final int GROUP_SET_SHARE = 4;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_SECONDARY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET = 18;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_DOWNLOAD_TO_CACHE = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_DELETE_FROM_CACHE = 19;

	/**
	 * -1 means the theme is not yet known; onCreate then resolves it through ThemeHelper.
	 */
	int themeIndex = -1;
	private static boolean sFirstLaunch = true;
	/**
	 * When true, the next refreshList that has both a playlist and a service may restart playback
	 * at track 0, and then clears this flag.
	 */
	boolean pendingRestore;
	/**
	 * Added to every list position to turn it into a playlist index, both in the context menu and
	 * in list clicks; goto_current_track subtracts it again.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	Playlist playlist;
	/**
	 * Holds the ListView state taken from the Bundle in onRestoreInstanceState until onResume
	 * applies it and sets the field back to null.
	 */
	private Parcelable savedListState;
	/**
	 * One Toast reused by showToast for every message, so a new message replaces the text that is
	 * showing.
	 */
	private Toast toast = null;
	
	AudioService audioService;
	private Audio40978AudioServiceReceiver audioServiceReceiver;
	private Audio40978PlaylistManagerReceiver playlistManagerReceiver;
	
	private Audio40978SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * When audioCacheService is non-null it is called directly; otherwise the cache actions send
	 * intents to AudioCacheService.
	 */
	boolean cacheBound;
	AudioCacheService audioCacheService;
	/**
	 * Together these keep bindService from being called twice. onStart binds only when both are
	 * false, and onStop clears both after it unbinds.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Decides whether onStop saves the playlist through the manager and whether onRestart reloads
	 * or expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the refresh action stays in the options menu; when false, onCreateOptionsMenu
	 * removes it.
	 */
	private boolean refreshActionPending;
	
	private static HomeUpChecker sActionBarHelper = new HomeUpChecker();
	
	private ServiceConnection playbackConnection = new Audio40978PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Audio40978CacheConnection(this);
	
	private boolean retainingConfiguration;
	private Audio40978LoadTask backgroundTask;
	RingtoneTask pendingLoader;
	
	/**
	 * These flags gate both the context menu entries and the handlers. With ringtone, notification
	 * and alarm set to false here, only the share entry is offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	
	/**
	 * Looked up lazily. updatePlayPauseButtons makes exactly one of the two visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The content of the track info dialog. These fields are saved to the Bundle so that the
	 * dialog can be filled again after the activity is recreated.
	 */
	boolean showingTrackInfo;
	boolean hasPendingUpdate = false;
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	private MenuItem refreshMenuItem;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	/**
	 * Created with the activity, so runnables posted to it from onPrepareDialog run on the thread
	 * that created the activity.
	 */
	private final Handler handler = new Handler();
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String statusText;
	
	private int displayRotation = -1;
	/**
	 * Inflated once in onCreateDialog and filled by onPrepareDialog; onSaveInstanceState reads the
	 * scroll offset from it.
	 */
	private View trackInfoView;
	
	/**
	 * Parsed by ColorParser in onCreate to set the colour of the now-playing title; a parse
	 * failure leaves the default colour.
	 */
	private static final String C_SHARP = "#bebebe";
	/**
	 * Category, action and label strings for the analytics events raised when playback starts.
	 */
	private static final String AUDIO = "Audio";
	private static final String PLAY = "Play";
	private static final String AUDIO_40978 = "Audio40978";
	
	/**
	 * Started by resumeTimeDisplay and stopped by pauseTimeDisplay.
	 */
	ProgressTicker timeUpdater = new ProgressTicker(new TimeUpdateCallback(this));
	
	/**
	 * updateSeekBar posts this to the seek bar one second later while the service is playing.
	 */
	Runnable seekUpdateRunnable = new SeekUpdateRunnable(this);
	
	/**
	 * Action of the intent that onStart uses to bind to AudioService.
	 */
	private static final String AUDIO_SERVICE_START = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START";
	
	/**
	 * Formats a playback position for display.
	 */
	static String formatTime(int position) {
		// Delegates to TimeFormatter, which is also used for the seek bar labels in updateSeekBar.
		return TimeFormatter.format(position);
	}
	
	/**
	 * Builds the "listening to" text for a track from its title, artist, album and year.
	 * @param item The item to inspect
	 * @return the share text for the track
	 */
	private String buildTrackLabel(AudioItem item) {
		// The label starts empty, so a null item still yields the listening_to text formatted with
		// an empty label.
		String trackMessage = "";
		
		if (item != null) {
			trackMessage = item.getTitle();
			// With no title, the uri alone becomes the label, and the artist, album, year and
			// shouldShowUri steps are skipped.
			if (trackMessage == null || trackMessage.length() <= 0) {
				String value = item.getUri();
				if (value != null && value.length() > 0) {
					trackMessage = item.getUri();
				} else {
					trackMessage = "";
				}
			} else {
				String artist = item.getArtist();
				boolean hasArtist = artist != null && artist.length() > 0;
				String album = item.getAlbum();
				boolean hasAlbum = album != null && album.length() > 0;
				String year = item.getYear();
				boolean hasYear = year != null && year.length() > 0;
				
				// Joins only the parts that are present, separated by commas. For example, title
				// "Ps 23" with artist "A", no album and year "1990" gives "Ps 23 (A, 1990)"; with
				// only an album "B" it gives "Ps 23 (B)".
				if (hasArtist || hasAlbum || hasYear) {
					
					trackMessage += " (";
					if (hasArtist) {
						trackMessage += artist;
						if (hasAlbum) {
							trackMessage += ", " + album;
						}
						if (hasYear) {
							trackMessage += ", " + year;
						}
					} else if (hasAlbum) {
						trackMessage += album;
						if (hasYear) {
							trackMessage += ", " + year;
						}
					} else if (hasYear) {
						trackMessage += year;
					}
					trackMessage += ")";
				}

				// Adds the uri after a space. The label is non-empty here because it holds the
				// title.
				if (item.shouldShowUri()) {
					if (trackMessage.length() > 0) {
						trackMessage += " ";
					}
					trackMessage += item.getUri();
				}
			}
		}
		
		// The result is always the listening_to resource formatted with the label, even when the
		// label is empty.
		return getString(R.string.listening_to, trackMessage);
	}
	
	/**
	 * Sets a track as a sound (ringtone, alarm sound, or notification sound).
	 * 
	 * @param index The index of the track in the play list to be set.
	 * @param type The type of sound that the track will be set too. Use values defined in
	 *        {@link RingtoneManager}.
	 */
	private void setTrackAsSound(int index, int type) {
		// The checks run in this order: external storage mounted, playlist present, item found,
		// not a live stream, then the phone check. Each failure shows its own long toast, naming
		// the sound type where it applies.
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (hasCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						// SetRingtoneService gets the item, the playlist folder and the
						// RingtoneManager type. Its outcome comes back as the RINGTONE_SET or
						// ERROR broadcast registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
	
						startService(intent);
					} else {
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadPlaylist(long maxAllowableCacheAgeMilliseconds) {
		// Asks the playlist manager service to load the saved JSON file. A file older than the
		// given age in milliseconds is not accepted, and the outcome comes back as one of the
		// PlaylistManager broadcasts registered in onStart.
		Intent intent = new Intent(
				"com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.LOAD", 
				null, this, Audio40978_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40978_playlist.json");
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAllowableCacheAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only hands the current playlist to it.
	 * It then restores the scroll position stored by saveListPosition.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, 
						playlist, 
						R.layout.audio_list_row_audio40978);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.updatePlaylist(playlist);
				}
			}

			SharedPreferences customPrefs = getPreferences(MODE_PRIVATE);
			if (customPrefs != null) {
				// Defaults of 0 scroll to the top when no position has been saved yet.
				int index = customPrefs.getInt(LIST_INDEX, 0);
				int top = customPrefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingRestore && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean compatibleWithService = playlist.isCompatibleWith(servicePlaylist);
				// Starts track 0 when the service is active, or when it is paused on an
				// incompatible playlist. The flag is cleared afterwards in either case, so this
				// check runs once per restore.
				if (audioService.isActive()
						|| (audioService.isPaused() && !compatibleWithService)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}
	
	/**
	 * Static entry point that lets code holding an instance rebuild its list.
	 */
	static void reloadList(Audio40978 audio, ListView listView) {
		audio.refreshList(listView);
	}
		
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			// default falls through to SEQUENTIAL, so any other PlayOrder shows the shuffle-off
			// icon.
			switch (mode) {
			default:
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
				
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}
	
	/**
	 * Sets whether the track list will be randomly selected or not
	 * @param mode The play order for the play lists
	 * @param message The toast notification message
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		// The local playlist is reordered at once when shuffle is turned on. Switching back to
		// SEQUENTIAL only changes the play order setting.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service list is shuffled only when the local list is null or hasSameItems
			// returns false. When it returns true, the service list keeps its current order.
			if (mode == PlayOrder.SHUFFLE 
					&& (playlist != null ? !servicePlaylist.hasSameItems(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);
		
		// Persisting the mode makes it the first source read by getShuffleMode. commit writes it
		// synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}

		// Menu paths pass null, so only the shuffle box click shows a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Updates the repeat mode indicator
	 * @param mode The current RepeatMode for the play list
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
			default:
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
		}
	}
	
	/**
	 * Sets the repeat mode for the audio service and save it
	 * to shared preferences
	 * @param mode The repeat mode for the service and the play list
	 * @param message The toast notification message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service is told before the local playlist, and both are skipped when null. The
		// indicator and preference are still updated when neither exists.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Shows a toast message, reusing a single Toast so that a new message
	 * replaces the one currently shown.
	 * @param text
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				// Created with empty text and filled through setText, so one instance serves every
				// later message.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean usePauseButton) {
		// The pause button shows only when the caller asks for it and this playlist is compatible
		// with the service's. For example, while the service plays another playlist, play stays
		// visible even if usePauseButton is true.
		boolean isCurrentlyPlaying = usePauseButton && isCurrentPlaylistPlaying();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentlyPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentlyPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	// Flag checked when the player starts playing
	static boolean isSeekLogEnabled() {
		return true;
	}
	
	/**
	 * Returns true if the given uri has a file in the audio cache.
	 */
	static boolean isCached(Audio40978 audio, String uri) {
		// The checks short-circuit: no bound cache service or an empty uri returns false before
		// getCacheFilePath is called. Otherwise the result is whether that path exists on disk.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Starts playing the track at the given index.
	 * @param index The index of the element in the list to play
	 */
	private void playTrack(int index) {
		// The index is set on the playlist first, so the playlist handed to the service already
		// points at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Reads the item through the list adapter, so refreshList must have set an adapter before
		// any track can be played.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			// Player type 0 and no auto-resume are set before the play intent is sent, so the
			// service starts with these settings.
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
			
			// startService keeps the service running independently of the binding, and the
			// TRACK_INDEX extra tells it which track to play.
			startService(intent);
			// Clearing the cached view makes the next updateSeekBar call setTrackTitle with the
			// service's title.
			trackTitleView = null;
			// If the service is not connected yet, the same intent is used to bind. Otherwise the
			// seek bar is refreshed at once from the connected service.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Carries the current track and state of the service's play list over to
	 * the given play list and hands it to the service.
	 */
	static void updatePlaylistFromService(Audio40978 audio, Playlist playlist) {
		// Carries the service's playback position over to a given playlist before that playlist is
		// handed back to the service. prepareComparison is called before isSameAs each time.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the activity's own playlist, index matching is
				// skipped and only the state is copied.
				if (!servicePlaylist.isSameAs((Object)audio.playlist)) {
					// An incompatible service playlist ends the method early, and the service
					// keeps its playlist.
					if (!servicePlaylist.isCompatibleWith(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it is not -1 and its item matches the
					// service's current item. Otherwise the current item is looked up in the given
					// playlist, first by item and then by uri. -1 means no match, and the current
					// index is then left alone.
					if (index == -1 
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOfItem(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The playback state is copied even when no index could be matched.
				playlist.setState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.setPlayerType(0);
		}
	}
	
	static void showPlaying(Audio40978 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}
	
	/**
	 * Sets the total time view to the specified time
	 * @param text The time text to show
	 */
	private void setTotalTimeText(String text) {
		// Looked up on the first call and cached afterwards. A missing view ignores the text.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	// Flag checked when a position update arrives without a seek bar
	static boolean isPositionLogEnabled() {
		return false;
	}
	
	/**
	 * Returns the user-friendly name of the sound type identified by the type
	 * parameter. 
	 * 
	 * @param type RingtoneManager defined enum to determine sound type. Valid
	 *        values are RingtoneManager.TYPE_RINGTONE,
	 *        RingtoneManager.TYPE_NOTIFICATION,
	 *        RingtoneManager.TYPE_ALARM
	 * @return The name of the sound type
	 */
	private String getSoundTypeName(int type) {
		// Only the three RingtoneManager types map to names; any other value throws
		// IllegalArgumentException. Callers in this class pass only these three constants.
		String typeName = "";
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return typeName;
	}
	
	/**
	 * Sets the current time text
	 * @param text The text to show
	 */
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	// Flag checked when the now playing text changes
	static boolean isNowPlayingLogEnabled() {
		return true;
	}
	
	/**
	 * Each of these clear helpers resets one field of the instance and returns the cleared value.
	 */
	static AudioItem clearTrackInfoItem(Audio40978 audio) {
		audio.trackInfoItem = null;
		return null;
	}
	
	/**
	 * Updates the title at the top of the activity.
	 * @param title
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so the Bundle can save it and
		// onCreate can show it again.
		statusText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	// Flag checked after the play list changes
	static boolean isListLogEnabled() {
		return false;
	}
	
	static int resetTrackInfoScroll(Audio40978 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Asks the playlist manager to expand the playlist from the track resources
	 * and to save it once expanded.
	 */
	final void expandPlaylist() {
		// Builds a playlist without track resources and registers it with the manager through the
		// static setCurrentPlaylist. The intent carries only the resource array ids and the file
		// name, so that handover has to happen before startService. The manager expands the
		// playlist and then saves it, and the refresh spinner stays until hideRefreshProgress.
		Intent expandIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), 
				Audio40978_PlaylistManager.class);
		Playlist newPlayList = new PlaylistBuilder(this)
				.setId("Audio40978/playlist_351358_214224_40978")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setClassName(getClass().getName())
				.build();
		if (newPlayList != null) {
			Audio40978_PlaylistManager.setCurrentPlaylist(newPlayList);
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio40978_track_files);
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio40978_track_titles);
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio40978_track_descriptions);
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio40978_track_types);
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40978_playlist.json");
			expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If the builder gave no playlist, the existing one is redisplayed after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	static TrackInfoTask clearTrackInfoTask(Audio40978 audio) {
		audio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Gets the repeat mode stored in shared preferences, the playlist, or 
	 * the service (in that order of preference)
	 * @return The repeat mode setting
	 */
	final RepeatMode getRepeatMode() {
		// SharedPreferences.getString returns the default OFF when nothing is stored, so the
		// playlist and service fallbacks run only if getSharedPreferences returns null. A stored
		// name that is not a RepeatMode makes valueOf throw IllegalArgumentException.
		RepeatMode mode = null;
		SharedPreferences prefs = 
				getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 
						MODE_PRIVATE);
		if (prefs != null) {
			String defaultMode = RepeatMode.OFF.name();
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, defaultMode));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		
		return mode;
	}
	
	/**
	 * Gets the shuffle mode stored in shared preferences, the playlist, or
	 * the service (in that order of preference)
	 * @return The shuffle mode setting
	 */
	final PlayOrder getShuffleMode() {
		// Resolves the mode in the same order as getRepeatMode, with SEQUENTIAL as the default. An
		// unknown stored name throws from valueOf.
		PlayOrder mode = null;
		SharedPreferences prefs = 
				getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", 
						MODE_PRIVATE);
		if (prefs != null) {
			String defaultMode = PlayOrder.SEQUENTIAL.name();
			mode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, defaultMode));
		}
		
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return mode;
	}
	
	/**
	 * Saves the current list position and play list state
	 */
	private void saveListPosition() {
		// Saves the first visible row and the pixel offset of its top edge. For example, row 12
		// scrolled 30 pixels past the top saves index 12 and top -30, and refreshList restores
		// this with setSelectionFromTop(12, -30).
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, index);
				editor.putInt(LIST_TOP, top);
				// The playback state name and current index are saved only when a playlist exists;
				// the scroll position is saved in every case.
				if (playlist != null) {
					editor.putString(IS_PLAYING, playlist.getState().name());
					editor.putInt(ITEM_POSITION, playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	static void showCurrentTime(Audio40978 audio, String text) {
		audio.setCurrentTimeText(text);
	}
	
	/**
	 * Returns true if this playlist is currently being played by the audio service.
	 * @return true if this playlist is currently playing; otherwise, false
	 */
	final boolean isCurrentPlaylistPlaying() {
		// Tests only that the service's playlist is compatible with this one, not that audio is
		// playing. updateSeekBar checks isPlaying separately.
		return audioService != null 
				&& playlist != null
				&& playlist.isCompatibleWith(audioService.getPlaylist());
	}
	
	/**
	 * Stops the time ticker and makes the current time visible.
	 */
	static void resumeTimeDisplay(Audio40978 audio) {
		// Starts the ticker and shows the current time, but only when both the ticker and the time
		// view exist.
		if (audio.timeUpdater != null && audio.currentTimeView != null) {
			audio.timeUpdater.start();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true if the device has a cellular modem, or an
	 * unknown telephony device; otherwise, false is returned.
	 * 
	 * @return true if the device has a cellular modem; otherwise, false
	 */
	private boolean hasCellularPhone() {
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Defaults to true when no TelephonyManager is available, so the ringtone option is still
		// offered on an unknown device.
		boolean hasPhone = true;
		
		if (manager != null) {
			hasPhone = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		
		return hasPhone;
	}
	
	private Intent createShareIntent() {
		String trackMessage = "";
		// The service's current track comes first. Its title is used unless it is empty or equals
		// the no_track placeholder, and the uri is appended when the item asks for it.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getTrackTitle();
			
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackMessage = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShowUri()) {
				if (trackMessage.length() > 0) {
					trackMessage += " ";
				}
				trackMessage += item.getUri();
			}
		} else {
			// Without a track in the service, the local playlist's current item is used, labelled
			// by buildTrackLabel.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				trackMessage = buildTrackLabel(playlist.getCurrentItem());
			}
		}
		
		// Falls back to naming the theme title when nothing else produced text.
		if (trackMessage.length() == 0) {
			trackMessage = getString(R.string.listening_to, 
					ThemeHelper.getThemeTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackMessage);
		
		return shareIntent;
	}
	
	/**
	 * Until onCreateOptionsMenu has set refreshMenuItem, the request is only recorded and is shown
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
	 * Resets the seek bar and the current time text.
	 */
	static void resetProgress(Audio40978 audio) {
		// Looks up the seek bar if onStop cleared it, then shows position 0 and "0:00".
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}
	
	/**
	 * Also clears any recorded request, so a spinner is not replayed after stop or once the
	 * refresh has finished.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	final void updateSeekBar() {
		
		// The seek bar is looked up again on every call because onStop sets it to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds a playlist compatible with this one.
			// Otherwise it is disabled and keeps its old values.
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is set before the progress, because SeekBar clamps the progress
					// to the current maximum.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
	
					int currentPos = audioService.getPosition();
					// A position or duration of -1 is shown as 0 and "0:00".
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTimeText(TimeFormatter.format(currentPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					// The runnable is posted only while playing, so a paused track keeps a still
					// bar.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call, and the buttons follow the service's
				// actual playing state.
				seekBar.setOnSeekBarChangeListener(new Audio40978SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Asks the playlist manager to save the current playlist
	 */
	final void savePlaylist() {
		// The current playlist is handed over through setCurrentPlaylist before the intent starts
		// the manager, because the intent carries only the file name.
		Intent intent = new Intent(
				"com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.action.SAVE", 
				null, this, Audio40978_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40978_playlist.json");
		Audio40978_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Stops the time ticker.
	 */
	static void pauseTimeDisplay(Audio40978 audio) {
		if (audio.timeUpdater != null) {
			audio.timeUpdater.stop();
		}
	}
	
	/**
	 * Reads the persisted modes, so the icons match what getShuffleMode and getRepeatMode return.
	 */
	static void updateModeIndicators(Audio40978 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}
	
	static void playFirstTrack(Audio40978 audio) {
		audio.playTrack(0);
	}
	
	static boolean clearPendingRestore(Audio40978 audio) {
		audio.pendingRestore = false;
		return false;
	}
	
	static RingtoneTask clearPendingLoader(Audio40978 audio) {
		audio.pendingLoader = null;
		return null;
	}
	
	/**
	 * Short aliases whose bodies go by what they call: isProtected is isCached, resetTrackInfo
	 * clears the item, buildTrackInfoText only zeroes the scroll offset, refreshTrackInfoViews
	 * only clears the task, and updateCurrentTime sets the time text.
	 */
	static boolean isProtected(Audio40978 audio, String uri) { return isCached(audio, uri); }
	static void resetTrackInfo(Audio40978 audio) { clearTrackInfoItem(audio); }
	static void buildTrackInfoText(Audio40978 audio) { resetTrackInfoScroll(audio); }
	static void refreshTrackInfoViews(Audio40978 audio) { clearTrackInfoTask(audio); }
	static void updateCurrentTime(Audio40978 audio, String text) { showCurrentTime(audio, text); }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is notified before super, which may finish the activity.
		ActivityTracker.activityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Restarts the service on this playlist at its current index, or at 0 with no
					// playlist. Unlike playTrack, this path does not bind and does not change
					// auto-resume.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					
					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
					startService(startIntent);
					
					Analytics.trackEvent(AUDIO, PLAY, AUDIO_40978);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService !=  null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// Only a playlist compatible with the service's sends prev or next to the service.
				// Otherwise only the local current index moves and the list is redrawn, and no
				// playback starts.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// The box toggles between two states. The current state is read from preferences,
				// so a double tap returns to the saved mode.
				PlayOrder mode = getShuffleMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and each step shows a
				// toast.
				switch (mode) {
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		int itemId = item.getItemId();
		if (itemId != -1) {
			// The menu item id is the list row position set in onCreateContextMenu. An id of -1 is
			// passed on to super.
			int index = listOffset + itemId;
			
			switch (item.getGroupId()) {
			case GROUP_SET_RINGTONE:
				// Disallowed actions still count as handled, so the menu event is consumed without
				// doing anything.
				if (ringtoneAllowed) {
					setTrackAsSound(index, 
							RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
				
			case GROUP_SET_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					setTrackAsSound(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
				
			case GROUP_SET_ALARM_SOUND:
				if (alarmAllowed) {
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
				
			case GROUP_SET_SHARE:
				if (shareAllowed) {
					AudioItem audioItem = null;
					Intent intent = null;

					if (playlist != null) {
						audioItem = playlist.getItem(index);
						
						if (audioItem != null) {
							String trackMessage = buildTrackLabel(audioItem);
							// Uses the theme title when the track label is empty.
							if (trackMessage.length() == 0) {
								trackMessage = getString(R.string.listening_to,
										ThemeHelper.getThemeTitle(this, themeIndex));
							} 
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackMessage);
						} else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, 
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
				
			case GROUP_PLAY:
				playTrack(index);
				Analytics.trackEvent(AUDIO, PLAY, AUDIO_40978);
				handled = true;
				break;
				
			case GROUP_PLAY_SECONDARY:
				playTrack(index);
				Analytics.trackEvent(AUDIO, PLAY, AUDIO_40978);
				handled = true;
				break;
				
			case GROUP_PAUSE:
				// Pause and stop act only when this row is the track the service is playing from a
				// compatible playlist. Otherwise nothing happens.
				if (audioService != null && playlist != null) {
					boolean playingIndex = playlist.isCompatibleWith(audioService.getPlaylist()) 
							&& playlist.isPlayingIndex(index);
					if (playingIndex) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), 
								null, this, audioService.getClass()));
					}
				}
				
				handled = true;
				break;
				
			case GROUP_STOP:
				if (audioService != null && playlist != null) {
					boolean playingIndex = playlist.isCompatibleWith(audioService.getPlaylist()) 
							&& playlist.isPlayingIndex(index);
					if (playingIndex) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), 
								null, this, audioService.getClass()));
					}
				}
				
				handled = true;
				break;
				
			case GROUP_RESET:
				if (audioService != null && playlist != null) {
					boolean positionChanged = false;
					boolean playingIndex = playlist.isCompatibleWith(audioService.getPlaylist()) 
							&& playlist.isPlayingIndex(index);
					if (playingIndex) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						// The playing track is seeked to 0. In both branches the saved cache
						// progress for the file name is reset, and the list is redrawn only when
						// something changed.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getFileName(index), 0);
						}
						positionChanged = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getFileName(index), 0);
							positionChanged = true;
						}
					}
					
					if (positionChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				handled = true;
				break;
				
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem file = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. The two download groups
					// differ only in the last download argument and the AUTOPLAY extra: true for
					// GROUP_DOWNLOAD and false for GROUP_DOWNLOAD_TO_CACHE.
					if (file != null && file.isCacheable()
							&& !file.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(file.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", file.getUri());
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent(AUDIO, PLAY, AUDIO_40978);
					}
				}
				
				handled = true;
				break;
				
			case GROUP_DOWNLOAD_TO_CACHE:
				if (playlist != null) {
					AudioItem file = playlist.getItem(index);
					if (file != null && file.isCacheable()
							&& !file.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(file.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", file.getUri());
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
				
			case GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service, because there is no intent fallback
				// here.
				if (playlist != null && audioCacheService != null) {
					AudioItem file = playlist.getItem(index);
					if (file != null) {
						audioCacheService.cancelDownload(file.getUri());
					}
				}
				handled = true;
				break;
				
			case GROUP_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem file = playlist.getItem(index);
					if (file != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(file.getUri());
						} else {
							Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE", null, 
								getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", file.getUri());
							startService(intent);
						}
					}
				}
				
				handled = true;
				break;
			
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						// Keeps the item for onPrepareDialog, which starts the lookup when the
						// progress dialog is shown.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_INFO);
					}
				}
				handled = true;
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflates the controls layout into the stub. An inflated id of -1 (View.NO_ID) lets the
		// inflated root keep its own layout id.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView nowPlaying = (TextView)view.findViewById(R.id.track_title);
				if (nowPlaying != null) {
					
					try {
						nowPlaying.setTextColor(ColorParser.parseColor(C_SHARP));
					} catch (IllegalArgumentException e) {
						// Ignore bad colors
					}
				}
			}
		}
		
		// The transport and mode views are wired to onClick. A view missing from the layout is
		// skipped.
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		Analytics.trackSession(this);

		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.applyActionBar(actionBar, false, sActionBarHelper.shouldUseHomeUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio40978_background_image);
		}
		
		boolean savedGettingInfo = false;
		// Restores the track info content and the menu flags. A non-null GETTING_TRACK_INFO item
		// means a lookup was in progress when the state was saved.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			savedGettingInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			refreshActionPending = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		pendingRestore = false;
		
		// Starts a load or builds the list only when the manager is not already loading or
		// expanding, for example after a rotation during a refresh.
		if (!Audio40978_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio40978_track_types, 
					R.array.Audio40978_track_files);
			// An expandable playlist is loaded from its saved JSON file. Otherwise the list is
			// built straight from the four resource arrays and shown at once. 86400000 ms is 24 ×
			// 60 × 60 × 1000, one day.
			if (playlistExpandable) {
				refreshActionPending = true;
				// Accept a saved playlist up to one day old unless track info is being restored
				loadPlaylist(showingTrackInfo || savedGettingInfo ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio40978/playlist_351358_214224_40978")
						.setResources(this, 
								R.array.Audio40978_track_files, 
								R.array.Audio40978_track_titles, 
								R.array.Audio40978_track_descriptions,
								R.array.Audio40978_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setClassName(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// While the manager is busy, a fresh start only recomputes the flags; a recreated
			// activity keeps the restored flags. The spinner is requested if the manager is
			// expanding.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio40978_track_types, 
						R.array.Audio40978_track_files);
				refreshActionPending = playlistExpandable;
			}
			
			if (Audio40978_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// The volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.activityCreated(this);

		AppInitializer.initialize(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The list position plus listOffset gives the playlist index. Each entry stores the plain
		// position as its item id, and onContextItemSelected adds the offset again.
		int index = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, 
						info.position, 
						0, 
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also requires a cellular phone, matching the check in
			// setTrackAsSound.
			if (ringtoneAllowed && hasCellularPhone()) {
				menu.add(GROUP_SET_RINGTONE, 
						info.position, 
						0, 
						R.string.audio_context_menu_ringtone);
			}
			
			if (notificationAllowed) {
				menu.add(GROUP_SET_NOTIFICATION_SOUND, 
						info.position, 
						0, 
						R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmAllowed) {
				menu.add(GROUP_SET_ALARM_SOUND, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed) {
				menu.add(GROUP_SET_SHARE, 
						info.position, 
						0, 
						R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
			
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
			// its children.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Audio40978ClickListener(this))
				.setOnCancelListener(new Audio40978CancelListener(this))
				.create();	
			break;
			
		case DIALOG_GETTING_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio40978CancelTaskListener(this));
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider receives a share intent built at menu creation, so it holds the text
		// for the track current at that moment.
		if (shareMenuEnabled) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenu.getActionProvider();
				provider.a("share_history.xml");
				provider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ThemeHelper.applyMenuTheme(inflater, menu);
		
		// The refresh item is kept and remembered only when needed, and a spinner requested
		// earlier is shown on it now.
		if (refreshActionPending) {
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
	
	@Override
	protected void onDestroy() {
		ActivityTracker.activityDestroyed(this);
		super.onDestroy();
		
		// The running track info task is cancelled with interruption, and the references to the
		// service, item and background image are dropped. The background drawables are cleared as
		// well.
		AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored and only super runs.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent(AUDIO, PLAY, AUDIO_40978);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			break;
			
		case R.id.refresh:
			// The list position is saved first, so refreshList can restore the scroll after the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			
			Analytics.trackEvent("Audio", "Refresh", AUDIO_40978);
			Analytics.trackEventOutcome("Audio", "Refresh", null);
			break;
		
		case R.id.share:
			startActivity(createShareIntent());
			break;
				
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so ThemeHelper and super still get the item
			// after the mode has changed.
			handled = false;
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			handled = false;
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists.
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		
		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Uses the service's index when this playlist is the service's, otherwise the
				// local index. A valid index scrolls to that row and breaks before the toast.
				int currentIndex = (service != null && isCurrentPlaylistPlaying())
						? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
				if (playlist.isValidIndex(currentIndex)) {
					getListView().setSelection(currentIndex - listOffset);
					break;
				}
			}
			Toast.makeText(this, 
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
			
		default:
			handled = false;
			break;
		}
		
		// Short-circuits, so ThemeHelper and then super are asked only when the switch did not
		// handle the item.
		return handled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.activityPaused(this);
		super.onPause();
		
		// Saving on every pause keeps the stored scroll position current for refreshList.
		saveListPosition();
		retainingConfiguration = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// Each optional field shows its heading, divider line and text only when it is
			// non-empty. A missing title shows the track_has_no_title text instead.
			if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistHeadingLine != null) {
							artistHeadingLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistHeadingLine != null) {
							artistHeadingLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						
						if (albumHeadingLine != null) {
							albumHeadingLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumHeadingLine != null) {
							albumHeadingLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearHeadingLine != null) {
							yearHeadingLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearHeadingLine != null) {
							yearHeadingLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastHeadingLine != null) {
							shoutcastHeadingLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastHeadingLine != null) {
							shoutcastHeadingLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionHeadingLine != null) {
							descriptionHeadingLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								final ScrollView scrollView = sv;
								// The task is posted to the ScrollView, so it runs after the view
								// has been laid out.
								scrollView.post(new Audio40978ScrollTask(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionHeadingLine != null) {
							descriptionHeadingLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
		} else if (id == DIALOG_GETTING_INFO) {
			if (trackInfoItem != null) {
				final AudioItem playingItem = trackInfoItem;
				// Picks a loader by source. A live stream is read remotely from its uri, an asset
				// is opened from the APK assets, and anything else is read as a file from its uri.
				// All three are stored in trackInfoTask so they can be cancelled.
				if (playingItem.getSource().isLiveStream()) {
					trackInfoItem = playingItem;
					UriTrackInfoCallback callback = new UriTrackInfoCallback(this, playingItem);
					RemoteInfoTask task = new RemoteInfoTask(callback);
					trackInfoTask = task;
					task.execute(playingItem.getUri());
				} else {
					trackInfoItem = playingItem;
					Audio40978TrackInfoListener callback = new Audio40978TrackInfoListener(this, playingItem);
					
					String uri;
					if (playingItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						
						AssetFileDescriptor afd;
						try {
							uri = playingItem.getUri();
							// A non-empty playlist folder is prefixed to the asset path. For
							// example, folder "audio" and uri "t1.mp3" open "audio/t1.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							
							afd = getAssets().openFd(uri);
							task.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and a
							// runnable for this item is posted to the handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio40978ShowInfoTask(this, playingItem));
							}
						} 
					} else {
						FileTrackInfoTask task = new FileTrackInfoTask(callback);
						trackInfoTask = task;
						task.execute(playingItem.getUri());
					}
				}
			} else {
				// With no item to inspect, a toast runnable is posted and an error outcome is sent
				// to analytics.
				if (handler != null) {
					handler.post(new Audio40978ToastTask(this));
				}
				Analytics.trackEventOutcome(AUDIO, 
						"Show Track Info", 
						"Error (AudioItem null)");
			}

		} else if (id == DIALOG_ABOUT) {
			AboutDialog.updateAnalyticsNotice(dialog);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu subMenu = shuffleModeMenu.getSubMenu();
			if (subMenu != null) {
				// Checks the submenu entry that matches the persisted mode: shuffle_mode_off for
				// SEQUENTIAL, shuffle_mode_on otherwise.
				PlayOrder mode = getShuffleMode();
				
				MenuItem off = null;
				if (mode == PlayOrder.SEQUENTIAL) {
					off = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					off = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (off != null) {
					off.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu subMenu = repeatModeMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();

				int modeId = R.id.repeat_mode_off;
				// default falls into OFF, so an unknown mode checks the off entry.
				switch (mode) {
				default:
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				}
				
				MenuItem item = subMenu.findItem(modeId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists reload here. An EXPANDED status re-runs the expansion, SAVED
		// loads with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.activityRestarted();
		
			PlaylistStatus status = Audio40978_PlaylistManager.loadStatus(this);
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
		// Kept until onResume, which applies it to the list and then clears it.
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityTracker.activityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is written to the Bundle, and the field keeps the same object.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// Saving the item marks a lookup in progress, which makes onCreate load the playlist with
		// a maximum age of 0.
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
		}
		
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing. Otherwise the Bundle has no
		// offset, and onCreate reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(Audio40978.TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		outState.putString(Audio40978.TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(Audio40978.TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(Audio40978.TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(Audio40978.TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(Audio40978.TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(Audio40978.TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, refreshActionPending);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.activityStarted(this);
		
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds only once per start. The PLAYER_TYPE extra 0 matches the player type that the
		// other paths set on the service.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			
			Intent startIntent = new Intent(
					AUDIO_SERVICE_START, 
					null, 
					this, 
					AudioService.class);
			startIntent.putExtra(
					"com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 
					0);
			
			bindService(startIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered at most once per start and unregistered in onStop. The
		// filters list the service broadcasts and add CATEGORY_DEFAULT.
		if (audioServiceReceiver == null) {
			String action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED";
			IntentFilter filter = new IntentFilter(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED";
			filter.addAction(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED";
			filter.addAction(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED";
			filter.addAction(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR";
			filter.addAction(action);
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio40978AudioServiceReceiver(this);
			if (audioServiceReceiver != null) { 
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			String action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET";
			IntentFilter filter = new IntentFilter(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR";
			filter.addAction(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio40978SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) { 
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			String action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter filter = new IntentFilter(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			filter.addAction(action);

			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_SAVED";
			filter.addAction(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
			filter.addAction(action);
			
			action = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40978.PlaylistManager.broadcast.ERROR";
			filter.addAction(action);

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio40978PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) { 
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Brings the seek bar, times and buttons up to date with what the service knows at this
		// point.
		updateSeekBar();
		
		Analytics.trackScreen(this, AUDIO);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable 
				&& !Audio40978_PlaylistManager.isSavingOrExpanding(this))	{
			savePlaylist();
		}
		
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		// Unbinds only after a connection and resets both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(playbackConnection);
			serviceConnected = false;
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
		
		// The cached views are dropped, so the next lookups find them again. Hiding the spinner
		// also clears any recorded spinner request.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityTracker.activityStopped(this);

		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint () {
		AudioService service = audioService;
	}
}
