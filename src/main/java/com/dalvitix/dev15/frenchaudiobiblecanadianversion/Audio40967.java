package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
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
 * Audio list screen. It shows a playlist built from bundled resources or loaded by
 * Audio40967_PlaylistManager, and it drives AudioService through start intents and a bound
 * connection. It also listens for broadcasts from the playlist manager, the audio service and the
 * ringtone service between onStart and onStop.
 */
public class Audio40967 extends SherlockListActivity implements View.OnClickListener {

    // Static fields
    private static boolean sFirstRun = true;
    /**
     * Static, so the same instance is shared by every instance of this activity in the process.
     */
    private static HomeUpChecker sThemeHelper = new HomeUpChecker();

    // Android view elements
    private ImageView backgroundImage;
    TextView timeCurrent;
    SeekBar seekBar;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem refreshItem;

    // Track Info dialog variables
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Task retrieving track info
    RingtoneTask pendingTask;

    // Asynchronous cache task
    private Audio40967CacheRefreshTask loadTask;

    /**
     * Never assigned or read in this class.
     */
    RingtoneTask listTask;

    // Receiver for playlist manager broadcasts
    private Audio40967PlaylistManagerReceiver playlistReceiver;

    // Variables to save/restore state
    Playlist playlist;                       // current playlist
    private View trackInfoView;              // view for info dialog
    private Parcelable listState;            // scroll position
    private boolean needRefreshAction;       // True to show refresh action
    private boolean refreshInProgress;       // True to show progress when refresh action is ready
    private boolean playlistExpandable;      // True if playlist can be expanded

    boolean serviceStarted;
    AudioCacheService cacheService;          // Audio cache service
    AudioService audioService;               // Audio player service
    String statusText;                       // Text shown as track title

    // Other fields that don't need to be saved/restored
    int themeId = -1;                        // Current theme ID
    private PlayerType playerType = PlayerType.STREAM; // Current player type
    private Toast toast = null;              // Used to display short messages
    boolean serviceConnected = false;        // True if connected to AudioService
    private boolean bindingInProgress = false; // True if binding is in progress
    private boolean ringtoneEnabled = false; // True to offer ringtone feature
    private boolean notificationEnabled = false; // True to offer notification sound feature
    private boolean alarmEnabled = false;    // True to offer alarm sound feature
    private boolean shareEnabled = true;     // True to offer sharing of tracks
    private boolean shareVisible = true;     // True to show share in action bar
    boolean inForeground = false;

    /**
     * Added to a list position to get a playlist index. It is added in onListItemClick,
     * onCreateContextMenu and onContextItemSelected. The context menu stores the raw list position
     * as the item ID, so the offset has to be added exactly once, when the item is selected.
     */
    private int listOffset;                  // Offset from list position to playlist index
    private final Handler uiHandler = new Handler();
    /**
     * onCreate clears this and nothing in this class sets it. bindPlaylistToList clears it again
     * after its one sync attempt.
     */
    boolean needsPlaylistSync;               // True if service playlist must be synced after binding the list
    boolean showingTrackInfo;                // True if track info dialog is visible (after change of config.)
    private boolean retainingConfig;         // True if activity is restarting due to config change
    /**
     * Recorded in onCreate only, and it stays -1 when no display is returned. Nothing in this
     * class reads it afterwards.
     */
    private int lastRotation = -1;           // Display rotation at creation
    AudioItem pendingTrackInfoItem;          // Item for which info is being retrieved (after change of config.)

