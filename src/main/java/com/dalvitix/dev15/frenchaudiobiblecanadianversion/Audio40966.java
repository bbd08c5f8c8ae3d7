/*
 * Shows a list of audio tracks with transport controls, a seek bar and shuffle and repeat
 * indicators, and hands the actual playback, caching, ringtone setting and playlist loading to
 * background services that it reaches through Intents. onCreate either builds the playlist at once
 * from resource arrays or asks the playlist manager service to load or expand it from a JSON file.
 * onStart binds AudioService and registers three broadcast receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so the two must stay paired. Shuffle and repeat choices
 * persist in a shared preferences file, the list scroll position persists in the activity's own
 * preferences, and dialog and title state persist in the instance Bundle. Package-visible fields
 * such as playlist, audioService and audioCacheService are shared with the listener, receiver and
 * task objects that are handed this activity.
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
 * List activity that also serves as the single click listener for the play, pause, previous, next,
 * shuffle and repeat controls; onClick tells them apart by view id.
 */
public class Audio40966 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * Static, so one checker is shared by every instance of this activity; onCreate asks it with
	 * the key "list" whether the action bar should show home-as-up.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ThemeHelper only while
	 * it still holds -1.
	 */
	int themeId = -1;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Inflated in onCreateDialog for DIALOG_SHOW_TRACK_INFO and null until then; onPrepareDialog
	 * and onSaveInstanceState look up its child views.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored from
	 * the Bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata shown by the track info dialog; each is saved and restored through the Bundle, and
	 * a null or empty value hides that row in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; non-null while the "getting track info" dialog is
	 * active, and saved under GETTING_TRACK_INFO so a restart can tell a fetch was under way.
	 */
	AudioItem pendingTrackInfoItem;
	boolean showingTrackInfo;
	/**
	 * The running metadata task; onPrepareDialog replaces it on each fetch and onDestroy cancels
	 * it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Whether the playlist is built by the playlist manager service rather than directly from
	 * resources; it decides whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;

	/**
	 * The playlist this screen shows; it may or may not be the one AudioService is playing, which
	 * is checked with matches in isPlaylistPlaying.
	 */
	Playlist playlist;
	/**
	 * One-shot flag consumed by refreshList; onCreate sets it false.
	 */
	boolean restoreSelection;
	boolean blinkOn;
	RingtoneTask restoreTask;

	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton play2;
	private ImageButton pause2;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingConfig;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * A single reused Toast, so quick repeated toggles replace the text shown instead of queueing
	 * one toast per tap.
	 */
	private Toast toast = null;
	/**
	 * Last title passed to setTrackTitle; saved as "StatusText" so the title survives a restart.
	 */
	String statusText;

	/**
	 * Set by the service connection object; null whenever the service is not bound, so every use
	 * checks it first.
	 */
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ServiceConnection serviceConnection = new AudioPlayerServiceConnection(this);
	private Audio40966AudioServiceReceiver audioServiceReceiver;

	/**
	 * Cache service reference; when it is null, the context menu actions fall back to starting
	 * AudioCacheService with an Intent.
	 */
	boolean cacheBound;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new AudioPlayerCacheConnection(this);
	
	private Audio40966SetRingtoneReceiver setRingtoneReceiver;
	private Audio40966PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Static switch returned by updateTitle; it starts true.
	 */
	private static boolean enabled = true;
	/**
	 * Gates for the context menu; ringtone, notification and alarm start false, so those items are
	 * neither added nor acted on, while sharing starts allowed.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action entirely.
	 */
	private boolean shareEnabled = true;

	/**
	 * Keys in the activity's private preferences holding the first visible row and its pixel
	 * offset, written by saveListState and read by refreshList.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";

	/**
	 * Keys in the shared "AudioActivity" preferences file; the values are enum names read back
	 * with valueOf.
	 */
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	/**
	 * Bundle keys for the state written in onSaveInstanceState and read in onCreate.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	/**
	 * Created on the thread that builds the activity, the UI thread; onPrepareDialog posts its
	 * error runnables through it instead of running them inline.
	 */
	private final Handler handler = new Handler();

	/**
	 * Added to a list row position to get a playlist index and subtracted to go back; with an
	 * offset of 10, row 3 maps to playlist index 13.
	 */
	private int listOffset;

	/**
	 * progressUpdater is what updateSeekBar posts on the seek bar one second later while audio is
	 * playing.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * List scroll state taken from the Bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Set when showRefresh is called before the refresh menu item exists; onCreateOptionsMenu
	 * replays the spinner and clears it.
	 */
	private boolean progressPending;
	/**
	 * The refresh menu item, or null when the menu has not been built or the refresh action was
	 * removed.
	 */
	private MenuItem refreshItem;

	/**
	 * Builds the "listening to" text for an item as title, then "(artist, album, year)" with only
	 * the parts present, then the file name. Example: title "Track 1", artist "A", no album, year
	 * "2001" and a file name "t1.mp3" give "Track 1 (A, 2001) t1.mp3". Without a title, only the
	 * file name is used and no metadata is added. A null item formats an empty string.
	 */
	private String getNowPlayingText(AudioItem audioItem)
	{
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying == null || nowPlaying.length() == 0) {
				String filename = audioItem.getFileName();
				if (filename != null && filename.length() > 0) {
					// No title, so the file name stands in for it; when that is empty too, the
					// text stays empty.
					nowPlaying = audioItem.getFileName();
				} else {
					nowPlaying = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parenthesis is only added when at least one of the three parts is present,
				// and parts are joined with ", " so no leading or trailing comma appears.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else {
						if (hasAlbum) {
							nowPlaying += album;
							if (hasYear) {
								nowPlaying += ", " + year;
							}
						} else if (hasYear) {
							nowPlaying += year;
						}
					}
					nowPlaying += ")";
				}
				// Even with a title, the file name is appended after the metadata, separated by a
				// single space.
				if (audioItem.hasFileName()) {
					nowPlaying += (nowPlaying.length() > 0) ? " " : "";
					nowPlaying += audioItem.getFileName();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks external storage, a valid index, a non-live source and, for ringtones only, a phone
	 * radio, then hands the item, folder and type to SetRingtoneService. Each failed check shows
	 * its own long toast instead. The outcome arrives later on the RINGTONE_SET or ERROR
	 * broadcasts registered in onStart.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem audioItem = null;
			if (playlist != null) {
				audioItem = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (!audioItem.getSource().isLive()) {
						// A device without telephony can still set notification and alarm sounds;
						// only TYPE_RINGTONE is refused there.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						// getRingtoneLabel throws for any type other than notification, ringtone
						// or alarm, so ringtoneType must be one of those three.
						String ringtoneLabel = getRingtoneLabel(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneLabel), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneLabel = getRingtoneLabel(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneLabel), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asynchronous: the playlist manager service reads the JSON file, and its result comes back as
	 * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes 24 hours or 0 as the
	 * maximum age, and onRestart passes 24 hours.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intentPlaylistLoad = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.LOAD", null, this, Audio40966_PlaylistManager.class);
		intentPlaylistLoad.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40966_playlist.json");
		intentPlaylistLoad.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intentPlaylistLoad);
	}


	/**
	 * Binds the current playlist to the list, creating the adapter on the first call and rebinding
	 * it afterwards, then restores the scroll position saved by saveListState. With no saved
	 * values the list goes to row 0 at offset 0. A null listView makes it do nothing.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null) {

			PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40966);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt(LIST_INDEX, 0);
				int listTop = state.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// One-shot: if the service is still loading, or is paused on a different playlist,
			// track 0 of this list is started, and the flag is cleared so this runs at most once.
			if (restoreSelection && playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
				boolean match = playlist.matches(audioServicePlaylist);
				if (audioService.isLoading() || (audioService.isPaused() && !match)) {
					playTrack(0);
				}
				restoreSelection = false;
			}
		}
	}

	/**
	 * A null playOrder would throw in the switch; every value other than SHUFFLE shows the "off"
	 * icon.
	 */
	void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the service's playlist, redraws the
	 * indicator, persists the choice, and toasts only when a non-empty message is given.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toast)
	{
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			// The service's list is shuffled only when isSameAs reports it differs from the local
			// playlist, which was already shuffled just above; with no local playlist it is always
			// shuffled.
			if (playOrder == PlayOrder.SHUFFLE &&
				(playlist != null ? !audioServicePlaylist.isSameAs(playlist) : true)) {
				audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		// Stored by enum name under PLAYLIST_MODE so getPlayOrder reads it back on later launches;
		// commit writes synchronously.
		SharedPreferences state = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * A null repeatMode would throw in the switch; OFF and any unknown value both show the "off"
	 * icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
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
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlayOrder: the service first, then the local playlist, the indicator, the
	 * preference under REPEAT_MODE, and an optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences state = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Creates the toast lazily on first use and then only swaps its text, so a new message
	 * replaces the one on screen.
	 */
	private void showToast(String toastText)
	{
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause only when playing is true and the service plays this activity's playlist; in
	 * every other case play is shown and pause hidden. The buttons are looked up lazily because
	 * onStop does not keep them.
	 */
	void updatePlayPause(boolean playing)
	{
		boolean useFullControls =
			playing &&
			isPlaylistPlaying();
		if (play2 == null) {
			play2 = (ImageButton) findViewById(R.id.play);
		}
		if (play2 != null) {
			if (useFullControls) {
				play2.setVisibility(View.GONE);
			} else {
				play2.setVisibility(View.VISIBLE);
			}
		}
		if (pause2 == null) {
			pause2 = (ImageButton) findViewById(R.id.pause);
		}
		if (pause2 != null) {
			if (useFullControls) {
				pause2.setVisibility(View.VISIBLE);
			} else {
				pause2.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a local copy of the given file.
	boolean isCachedFile(String fileName)
	{
		// False while the cache service is not bound, for a null or empty name, or when no file
		// exists at the path getCachePath returns.
		return audioCacheService != null &&
			fileName != null &&
			fileName.length() > 0 &&
			new File(audioCacheService.getCachePath(fileName)).exists();
	}

	/**
	 * Marks the track current in the local playlist, hands the whole playlist to the service and
	 * starts it with a play Intent carrying TRACK_INDEX. The service calls only happen when the
	 * adapter has a row at trackIndex and the service is bound.
	 */
	void playTrack(int trackIndex)
	{
		if (playlist != null) {
			playlist.setCurrent(trackIndex);
		}
		if (getListAdapter().getItem(trackIndex) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				// Auto-resume is turned off before playing a track that was chosen explicitly.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the cached title view makes the next updateSeekBar fetch the title from
				// the service again.
				trackTitle = null;
				// When not bound, the same play Intent is also used to bind; otherwise the seek
				// bar is refreshed now.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Gives the service a newly loaded playlist while keeping it on the track it is playing. If
	 * the service's list is not the local instance and does not match newPlaylist, it returns
	 * without changing anything. Otherwise the current index is found and set, the service's state
	 * copied in, and the new list installed. Example: the service sits at index 4 but its current
	 * item is now at 6 in the new list, so indexOf returns 6.
	 */
	void applyPlaylist(Playlist newPlaylist)
	{
		if (audioService != null &&
			newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.invalidateCache();
				if (!audioServicePlaylist.isSameInstance(playlist)) {
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = audioServicePlaylist.getCurrentIndex();
					// The stored index is kept only when it still points at the service's current
					// item; otherwise the item is searched for by identity, then by file name, and
					// -1 means not found.
					if (index == -1 ||
						!AudioItem.isSameItem(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfName(currentItem.getFileName());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current track
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrent(index);
					}
				}
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	private void setTotalTime(String total)
	{
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(total);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display label; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int ringtoneType)
	{
		String ringtoneLabel = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneLabel;
	}

	void setCurrentTime(String current)
	{
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(current);
		}
	}

	void setElapsedTime(String current) { setCurrentTime(current); }
	static String formatTime(int ms) { return TimeFormatter.format(ms); }
	static boolean updateTitle() { return enabled; }
	static boolean setPausedImage() { return false; }
	boolean isPlayableOnline(String fileName) { return isCachedFile(fileName); }
	void dismissTrackInfo() { pendingTrackInfoItem = null; }
	void showTrackInfoDialog() { trackInfoScrollY = 0; }
	void refreshOptionsMenu() { trackInfoTask = null; }

	/**
	 * statusText is recorded before the view lookup, so the title is still saved in the Bundle
	 * when the view is missing.
	 */
	final void setTrackTitle(String trackName)
	{
		statusText = trackName;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(trackName);
		}
	}

	/**
	 * Builds a fresh playlist with the current play order and repeat mode and asks the playlist
	 * manager service to expand it from the resource arrays and save it to the JSON file
	 * afterwards. The refresh spinner runs until the manager replies. If the builder returns null,
	 * a toast is shown and the existing list is redisplayed.
	 */
	final void expandPlaylist()
	{
		Intent intentPlaylistExpand = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio40966_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
			.setId("Audio40966/playlist_351358_214224_40966")
			.setSource(PlaylistLoadMode.AUTOMATIC)
			.setOrder(getPlayOrder())
			.setRepeat(getRepeatMode())
			.setOwner(getClass().getName());
		Playlist newPlaylist = builder.build();
		if (newPlaylist != null) {
			// The playlist itself goes through a static setter rather than the Intent, and it is
			// set before the service is started.
			Audio40966_PlaylistManager.setPlaylist(newPlaylist);
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40966_track_files);
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40966_track_titles);
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40966_track_descriptions);
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40966_track_types);
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40966_playlist.json");
			intentPlaylistExpand.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intentPlaylistExpand);
			showRefresh();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The stored preference wins, and a missing key yields OFF; the playlist and service fallbacks
	 * only run when no preferences object is returned. valueOf throws IllegalArgumentException if
	 * the stored text is not a RepeatMode name.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences state = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			repeatMode = RepeatMode.valueOf(state.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default for a missing key and the last
	 * fallback.
	 */
	final PlayOrder getPlayOrder()
	{
		PlayOrder playOrder = null;
		SharedPreferences state = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
		if (state != null) {
			playOrder = PlayOrder.valueOf(state.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Records the first visible row and the pixel offset of its top. Example: row 12 scrolled 30
	 * px above the top stores 12 and -30, which refreshList passes back to setSelectionFromTop.
	 * With no child views the offset is 0. It also stores the playlist state name and current
	 * index when a playlist exists.
	 */
	private void saveListState()
	{
		int lastListIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int lastListTop = (topView == null) ? 0 : topView.getTop();
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, lastListIndex);
				editor.putInt(LIST_TOP, lastListTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this one; it does not check
	 * whether audio is actually playing, so updatePlayPause combines it with the playing flag.
	 */
	final boolean isPlaylistPlaying()
	{
		Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		return (audioService != null &&
				playlist != null &&
				playlist.matches(audioServicePlaylist));
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
		// phone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Share text comes from the service's track name when it has a track and the name is not the
	 * "no track" placeholder, with the file name appended. Without a track it comes from the local
	 * playlist's current item. If both are empty, it falls back to "listening to" plus the theme
	 * label.
	 */
	private Intent createShareIntent()
	{
		String trackName = "";
		if (audioService != null && audioService.hasTrack()) {
			String baseName = audioService.getTrackName();
			if (baseName != null &&
				baseName.length() > 0 &&
				!baseName.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, baseName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.hasFileName()) {
				trackName += ((trackName.length() > 0) ? " " : "") + audioItem.getFileName();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				trackName = getNowPlayingText(audioItem);
			}
		}
		if (trackName.length() == 0) {
			String themeLabel = ThemeHelper.getThemeLabel(this, themeId);
			trackName = getString(R.string.listening_to, themeLabel);
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
		return intent;
	}
	
	/**
	 * If the menu has not been created yet, the request is remembered in progressPending and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showRefresh()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears any deferred request, so a spinner asked for before the menu existed is not
	 * shown later.
	 */
	final void hideRefresh()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The tracker is told before super, which may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Enables the seek bar and fills in position, duration and title only when the service plays
	 * this activity's playlist; otherwise the bar is disabled. A position or duration of -1 is
	 * shown as "0:00". While audio plays, progressUpdater is posted one second later. The seek
	 * listener and play/pause buttons are refreshed on every call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null &&
				isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Only fetched when the title view reference was cleared, as playTrack and
					// onStop do, so an unchanged title is not reset on every tick.
					if (trackTitle == null) {
						String trackName = audioService.getTrackName();
						setTrackTitle(trackName);
					}
					int currentPosition = audioService.getPosition();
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
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPause(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist goes through the manager's static setter before the SAVE Intent is started; the
	 * manager broadcasts PLAYLIST_SAVED or ERROR afterwards.
	 */
	final void savePlaylistState()
	{
		Intent intentPlaylistSave = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.action.SAVE", null, this, Audio40966_PlaylistManager.class);
		intentPlaylistSave.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40966_playlist.json");
		Audio40966_PlaylistManager.setPlaylist(playlist);
		startService(intentPlaylistSave);
	}

	/**
	 * Dispatches the control buttons by id. Play and pause have separate buttons whose visibility
	 * updatePlayPause swaps. Previous and next go to the service only when it plays this list;
	 * otherwise they just move the local current track and redraw the list without starting
	 * playback.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					Intent intentPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or index 0 when there is no
					// playlist.
					intentPlay.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
					intentPlay.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
					startService(intentPlay);
					Analytics.trackTrackEvent("Audio", "Play", "Audio40966");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intentPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intentPause);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intentStop);
				}
				break;
			case R.id.prev:
				if (isPlaylistPlaying()) {
					// isPlaylistPlaying being true guarantees audioService is non-null here.
					Intent intentPrev = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intentPrev);
				} else {
					if (playlist != null) {
						playlist.playPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlaylistPlaying()) {
					Intent intentNext = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intentNext);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			// Toggles between the two play orders, starting from the persisted value rather than
			// the indicator.
			case R.id.indicator_shuffle_box:
				PlayOrder playOrder = getPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					playOrder = PlayOrder.SHUFFLE;
					setPlayOrder(playOrder, getString(R.string.audio_shuffle_is_on));
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
					setPlayOrder(playOrder, getString(R.string.audio_shuffle_is_off));
				}
				break;
			// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step with
			// its own toast.
			case R.id.indicator_repeat_box:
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
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The menu item's id is the list row and its group id selects the action, matching how
	 * onCreateContextMenu adds items. The row plus listOffset gives the playlist index. Groups not
	 * listed go to super and return its result directly, and an item id of -1 is also left to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean isHandled = false;
		int offsetIndex = item.getItemId();
		if (offsetIndex != -1) {
			int index = listOffset + offsetIndex;
			int groupId = item.getGroupId();
			switch (groupId) {
			// Ringtone, notification and alarm each act only when their allowed flag is set;
			// setRingtone does the remaining checks.
			case 1: // ringtone
				if (ringtoneAllowed) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				// Shares the text built for the long-pressed item rather than for the current
				// track, with the theme label as a fallback when the text is empty.
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String nowPlaying = getNowPlayingText(audioItem); 
							if (nowPlaying.length() == 0) {
								String themeLabel = ThemeHelper.getThemeLabel(this, themeId);
								nowPlaying = getString(R.string.listening_to, themeLabel);
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6: // show track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						AudioTrackSource trackSource = audioItem.getSource();
						trackSource.isLive();
						// showDialog triggers onPrepareDialog, which starts the actual metadata
						// fetch for this item.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11: // download to cache and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise the service is started with a DOWNLOAD Intent.
					// The two paths pass the same true or false as the AUTOPLAY extra.
					if (audioItem != null &&
						audioItem.isCacheable() &&
						!audioItem.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getFileName(), false, true);
						} else {
							Intent svcIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getFileName());
							svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
							startService(svcIntent);
						}
						Analytics.trackTrackEvent("Audio", "Play", "Audio40966");
					}
				}
				break;
			case 12: // download to cache only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null &&
						audioItem.isCacheable() &&
						!audioItem.getSource().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getFileName(), false, false);
						} else {
							Intent svcIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getFileName());
							svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
							startService(svcIntent);
						}
					}
				}
				break;
			case 13: // cancel download
				// Cancelling needs the bound cache service; there is no Intent fallback here.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getFileName());
					}
				}
				break;
			case 14: // play
				playTrack(index);
				Analytics.trackTrackEvent("Audio", "Play", "Audio40966");
				break;
			case 15: // cache and play
				playTrack(index);
				Analytics.trackTrackEvent("Audio", "Play", "Audio40966");
				break;
			case 16: // pause
				// Pause and stop act only when the service plays this playlist and the row is
				// playable; otherwise the item is silently ignored.
				if (audioService != null && playlist != null) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean playable = playlist.matches(audioServicePlaylist) && playlist.isPlayable(index);
					if (playable) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						Intent intentPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intentPause);
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean playable = playlist.matches(audioServicePlaylist) && playlist.isPlayable(index);
					if (playable) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						Intent intentStop  = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intentStop);
					}
				}
				break;
			// When the service plays this list, it rewinds the service to 0 and also clears the
			// cached progress. When it does not, only the cached progress is cleared, and only if
			// the cache service is bound. The list is redrawn whenever anything changed.
			case 18: // reset playback position
				if (audioService != null && playlist != null) {
					boolean listChanged = false;
					Playlist audioServicePlaylist = audioService.getPlaylist();
					boolean playable = playlist.matches(audioServicePlaylist) && playlist.isPlayable(index);
					if (playable) {
						audioService.setPlayerType(0);
						audioService.setAutoResume(false);
						audioService.setPosition(0);
						listChanged = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemName(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemName(index), 0);
						listChanged = true;
					}
					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // delete file from cache
				// Deletion goes directly to a bound cache service, otherwise through a DELETE
				// Intent carrying the file name.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getFileName());
						} else {
							Intent svcIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
								null, getApplicationContext(), AudioCacheService.class);
							svcIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getFileName());
							startService(svcIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			isHandled = true;
		} else {
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Sets up the views, controls, theme and context menu, restores dialog and title state from
	 * the Bundle, and then chooses how to get the playlist. When the manager is already loading or
	 * expanding, nothing new is started; when the list is expandable, loading is started;
	 * otherwise the playlist is built at once.
	 */
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids of the inflated layout, so findViewById below still finds the
			// control buttons by their own ids.
			musicControls.setInflatedId(View.NO_ID);
			View controls = musicControls.inflate();
			if (controls == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				View trackTitle = controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the color cannot be parsed, the title keeps its default color.
					try {
						((TextView) trackTitle).setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		pause2 = (ImageButton) findViewById(R.id.pause);
		if (pause2 != null) {
			pause2.setOnClickListener(this);
		}
		play2 = (ImageButton) findViewById(R.id.play);
		if (play2 != null) {
			play2.setOnClickListener(this);
		}
		ImageButton prev2 = (ImageButton) findViewById(R.id.prev);
		if (prev2 != null) {
			prev2.setOnClickListener(this);
		}
		ImageButton next2 = (ImageButton) findViewById(R.id.next);
		if (next2 != null) {
			next2.setOnClickListener(this);
		}
		
		View indicatorShuffleBox = (View) findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}
		
		View indicatorRepeatBox = (View) findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}
		
		Analytics.init(this);

		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeUp = homeUpChecker.shouldUseHomeUp(this, "list");
			ThemeHelper.applyActionBar(actionBar, false, useHomeUp);
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio40966_background_image);
		}

		// Track info dialog was showing or being fetched before the restart
		boolean trackInfoActive;

		// A null Bundle means a fresh start, so no dialog state is restored.
		if (b != null) {
			showingTrackInfo = b.getBoolean(SHOWING_TRACK_INFO);
			pendingTrackInfoItem = b.getParcelable(GETTING_TRACK_INFO);
			// A pending fetch counts as active track info even when the dialog was not yet
			// showing.
			trackInfoActive = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = b.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = b.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = b.getString(TRACK_INFO_ARTIST);
			trackInfoYear = b.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = b.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = b.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = b.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = b.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = b.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = b.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = b.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoActive = false;
		}

		restoreSelection = false;
		// After a restart during a load or expansion, no second request is started; the expandable
		// flag is recomputed only on a fresh start, and the spinner is shown if expansion is still
		// running.
		boolean preexistingList = Audio40966_PlaylistManager.isLoadingOrExpanding(this);
		if (!preexistingList) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio40966_track_types, R.array.Audio40966_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24*60*60*1000 is 86,400,000 ms, the 24 hour maximum age; while track info is
				// active or being shown, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? 24*60*60*1000 : 0); // refresh if >24 hrs
			} else {
				// A non-expandable list is built at once from the resource arrays and shown
				// without waiting on any service.
				PlaylistBuilder builder = new PlaylistBuilder(this)
						.setId("Audio40966/playlist_351358_214224_40966")
						.setResources(this, R.array.Audio40966_track_files, R.array.Audio40966_track_titles, R.array.Audio40966_track_descriptions, R.array.Audio40966_track_types)
						.setSource(PlaylistLoadMode.AUTOMATIC)
						.setOrder(getPlayOrder())
						.setRepeat(getRepeatMode())
						.setOwner(getClass().getName());
					playlist = builder.build();
				refreshList(listView);
			}
		} else {
			if (b == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio40966_track_types, R.array.Audio40966_track_files);
			}
			if (Audio40966_PlaylistManager.isExpanding(this)) {
				showRefresh();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.initialize(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds one item per allowed action, using the row position as the item id and the action
	 * number as the group id that onContextItemSelected switches on. When the index is not valid,
	 * no header or items are added. The ringtone item also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null &&
			playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The framework creates each dialog once per id and reuses it; the per-show content and the
	 * metadata fetch are done in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog d = null;
		switch (dialogId) {
		case DIALOG_ABOUT_ID:
			d = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_SHOW_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissListener(this))
				.setOnCancelListener(new CancelListener(this))
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// The progress dialog's cancel listener is how a running metadata fetch is abandoned
			// by the user.
			d = new ProgressDialog(this);
			((ProgressDialog) d).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) d).setIndeterminate(true);
			d.setOnCancelListener(new CancelMetadataListener(this));
			break;
		default:
			d = super.onCreateDialog(dialogId);
		}
		return d;
	}

	/**
	 * Whether the options menu keeps the refresh action; set when the playlist is expandable and
	 * saved in the Bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * The share provider gets an Intent built when the menu is created, so its text reflects the
	 * track at that moment. The refresh item is kept and any deferred spinner is replayed, or it
	 * is removed when refreshing is not needed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareProvider.a("share_history.xml");
				shareProvider.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.addMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefresh();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata fetch and drops the service reference; unbinding and receiver removal
	 * have already happened in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The row plus listOffset gives the playlist index; a negative result plays nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackTrackEvent("Audio", "Play", "Audio40966");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu by item id. The shuffle cases leave isHandled false, so those items
	 * are also offered to ThemeHelper and super. Anything unhandled here goes to ThemeHelper
	 * first, then super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isHandled = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService svc = audioService;
				// Uses the service's current index when it plays this list, since it may have
				// moved on from the local one.
				int currentIndex = (svc != null && isPlaylistPlaying())
						? svc.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
				if (playlist.isValidIndex(currentIndex)) {
					// The playlist index is turned back into a row by subtracting listOffset; the
					// break inside the if skips the "no current track" toast.
					getListView().setSelection(currentIndex - listOffset);
					isHandled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			isHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			isHandled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the list can be put back where it was once the
			// expanded playlist arrives.
			saveListState();
			expandPlaylist();
			Analytics.trackTrackEvent("Audio", "Refresh", "Audio40966");
			Analytics.trackError("Audio", "Refresh", null);
			isHandled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				isHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				isHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				isHandled = true;
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			isHandled = true;
			break;
		default:
			break;
		}
		return isHandled || ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving the scroll position here lets refreshList restore it even if the process is killed
	 * before onStop.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, each of the five rows shows its heading, divider and text when the
	 * value is non-empty and hides all three otherwise. For the progress dialog, a fetch is
	 * started according to the item's source: live streams, assets, or other files. Each time the
	 * progress dialog is prepared, a new task is started.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog d)
	{
		super.onPrepareDialog(dialogId, d);
		if (dialogId == DIALOG_SHOW_TRACK_INFO) {
			// Only filled once the metadata has arrived and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// A missing title shows a placeholder instead of hiding the row, unlike the
					// other fields.
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll is applied after the dialog has laid out its
							// content.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				}
			}
		} else if (dialogId == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLive()) {
					pendingTrackInfoItem = audioItem;
					AudioPlayerInfoListener remoteInfoListener = new AudioPlayerInfoListener(this, audioItem);
					// Live items are queried remotely by their file name.
					RemoteInfoTask remoteInfoTask = new RemoteInfoTask(remoteInfoListener);
					trackInfoTask = remoteInfoTask;
					remoteInfoTask.execute(new String[] { audioItem.getFileName() });
				} else {
					pendingTrackInfoItem = audioItem;
					AudioPlayerMetadataCallback metadataCallback = new AudioPlayerMetadataCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask trackInfoTask =  new AssetInfoTask(metadataCallback);
						this.trackInfoTask = trackInfoTask;
						try {
							String fileName = audioItem.getFileName();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder; folder "audio" and
							// file "t1.mp3" open "audio/t1.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							trackInfoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ioe) {
							// On failure, the task and pending item are cleared so a restart does
							// not retry, and the error is posted to run after the current call
							// returns.
							ioe.printStackTrace();
							this.trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowErrorInfo(this, audioItem));
							}
						}
					} else {
						FileTrackInfoTask trackInfoTask = new FileTrackInfoTask(metadataCallback);
						this.trackInfoTask = trackInfoTask;
						trackInfoTask.execute(new String[] { audioItem.getFileName() });
					}
				}
			} else {
				// No pending item means there is nothing to fetch; an error toast is posted and
				// the failure is tracked.
				if (handler != null) {
					handler.post(new MetadataErrorToast(this));
				}
				Analytics.trackError("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (dialogId == DIALOG_ABOUT_ID) {
			AboutDialog.updateAnalyticsNotice(d);
		}
	}

	/**
	 * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
	 * menu is prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu menuShuffle = shuffleModeItem.getSubMenu();
			if (menuShuffle != null) {
				int stringId = (getPlayOrder() == PlayOrder.SEQUENTIAL) ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem menuShuffleItem = menuShuffle.findItem(stringId);
				if (menuShuffleItem != null) {
					menuShuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu menuRepeat = repeatModeItem.getSubMenu();
			if (menuRepeat != null) {
				RepeatMode repeatMode = getRepeatMode();
				int stringId = 0;
				switch (repeatMode) {
				case OFF:
					stringId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					stringId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					stringId = R.id.repeat_mode_all;
					break;
				default:
					stringId = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuRepeatItem = (stringId != 0) ? menuRepeat.findItem(stringId) : null;
				if (menuRepeatItem != null) {
					menuRepeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED status expands again, and a SAVED status loads
	 * from the file if it is older than 24 hours.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio40966_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000); // refresh if >24 hrs
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle b)
	{
		super.onRestoreInstanceState(b);
		// Held until onResume, which applies it to the list view and clears it.
		listState = b.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is under way; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll is read live from its view, since trackInfoScrollY is not kept current
	 * while scrolling.
	 */
	@Override
	public void onSaveInstanceState(Bundle b)
	{
		super.onSaveInstanceState(b);
		listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			b.putParcelable(GETTING_TRACK_INFO, pendingTrackInfoItem);
		}
		b.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				b.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		b.putString(TRACK_INFO_TITLE, trackInfoTitle);
		b.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		b.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		b.putString(TRACK_INFO_YEAR, trackInfoYear);
		b.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		b.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		b.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
		b.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		b.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		b.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService unless it is already bound or binding, and registers the three receivers
	 * only when their field is null. That keeps repeated onStart calls from registering twice, and
	 * onStop unregisters them and nulls the fields. updateSeekBar runs last, after binding has
	 * been requested.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// A START action with player type 0 is used for binding; the connection object sets
			// audioService once the bind completes.
			Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter actionFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
			actionFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio40966AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, actionFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter actionFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
			actionFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio40966SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, actionFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter actionFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_LOADED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_SAVED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			actionFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40966.PlaylistManager.broadcast.ERROR");
			actionFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio40966PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, actionFilter);
			}
		}
		
		updateSeekBar();

		Analytics.trackScreen(this, "Audio");
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Expandable playlists are saved on stop unless the manager is already saving or
		// expanding, so no second write is started.
		if (playlistExpandable && !Audio40966_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistState();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// serviceBinding is cleared together with serviceBound so the next onStart binds again.
		if (serviceBound) {
			unbindService(serviceConnection);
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
		// View references are dropped so they are looked up again after the next start.
		trackTitle = null;
		seekBar = null;
		hideRefresh();
		ActivityTracker.onStop(this);
		Analytics.stop(this);
	}

	/**
	 * Flag that starts false; nothing in this class reads it.
	 */
	boolean cacheDirtied = false;
	private CacheRefreshTask cacheRefreshTask;

	@Override
	protected void onUserLeaveHint()
	{
		AudioService svc = audioService;
	}
}