    // AudioService and CacheService connections
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);

    // Playlist playback receivers and tasks
    private Audio40967AudioServiceReceiver audioServiceReceiver;   // Receiver for AudioService broadcasts
    private Audio40967SetRingtoneReceiver ringtoneReceiver;        // Receiver for SetRingtoneService broadcasts
    /**
     * The ticker is started for the Playing, Stopped and Preparing states and stopped for Paused,
     * through AudioServiceReceiver.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
    Runnable progressRunnable = new Audio40967ProgressUpdater(this);

    /**
     * If playlist manager playlist is not null, tries to associate it with audio player
     */
    static void adoptPlaylist(Audio40967 activity, Playlist newPlaylist) {
        AudioService audioService = activity.audioService;

        if (audioService != null && newPlaylist != null) {
            // If the audio player currently has a playlist assigned, try to find the
            // new playlist's index matching the player's current track
            Playlist audioPlaylist = audioService.getPlaylist();

            if (audioPlaylist != null) {
                // Static call made before the comparison. Its result is not used.
                Playlist.checkConsistency();
                if (!audioPlaylist.isEqualTo((Object) activity.playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Use the player's current index if it still points at the player's current track,
                    // otherwise look the current track up in the new playlist
                    int newIndex = audioPlaylist.getCurrentIndex();
                    // An index of -1, or an index whose item is no longer the track the service is
                    // playing, means the player's index cannot be reused. The current item is then
                    // searched for by identity, and if that fails, by URI.
                    if (newIndex == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(newIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new playlist's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Update playback state of new playlist
                newPlaylist.setState(audioService.getState());
            }
            // Set playlist back to service
            audioService.setPlaylist(newPlaylist);
            // Index 0 is always passed here and at every other setPlaylist call in this class. The
            // track to play travels separately in the TRACK_INDEX intent extra.
            audioService.setPlayerType(0);
        }
    }

    /**
     * Returns true if a cached file exists for the given URI
     */
    static boolean isCached(Audio40967 activity, String uri) {
        // Returns false without touching the file system when there is no cache service or the URI
        // is null or empty.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getCacheFilePath(uri)).exists();
    }

    static boolean updateTitle() { return sFirstRun; }
    static boolean setPausedImage() { return false; }

    /**
     * Returns track description
     */
    private String describeTrack(AudioItem item) {
        String title = "";
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else {
                        title += year;
                    }
                    title += ")";
                }
                // The URI is appended only when the item has a non-empty title. An item with no
                // title falls back to its URI alone, whatever isUriShown returns.
                if (item.isUriShown()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Sets ringtone/alarm/notification sound from selected audio item at index
     */
    private void setSoundFromItem(int index, int type) {
        // Cannot set ringtone if external storage is not available
        String externalStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (audioItem != null) {
                if (audioItem.getSource().isLive()) {
                    // Cannot set a live stream as a ringtone, alarm or notification sound
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
                } else if (isNonGsmPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                    // Start service to set ringtone (or alarm/notification sound) asynchronously
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    // SetRingtoneService does the work asynchronously. Its result comes back as a
                    // RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver, which is registered
                    // only between onStart and onStop.
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM",
                            audioItem);
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(intent);
                } else {
                    // Cannot set ringtone on devices without a phone radio
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asynchronously loads playlist from persistent storage
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        // Load playlist asynchronously
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.action.LOAD",
                null, this, Audio40967_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40967_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Binds playlist to list view. This method is called during initial activity
     * creation and again any time that playlist contents are replaced.
     */
    void bindPlaylistToList(ListView listView) {
        if (listView != null) {
            // Connect playlist to array adapter, associate array adapter with ListView
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40967));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore previous list scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, offset);
            }
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
                // Playback restarts from the first track only when the service is preparing, or
                // when it is active with a different playlist. This block only runs while
                // needsPlaylistSync is set.
                if (audioService.isPreparing() || (audioService.isActive() && !playlistsMatch)) {
                    // Start playback from the first track
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Updates shuffle indicator icon
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleMode = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleMode != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets playlist shuffle / sequential mode
     */
    private void setShuffleMode(PlayOrder playOrder, String message) {
        // Get playlist and player playlist
        if (playlist != null) {
            // Set play order for current playlist
            playlist.setPlayOrder(playOrder);
            // Shuffle is applied to the activity playlist whenever it is selected, even if it was
            // already on.
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            // Set play order for current audio player playlist
            audioPlaylist.setPlayOrder(playOrder);
            // The player playlist is shuffled only when its content differs from the activity
            // playlist, or when there is no activity playlist. This keeps a shared playlist from
            // being shuffled twice.
            if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !audioPlaylist.hasSameContent(playlist) : true)) {
                // Playlists do not match, so shuffle audio player playlist
                audioPlaylist.shuffle();
            }
        }
        // Update shuffle indicator
        updateShuffleIndicator(playOrder);
        // Store shuffle mode for future instances of this playlist
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // The menu passes a null message, so nothing is shown for it. Only the indicator taps
            // produce a toast.
            showToast(message);
        }
    }

    /**
     * Updates repeat mode indicator
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatModeView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeView != null) {
            switch (repeatMode) {
                case OFF:
                    repeatModeView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatModeView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatModeView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatModeView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets playlist repeat mode
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Set repeat mode for current audio player playlist
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        // Set repeat mode for current playlist
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Update repeat indicator
        updateRepeatIndicator(repeatMode);
        // Store repeat mode for future instances of this playlist
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Displays a message using the shared toast instance
     */
    private void showToast(String string) {
        if (string != null && string.length() > 0) {
            // Create toast instance on first call
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            // Display message
            if (toast != null) {
                toast.setText(string);
                toast.show();
            }
        }
    }

    /**
     * Updates play/pause button state
     */
    void updatePlayPauseButtons(boolean showPause) {
        // Hide the play button and show the pause button when playing
        showPause = showPause && isPlayingThisPlaylist();
        // Update play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        // Update pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets total time string
     */
    private void setTotalTime(String string) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(string);
        }
    }

    /**
     * Plays media at index, if possible
     */
    void playTrack(int index) {
        // Set the playlist's current index so that the UI will update to show
        // the correct selected row in play, pause or stop states.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Get the selected track
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            // Inform the service what the current playlist is
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);
            // Start service to play the track at the specified index
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
            startService(intent);
            // Reset the track title view so that it is looked up again
            trackTitleView = null;
            if (!serviceConnected) {
                // Bind to audio service to allow service broadcast to update UI
                bindingInProgress = true;
                // Binding with the play intent lets the UI start receiving service state once the
                // connection completes. bindingInProgress stops onStart from binding a second
                // time.
                bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
            } else {
                // Service is connected -- refresh seek bar
                refreshSeekBar();
            }
        }
    }

    /**
     * Sets current time string
     */
    void setCurrentTime(String string) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(string);
        }
    }

    /** Returns label for ringtone type */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                // Only the three RingtoneManager types are accepted. Any other value throws before
                // a toast or service call is made.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }


    /**
     * Sets track title
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Starts service to expand partial playlist to full playlist
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio40967_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this)
                                  .setId("Audio40967/playlist_351358_214224_40967")
                                  .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                  .setPlayOrder(getPlaylistMode())
                                  .setRepeatMode(getRepeatMode())
                                  .setClassName(getClass().getName())
                                  .build();
        if (playlist != null) {
            Audio40967_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio40967_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio40967_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio40967_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio40967_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    "Audio40967_playlist.json");
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The refresh progress stays visible until the receiver handles PLAYLIST_EXPANDED or
            // an ERROR_EXPANDING status. onStop also hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the current playlist, which may be null, is bound again so the list still
            // has an adapter.
            bindPlaylistToList(getListView());
        }
    }

    /**
     * Returns repeat mode
     */
    final RepeatMode getRepeatMode() {
        // Read repeat mode from sharedPreferences, following precedence rules
        RepeatMode repeatMode = null;
        // The preference is read with a default of OFF, so repeatMode is non-null whenever prefs
        // is non-null. The playlist and service fallbacks below run only if prefs is null. valueOf
        // throws IllegalArgumentException when the stored name matches no constant.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            // Activity-specific repeat mode has highest precedence
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            // Look first for repeat mode set in current playlist and fallback
            // to repeat mode set in service. If neither exists, use RepeatMode.OFF.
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
     * Returns playlist mode
     */
    final PlayOrder getPlaylistMode() {
        // Read playlist mode from sharedPreferences, following precedence rules
        PlayOrder playlistMode = null;
        // Same precedence as getRepeatMode. The SEQUENTIAL default makes the preference win
        // whenever prefs exists, and an unknown stored name throws from valueOf.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            // Activity-specific playlist mode has highest precedence
            playlistMode = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            // Look first for playlist mode set in current playlist and fallback
            // to playlist mode set in service. If neither exists, use PlayOrder.SEQUENTIAL.
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores list position and playback state to be used when app is restored
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int topPos = (topView == null ? 0 : topView.getTop());
        // Store position in shared preferences
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", topPos);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Returns true if current playlist matches player playlist
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Returns true unless the device reports that it has no phone radio
     */
    private boolean isNonGsmPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Returns share intent
     */
    private Intent buildShareIntent() {
        String trackDescription = "";
        // Generate share text
        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getTrackTitle();
            if (trackName != null && trackName.length() > 0 &&
                    !trackName.equals(getString(R.string.no_track))) {
                trackDescription = getString(R.string.listening_to, trackName);
            }
            // Add URI for current track
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isUriShown()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Get audio item track description (name + URI)
            trackDescription = describeTrack(playlist.getCurrentItem());
        }
        if (trackDescription.length() == 0) {
            // Share generic description of playlist contents
            String programTitle = ThemeHelper.getThemeName(this, themeId);
            trackDescription = getString(R.string.listening_to, programTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
        return intent;
    }

    /**
     * Shows a spinning progress indicator in the action bar. If the refresh item does not yet exist,
     * sets the field refreshInProgress which will cause the indeterminate progress indicator
     * to appear when the item is created.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Hides refresh progress indicator
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    // Refreshes seek bar
    final void refreshSeekBar() {
        // Find seek bar control
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // Position seek bar at correct location
                    seekBar.setMax(audioService.getDuration());
                    // Display the track title, if not already displayed
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    // Get position from service
                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service means there is no current
                    // playback position. The bar then shows 0:00.
                    if (position != -1) {
                        // Playing a track
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    } else {
                        // Not playing
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // Set the total time
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        // Playing a track
                        setTotalTime(TimeFormatter.formatTime(duration));
                    } else {
                        // Not playing
                        setTotalTime("0:00");
                    }
                    // If the track is playing, schedule a progress update
                    if (audioService.isPlaying()) {
                        // One delayed update is posted per call. progressRunnable is expected to
                        // schedule the following updates.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Set seek bar listener
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                // Show play or pause button
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Starts service to save playlist asynchronously
     */
    final void savePlaylist() {
        // Start a service to save the playlist to a file
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.action.SAVE",
                null, this, Audio40967_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40967_playlist.json");
        // The playlist is passed through a static field on the manager before the SAVE intent is
        // started, because the intent carries only the file name.
        Audio40967_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.notifyBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called when audio action button has been clicked
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play:
                // Start playing using current AudioService
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // A null playlist sends index 0. A playlist with no current track sends -1.
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio40967");
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    // Ask the service to go to the previous track
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Navigate within this playlist to previous track if it is not the playlist that is playing
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    // Ask the service to go to the next track, if this is the playlist that is playing
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Navigate within this playlist to next track if it is not the playlist that is playing
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                // Tapping toggles between sequential and shuffle. The repeat indicator below
                // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // A context menu item was selected
        index += listOffset;
        switch (menuItem.getGroupId()) {
            // Each sound type is checked against its feature flag again, because the flag may have
            // changed since the menu was built.
            case 1:
                // Set selected audio item from list as a ringtone
                if (ringtoneEnabled) {
                    setSoundFromItem(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                // Set selected audio item from list as notification sound
                if (notificationEnabled) {
                    setSoundFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                // Set selected audio item from list as alarm sound
                if (alarmEnabled) {
                    setSoundFromItem(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share description of selected audio item
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        // The index is not range-checked here, unlike in setSoundFromItem.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Get audio item track description (name + URI)
                            String trackDescription = describeTrack(audioItem);
                            if (trackDescription.length() == 0) {
                                // Share generic description of playlist contents
                                String programTitle = ThemeHelper.getThemeName(this, themeId);
                                trackDescription = getString(R.string.listening_to, programTitle);
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6:
                {
                    // Get track info for selected audio item
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Both branches do the same thing here. The live/file choice is made
                            // in onPrepareDialog for dialog 3.
                            if (audioItem.getSource().isLive()) {
                                // Live stream
                                pendingTrackInfoItem = audioItem;
                                showDialog(3);
                            } else {
                                pendingTrackInfoItem = audioItem;
                                showDialog(3);
                            }
                        }
                    }
                }
                break;
            case 11:
                // Download item at index
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    // Live streams and items that cannot be downloaded are skipped. A bound cache
                    // service is used directly. Otherwise AudioCacheService is started with a
                    // DOWNLOAD intent, and AUTOPLAY is true for group 11 and false for group 12.
                    if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                        if (cacheService != null) {
                            // A cache service exists -- use it to download item asynchronously
                            cacheService.download(item.getUri(), false, true);
                        } else {
                            // Start a new cache service instance for asynchronous download
                            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio40967");
                    }
                }
                break;
            case 12:
                // Download item at index
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                        if (cacheService != null) {
                            // A cache service exists -- use it to download item asynchronously
                            cacheService.download(item.getUri(), false, false);
                        } else {
                            // Start a new cache service instance for asynchronous download
                            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                                    item.getUri());
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Play whole selected playlist
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio40967");
                break;
            case 15:
                // Play selected track
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio40967");
                break;
            case 16:
                // Pause and stop are sent only when this playlist is in the player and the
                // selected index is the active one.
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isActive(index)) {
                    audioService.setPlayerType(0);
                    audioService.setAutoResume(false);
                    // Pause AudioService using pause action
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isActive(index)) {
                    audioService.setPlayerType(0);
                    audioService.setAutoResume(false);
                    // Stop AudioService using stop action
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean clearedServiceProgress = false;
                    // Progress is reset in the service only for the active track of the playing
                    // playlist. The cached progress is reset whenever a cache service exists. The
                    // list is redrawn only if something was cleared.
                    if (playlist.matches(audioService.getPlaylist()) &&
                            playlist.isActive(index)) {
                        audioService.setPlayerType(0);
                        audioService.setAutoResume(false);
                        audioService.setSeekPosition(0);
                        // Store progress in audio cache, if one is available
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        clearedServiceProgress = true;
                    } else {
                        // Store progress in audio cache, if one is available
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            clearedServiceProgress = true;
                        }
                    }
                    if (clearedServiceProgress) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(item.getUri());
                        } else {
                            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                                    item.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Sets up views, action bar and playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Display the audio controls
        View inflated;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the stub's own layout ID on the inflated view.
            stub.setInflatedId(ViewStub.NO_ID);
            inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                int trackTitleColor;
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // ColorParser is allowed to throw on bad input. If it does, the title keeps
                    // its default color.
                    try {
                        trackTitleColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(trackTitleColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Set listeners to perform action when the play/pause button has been clicked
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
        // Set listeners to perform action when the prev button has been clicked
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        // Set listeners to perform action when the next button has been clicked
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        // Set listener to toggle the shuffle mode of the playlist
        View shuffleModeBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleModeBox != null) {
            shuffleModeBox.setOnClickListener(this);
        }
        // Set listener to toggle the repeat mode of the playlist
        View repeatModeBox = findViewById(R.id.indicator_repeat_box);
        if (repeatModeBox != null) {
            repeatModeBox.setOnClickListener(this);
        }

        // Report session start to analytics
        Analytics.startSession(this);

        // Get predefined theme, if any, from theme helper
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyThemeToActionBar(this, actionBar, themeId);
        }

        // Associate list view with context menu
        ListView listView = getListView();
        registerForContextMenu(listView);

        // Load background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(),
                                        R.drawable.audio40967_background_image);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            // Restore values from saved instance state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restore pending item for track info
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }
            // An open info dialog also counts as track info in progress, which shortens the
            // playlist load interval below.
            gettingTrackInfo |= showingTrackInfo;
            // Restore track info
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restore status text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Set up the playlist
        needsPlaylistSync = false;
        // When the manager is already loading or expanding, for example after a rotation, no
        // second request is made. The PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast will supply
        // the playlist.
        if (!Audio40967_PlaylistManager.isLoadingOrExpanding(this)) {
            // No playlist is being loaded or expanded by the playlist manager
            // service, so create new playlist either from scratch or from saved
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio40967_track_types, R.array.Audio40967_track_files);
            if (playlistExpandable) {
                // Try to load saved playlist
                needRefreshAction = true;
                // Maximum age of saved playlist: one day, or 0 when track info is being restored
                long loadInterval = 86400000L;
                if (showingTrackInfo || gettingTrackInfo) {
                    loadInterval = 0;
                }
                loadPlaylist(loadInterval);
            } else {
                // Create a new playlist from built-in resources
                playlist = new PlaylistBuilder(this)
                                   .setId("Audio40967/playlist_351358_214224_40967")
                                   .setResources(this,
                                           R.array.Audio40967_track_files,
                                           R.array.Audio40967_track_titles,
                                           R.array.Audio40967_track_descriptions,
                                           R.array.Audio40967_track_types)
                                   .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                   .setPlayOrder(getPlaylistMode())
                                   .setRepeatMode(getRepeatMode())
                                   .setClassName(getClass().getName())
                                   .build();
                // Bind playlist to list view for the first time
                bindPlaylistToList(listView);
            }
        } else {
            // Playlist is being loaded or expanded by the playlist
            // manager service. When the loading or expanding is
            // complete, it will broadcast its completion.
            if (savedInstanceState == null) {
                // On recreation these flags come from the saved state instead.
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40967_track_types, R.array.Audio40967_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio40967_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set audio volume control stream to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Notify ActivityTracker that activity has been created
        ActivityTracker.notifyCreated(this);

        AppInitializer.initialize(this);

        // getSystemService is cast and dereferenced here without a null check.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu,
                                    View view,
                                    ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        // A ClassCastException is thrown if the menu was registered for a view that does not
        // supply AdapterContextMenuInfo. registerForContextMenu is only called for the ListView.
        int index = info.position + listOffset;
        // Add menu items for the selected track
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                // Show title of item at position
                contextMenu.setHeaderTitle(audioItem.getTitle());
                // The raw list position is stored as the item ID. onContextItemSelected adds
                // listOffset to it.
                contextMenu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // Show generic context menu title
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isNonGsmPhone()) {
                contextMenu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                contextMenu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                // Add share item
                contextMenu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progress;
        switch (id) {
            case 2:
                // Track info dialog
                trackInfoView = LayoutInflater.from(this)
                                    .inflate(R.layout.audio_track_info, null);
                // Built once per dialog ID by the managed dialog system. The contents are filled
                // in onPrepareDialog each time the dialog is shown.
                dialog = new AlertDialog.Builder(this)
                                 .setTitle(R.string.track_info_dialog_title)
                                 .setView(trackInfoView)
                                 .setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this))
                                 .setOnCancelListener(new InfoDialogCancelListener(this))
                                 .create();
                break;
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 3:
                // Progress dialog while track info is being retrieved
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadingListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Set up share action provider
        if (shareVisible) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                // This is the app's own ShareActionProvider class. Its methods take the history
                // file name and then the share intent, built when the menu is created.
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                sap.a("share_history.xml");
                sap.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Update theme menu items
        ThemeHelper.applyThemeToMenu(inflater, menu);
        // Initialize refresh progress item
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                // Show progress indicator in place of refresh action
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending track info task and releases references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.notifyDestroyed(this);
        super.onDestroy();
        AudioService service = audioService;
        // The track info task is cancelled so that its callback does not reach a destroyed
        // activity. The background image is cleared so the drawable is released.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        // Negative indices, which can occur if listOffset is negative, are ignored.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio40967");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // Stop service
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh playlist -- save position and start service to expand playlist
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                Analytics.trackEvent("Audio", "Refresh", "Audio40967");
                Analytics.trackEventDetail("Audio", "Refresh", null);
                break;
            case R.id.share:
                // Generate text and launch share chooser
                Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Shuffle menu items leave handled false, so the click also falls through
                // to the theme handler and the superclass.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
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
                    int currentIndex = (service != null && isPlayingThisPlaylist())
                            ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex)) {
                        getListView().setSelection(currentIndex - listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ThemeHelper.handleThemeItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.notifyPaused(this);
        super.onPause();
        // Save list position
        savePlaybackPosition();
        // Reset flag that signals retained config
        retainingConfig = false;
    }

    /**
     * Fills in the track info dialog or starts retrieving track info before the dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                // Title
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist (heading + separator line + text)
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Album (heading + separator line + text)
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Year (heading + separator line + text)
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Shoutcast (heading + separator line + text)
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                // Description (heading + separator line + text)
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Restore scroll position of the dialog contents
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so that the scroll runs after layout. Scrolling before layout
                            // would have no content height to move within.
                            scrollView.post(new Audio40967ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Start retrieving track info for the pending item
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                // A live item is queried remotely with its URI. An asset is opened through an
                // AssetFileDescriptor, prefixed by the playlist folder when one is set. Other
                // items are read as files. pendingTask keeps the task so onDestroy can cancel it.
                if (audioItem.getSource().isLive()) {
                    // Live stream
                    pendingTrackInfoItem = audioItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    pendingTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoUpdate updater = new TrackInfoUpdate(this, audioItem);
                    if (audioItem.isAsset()) {
                        // Read track info from the asset file
                        AssetInfoTask task = new AssetInfoTask(updater);
                        pendingTask = task;
                        AssetFileDescriptor afd;
                        try {
                            String fileName = audioItem.getUri();
                            // The playlist folder is used only when a playlist is loaded.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            // When the asset cannot be opened, the pending state is cleared and
                            // the fallback is posted to the UI thread instead of being run during
                            // dialog preparation.
                            pendingTask = null;
                            pendingTrackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoFallback(this, audioItem));
                            }
                        }
                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(updater);
                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new MetadataLoadErrorToast(this));
                }
                Analytics.trackEventDetail("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the playlist mode menu item state
        MenuItem playlistMode = menu.findItem(R.id.shuffle_mode);
        if (playlistMode != null) {
            SubMenu submenu = playlistMode.getSubMenu();
            if (submenu != null) {
                PlayOrder playOrder = getPlaylistMode();
                // The checked item follows the stored preference, so it matches whatever the
                // indicator taps last saved.
                MenuItem enable = submenu.findItem(playOrder == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (enable != null) {
                    enable.setChecked(true);
                }
            }
        }
        // Set the repeat mode menu item state
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu submenu = repeatMode.getSubMenu();
            if (submenu != null) {
                int repeatModeId;
                RepeatMode repeat = getRepeatMode();
                switch (repeat) {
                    case OFF:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = submenu.findItem(repeatModeId);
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
        // A restart reloads the playlist only when it is expandable. An EXPANDED status expands
        // again from resources, and SAVED loads a file no older than one day.
        if (playlistExpandable) {
            ActivityTracker.notifyRestarted();
            PlaylistStatus status = Audio40967_PlaylistManager.getStatus(this);
            // Expand or load playlist depending on status
            if (status == PlaylistStatus.EXPANDED) {
                // Playlist was expanded before activity was stopped so expand again
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load saved playlist if it is no more than one day old
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ListView state saved in onSaveInstanceState is applied once and then dropped, so a
        // later resume does not jump back to that position.
        if (listState != null) {
            // Restore scroll position
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.notifyResumed(this);
    }

    /**
     * Records that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause clears this flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves dynamic activity state to instance state bundle
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Each key written here is read back in onCreate, except listState, which is read in
        // onRestoreInstanceState. The names must match on both sides.
        super.onSaveInstanceState(savedInstanceState);
        // Save ListView scroll position
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // Save the item for which track info is being retrieved, if any
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        // Save whether or not the track info dialog is showing
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Save track info scroll position while the dialog is showing
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // Save track metadata, independent of whether or not info dialog is open
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        // Save refresh handling instructions
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Retain status text
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Notify interested receivers
        ActivityTracker.notifyStarted(this);

        // Apply theme to the action bar
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyTheme(actionBar, themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Start and bind Audio Service asynchronously if needed
        if (!serviceConnected && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
        }

        // Register to be notified when AudioService state changes or AudioService
        // reports playback progress while an audio track is playing.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40967AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register to be notified by SetRingtoneService when ringtone has been set
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio40967SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // Register to be notified when playlist is loaded asynchronously
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40967.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio40967PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Refresh the seek bar with current state of AudioService
        refreshSeekBar();

        // Report screen view to analytics
        Analytics.trackScreen(this, "Audio");
    }

    /**
     * Called when the activity is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Save playlist asynchronously, if necessary
        if (playlistExpandable && !Audio40967_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Halt asynchronous cache task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceConnected) {
            // Disconnect from AudioService, but do not stop it
            unbindService(audioConnection);
            serviceConnected = false;
            bindingInProgress = false;
        }
        // Unregister receivers while activity is not visible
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
        // Release view references
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        // Notify interested receivers
        ActivityTracker.notifyStopped(this);
        // Report session end to analytics
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
