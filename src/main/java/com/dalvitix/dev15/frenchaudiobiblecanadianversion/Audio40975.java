/*
 * Shows one fixed playlist of audio tracks in a list screen and controls its playback through a
 * bound AudioService, with optional downloads through AudioCacheService. When
 * Playlist.isExpandable says so, the playlist is loaded from a saved JSON file or expanded by the
 * Audio40975_PlaylistManager service, which answers with broadcasts. Otherwise it is built
 * straight from the Audio40975 resource arrays. onStart binds the playback service and registers
 * receivers for playback, ringtone and playlist-manager broadcasts; onStop undoes both and saves
 * an expandable playlist. Shuffle and repeat choices live in a shared preferences file and are
 * pushed into both the activity's playlist and the service's copy.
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
import android.widget.ListAdapter;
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

public class Audio40975 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static flag that nothing in this class changes; it is only read back through getPlaylistKey.
     */
    private static boolean fallbackEnabled = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar should show the home-up
     * affordance for the list screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Theme resource id, -1 until onCreate resolves it through ThemeHelper; it also selects the
     * title used in fallback share text.
     */
    int themeId = -1;
    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on first use by showToast and then reused, so each new mode message replaces the
     * text of the same toast.
     */
    private Toast toast = null;

    /**
     * The activity's own playlist, null until it is built or loaded. It is compared with the
     * service's playlist through matches, and controls act on the service only when both refer to
     * the same playlist.
     */
    Playlist playlist;
    /**
     * True when the track arrays need expansion. It decides whether the playlist is loaded at
     * start, saved on stop and reloaded on restart, and it survives recreation through the
     * instance state.
     */
    private boolean playlistExpandable;

    /**
     * Bound playback service, null before the connection delivers it and after onDestroy; the
     * methods here test it for null before calling it.
     */
    AudioService audioService;
    private ServiceConnection playbackConnection = new PlaybackServiceConnection4(this);
    /**
     * connected marks a live binding and bindRequested a bind already issued, so onStart and
     * playTrack do not bind twice; onStop clears both after unbinding.
     */
    boolean connected = false;
    private boolean bindRequested = false;
    boolean cacheConnected;

    /**
     * When this is null, the cache actions in the context menu start AudioCacheService with an
     * intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);


    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareItemEnabled = true;
    private boolean shareOptionEnabled = true;

    boolean serviceStarted = false;

    RingtoneTask pendingOperation;
    private Audio40975SetRingtoneReceiver setRingtoneReceiver;

    private Audio40975PlaylistManagerReceiver playlistManagerReceiver;

    private Audio40975AudioServiceReceiver audioServiceReceiver;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and carried
     * through the instance state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * refreshItem exists only after onCreateOptionsMenu; when a refresh starts before that,
     * refreshPending records it so the spinner appears once the item is found.
     */
    private boolean refreshPending;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask2 refreshTask;
    /**
     * Posted on the seek bar one second after updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new ProgressRunnable(this);
    /**
     * Looked up again by updatePlaybackUi and cleared in onStop, so every reader must test it for
     * null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    boolean blinkVisible;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
     * across recreation and the receivers compare it with the no-track string.
     */
    String statusText;

    /**
     * Drives the blinking elapsed time; startPausedBlink starts it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable5(this));

    private View trackInfoView;
    /**
     * Track info dialog state. The bundle keys pair infoLine1 with TrackInfoArtist, infoLine2 with
     * TrackInfoAlbum, infoLine3 with TrackInfoYear, infoDescription with TrackInfoShoutcast and
     * infoExtra with TrackInfoDescription. onPrepareDialog shows them in the artist, album, year,
     * shoutcast and description rows in the same pairing, so the save, restore and display code
     * must stay in step.
     */
    boolean infoDialogShowing;
    String itemTitle;
    String infoLine2;
    String infoLine1;
    String infoLine3;
    /**
     * Item whose metadata is being fetched; while non-null it is saved in the instance state so a
     * recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Scroll offset of the track info view; it is saved only while the dialog is showing and
     * restored with a default of 0.
     */
    int scrollPosition;
    /**
     * When true, the next refreshList call that has both a playlist and a service may start track
     * 0, and then the flag is cleared.
     */
    boolean resumeOnConnect;
    /**
     * ListView state captured in onSaveInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    String infoDescription;
    String infoExtra;

    /**
     * Added to list row positions to get playlist indices, and subtracted again when selecting a
     * row from a playlist index.
     */
    private int listOffset;
    private boolean retainingConfig;

    /**
     * Handler on the thread that creates the activity, used to post the track-info error
     * runnables.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index and a
     * non-live item, and the first check that fails shows its own toast. A request that passes
     * starts SetRingtoneService with the item, the playlist's asset folder and the sound type. The
     * result comes back as a broadcast to the ringtone receiver registered in onStart.
     */
    private void setRingtone(final int index, final int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                // getItem is only called for an index the playlist accepts, so a stale menu
                // position ends in the could-not-get-item toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    // A live stream cannot be set as a sound; the toast names the kind of sound
                    // through getTypeLabel.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();

                    } else if (isWifiOnlyDevice() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAssetFolder());
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);

                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request to Audio40975_PlaylistManager for Audio40975_playlist.json with
     * maxAgeMillis as the MAX_AGE_MILLISECS extra. onCreate passes 24*60*60*1000 = 86,400,000 ms,
     * or 0 while a track info dialog is being restored. Nothing is updated here; the outcome is
     * handled by the PLAYLIST_* broadcast receiver registered in onStart.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.action.LOAD",
                null, this, Audio40975_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40975_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts the current playlist into the list. It creates a PlaylistAdapter on first use and
     * otherwise swaps the playlist into the existing adapter, then restores the scroll position
     * saved by saveListPosition. A null list view makes the whole call a no-op.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            PlaylistAdapter playlistAdapter;

            if (listAdapter == null) {
                playlistAdapter = new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio40975);

                setListAdapter(playlistAdapter);

            } else {
                playlistAdapter = (PlaylistAdapter) listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int index = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);
                // listIndex is the first visible row and listTop its pixel offset, which can be
                // negative when that row was partly scrolled off; both default to 0.
                getListView().setSelectionFromTop(index, top);
            }

            // A pending resumeOnConnect request is served only once the playlist and the service
            // are both present; otherwise it stays set for a later call.
            if (resumeOnConnect && (playlist != null) && (audioService != null)) {
                boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());

                // Track 0 starts when the service is idle, or when it is stopped while holding
                // another playlist; a stopped service already on this playlist stays stopped.
                if (audioService.isIdle() || (audioService.isStopped() && !playingThisPlaylist)) {
                    playTrack(0);
                }

                resumeOnConnect = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on icon, and every other order shows off; a layout without the
     * indicator makes this a no-op.
     */
    void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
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
     * Applies the play order to the activity's playlist, then to the service's playlist. It then
     * updates the indicator, stores the order name under PLAYLIST_MODE for getPlaylistMode and
     * shows the optional message.
     */
    private void setPlaylistMode(PlayOrder mode, String displayText) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Choosing SHUFFLE reshuffles the local playlist every time; choosing SEQUENTIAL only
            // changes the order flag.
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service copy is reshuffled only when there is no local playlist or its
                    // shuffle order differs from the local one, so a service already holding the
                    // same order is not shuffled again.
                    if (!servicePlaylist.hasSameShuffleOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences pref = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the next getPlaylistMode call already sees the
                // new value.
                prefEditor.commit();
            }
        }

        // The options-menu paths pass null and change the mode silently; the indicator clicks pass
        // a message.
        if ((displayText != null) && (displayText.length() > 0)) {
            showToast(displayText);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
     * Unlike the play order, repeat mode goes to the service itself rather than to its playlist,
     * and then to the local playlist. The indicator and the REPEAT_MODE preference read by
     * getRepeatMode follow.
     */
    private void setRepeatMode(RepeatMode mode, String displayText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences pref = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if ((displayText != null) && (displayText.length() > 0)) {
            showToast(displayText);
        }
    }

    /**
     * Empty or null text shows nothing; the single toast is created with empty text and then
     * retargeted on each call.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows pause only when the caller reports playing or preparing and the service holds this
     * activity's playlist; in every other case play is shown. For example, a service playing
     * another screen's playlist makes isPlayingThisPlaylist false, so play stays visible here.
     */
    void updatePlayPauseButtons(boolean isPlayingOrPreparing) {
        boolean playing = isPlayingOrPreparing && isPlayingThisPlaylist();

        // The buttons are looked up lazily because the controls come from an inflated stub and the
        // fields may still be null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with the cache service bound, a non-empty URI and an existing file at the
     * service's cache path; the file check touches storage on every call.
     */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Selects index in the local playlist. When a service is bound, it hands the service this
     * playlist with player type 0 and auto-resume off, then sends the play action carrying
     * TRACK_INDEX. The item is read from the list adapter, so refreshList must already have set
     * one, and a null item sends nothing.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes the next updatePlaybackUi call
                // setTrackTitle with the service's now-playing text.
                trackTitleView = null;

                // Without a live connection the same play intent is used to bind; with one, the
                // controls are refreshed at once.
                if (!connected) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.currentWatermark();

                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // Example: the service index is 4 but the item at 4 is not the service's
                    // current item, so the current item is looked up in newPlaylist; if it is
                    // found at 7, index 7 is used. With no current item the index becomes -1.
                    if ((index == -1) || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index newPlaylist rejects, including -1, leaves its current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied onto the new playlist before it replaces
                // the old one in the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    /**
     * Lazily finds the total-time label; without it the text is dropped.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value; the callers here pass only those three.
     */
    private String getTypeLabel(int type) {
        switch (type) {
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

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is saved and compared even while
     * the title view does not exist.
     */
    final void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist shell with the fixed id, the stored play order and repeat mode and this
     * class as owner, and makes it the manager's current playlist. It then asks the manager to
     * EXPAND it from the four Audio40975 track arrays and save the result to the JSON file. The
     * local variable shadows the field, so the activity's own playlist is not replaced here; the
     * spinner stays until something calls hideRefreshProgress.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio40975_PlaylistManager.class);

        String activityClassName = getClass().getName();

        Playlist playlist = new PlaylistBuilder(this)
                .setId("Audio40975/playlist_351358_214224_40975")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(activityClassName)
                .build();

        if (playlist != null) {
            Audio40975_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio40975_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio40975_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio40975_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio40975_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    "Audio40975_playlist.json");
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();

        } else {
            // When the builder returns null, the list is redrawn from the existing playlist after
            // the toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. Enum.valueOf either
     * returns a constant or throws IllegalArgumentException for an unknown stored name, so the
     * playlist, service and OFF fallbacks apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences pref = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            String value = pref.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(value);
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same lookup as getRepeatMode but for PLAYLIST_MODE, defaulting to SEQUENTIAL; a stored name
     * that is not a PlayOrder constant throws.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;

        SharedPreferences pref = getSharedPreferences(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            String value = pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(value);
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top offset in this activity's private preferences for
     * refreshList. It also stores the playlist's player state and current index when a playlist
     * exists. An empty list has no first child, so the offset saved is 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View anchor = getListView().getChildAt(0);
        int listTop = (anchor == null) ? 0 : anchor.getTop();

        SharedPreferences listPref = getPreferences(MODE_PRIVATE);
        if (listPref != null) {
            SharedPreferences.Editor listPrefEditor = listPref.edit();
            if (listPrefEditor != null) {
                listPrefEditor.putInt("listIndex", listIndex);
                listPrefEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    listPrefEditor.putString("playerState", playlist.getPlayerState().name());
                    listPrefEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                listPrefEditor.commit();
            }
        }
    }

    /**
     * Checks only that the service holds a playlist matching this activity's; the playback state
     * is not examined, so a paused or stopped service on the same playlist also returns true.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    private boolean isWifiOnlyDevice() {
        boolean isWifiOnly = true;

        TelephonyManager theTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (theTelephonyManager != null) {
            int phoneType = theTelephonyManager.getPhoneType();

            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                isWifiOnly = false;
            }
        }

        return isWifiOnly;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. An active service supplies a listening-to line with
     * its now-playing text, plus the item URI when the item allows sharing it. Otherwise the
     * playlist's selected item is described with describeItem, and if both give nothing the screen
     * title from ThemeHelper is used.
     */
    private Intent createShareIntent() {
        String shareBody = "";

        if ((audioService != null) && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();

            // The no-track placeholder is never shared, so an active service showing it yields
            // only the URI, or nothing and then the title fallback.
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareBody = getString(R.string.listening_to, trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (shareBody.length() > 0) {
                        shareBody += " ";
                    }
                    shareBody += item.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                shareBody = describeItem(playlist.getCurrentItem());
            }
        }

        if (shareBody.length() == 0) {
            shareBody = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; when the menu has not been
     * created yet, refreshPending makes onCreateOptionsMenu do it later.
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
     * Clears the pending flag even when the item is missing, so a spinner requested before the
     * menu existed is not shown afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    static String formatTime(int millis) { return TimeFormatter.formatTime(millis); }
    /**
     * isProtected is the static form of isCached for the given activity.
     */
    static boolean isProtected(Audio40975 activity, String uri) { return activity.isCached(uri); }
    static boolean refreshPlayback() { return false; }
    static boolean getPlaylistKey() { return fallbackEnabled; }
    /**
     * Re-reads both stored modes and redraws the shuffle and repeat indicators from them.
     */
    static void syncCacheState(Audio40975 activity) { activity.updateShuffleIndicator(activity.getPlaylistMode()); activity.updateRepeatIndicator(activity.getRepeatMode()); }
    void startPausedBlink() { progressTicker.start(); }
    void playFirstTrack() { playTrack(0); }
    void clearResumeOnConnect() { resumeOnConnect = false; }
    void clearPendingOperation() { pendingOperation = null; }
    void clearTrackInfo() { trackInfoItem = null; }
    void resetScrollPosition() { scrollPosition = 0; }
    void clearTrackInfoTask() { trackInfoTask = null; }

    /**
     * Controls are enabled only for this activity's playlist. A playing service schedules
     * progressUpdater one second later to keep the bar moving.
     */
    final void updatePlaybackUi() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // The seek bar is disabled unless the service holds this playlist, so it cannot move
            // another screen's track.
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                // Times and title are touched only while the service is active; an inactive
                // service just resets the progress.
                if (audioService.isActive()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A position of -1 is shown as 0:00 with the bar at the start; otherwise the
                    // bar and the label use the same value.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    // A duration of -1 shows 0:00 as the total.
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Each call replaces the previous listener, and the buttons follow the service's
                // playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself is placed in the manager's
     * static current-playlist slot before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.action.SAVE",
                null, this, Audio40975_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40975_playlist.json");
        Audio40975_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Formats the item as its title, then the non-empty parts of album, artist and year in
     * parentheses separated by commas, then the URI when the item allows sharing it. The result is
     * wrapped in the listening_to string. For example, title T with artist A and year Y but no
     * album gives T (A, Y). With no title only the URI is used, without the share check, and a
     * null item gives the template with an empty value.
     */
    private String describeItem(AudioItem item) {
        String describedItem = "";

        if (item != null) {
            describedItem = item.getTitle();

            if ((describedItem != null) && (describedItem.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    describedItem += " (";
                    if (hasAlbum) {
                        describedItem += album;

                        if (hasArtist) {
                            describedItem += ", " + artist;
                        }

                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasArtist) {
                        describedItem += artist;

                        if (hasYear) {
                            describedItem += ", " + year;
                        }
                    } else if (hasYear) {
                        describedItem += year;
                    }

                    describedItem += ")";
                }

                if (item.shouldShareUri()) {
                    if (describedItem.length() > 0) {
                        describedItem += " ";
                    }
                    describedItem += item.getUri();
                }
            } else {
                describedItem = item.getUri();
                if ((describedItem == null) || (describedItem.length() == 0)) {
                    describedItem = "";
                }
            }
        }

        return getString(R.string.listening_to, describedItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The tracker is notified before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id; a null target is ignored.
     */
    @Override
    public void onClick(View target) {
        if (target != null) {
            int id = target.getId();

            if (id == R.id.play) {
                // Play hands this activity's playlist to the service and starts at the playlist's
                // current index, or 0 without a playlist; unlike playTrack it leaves auto-resume
                // unchanged.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio40975");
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
                // Previous and next go to the service only when it holds this playlist; otherwise
                // they move the local selection and redraw the list so the highlighted row
                // follows.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so this toggle always leads
                // back to SEQUENTIAL from it.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // Each tap moves OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // naming the new mode.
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
     * Each context item's id is the list row it was created for, and its group id is the action.
     * listOffset turns the row into a playlist index; for example, row 3 with an offset of 0 acts
     * on index 3. Groups 1 to 4 and 6 are those onCreateContextMenu adds. Unknown groups and an id
     * of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed;
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here, so a disabled action does nothing
                    // even when its item was selected.
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareItemEnabled) {
                        // Share uses describeItem for the text and falls back to the screen title;
                        // a missing playlist or item only shows a toast and starts nothing.
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String shareBody = describeItem(selectedItem);

                                if (shareBody.length() == 0) {
                                    shareBody = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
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

                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getType().isLiveStream();
                            // Track info stores the item and opens the progress dialog, whose
                            // preparation in onPrepareDialog starts the metadata fetch.
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        // Downloads apply only to cacheable, non-live items. A bound cache service
                        // is called directly; otherwise a DOWNLOAD intent starts the service, with
                        // AUTOPLAY true here and false in the next group.
                        if ((item1 != null) && item1.isCacheable() && !item1.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audio40975");
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if ((item1 != null) && item1.isCacheable() && !item1.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item1.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both play the row's track.
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio40975");
                    break;

                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio40975");
                    break;

                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        // Pause and stop act only on the service's current track of this playlist,
                        // and other rows are ignored. Player type 0 and auto-resume off are set
                        // before the action is sent.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean changed = false;

                        // Rewinding the playing track seeks the service to 0 and stores position 0
                        // under the track key. For any other row only the stored position is
                        // reset, which needs the cache service. The list is redrawn only when
                        // something changed.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.savePosition(playlist.getTrackKey(position), 0);
                            }

                            changed = true;

                        } else  {
                            if (audioCacheService != null) {
                                audioCacheService.savePosition(playlist.getTrackKey(position), 0);

                                changed = true;
                            }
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
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            // Deletion uses the bound cache service when present, otherwise a
                            // DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.delete(item1.getUri());
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item1.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            // Every handled group counts as processed, even when its checks led to no action.
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    /**
     * Inflates the list with the music-controls stub, wires the buttons and indicator boxes to
     * onClick, applies the theme, restores dialog and title state from the bundle, then decides
     * how to obtain the playlist. If the manager is not already loading, an expandable playlist is
     * loaded from its saved file, and a fixed one is built from the resource arrays and shown at
     * once. If a load is running, only a fresh start recomputes the expandable flags, and the
     * spinner is shown while expanding.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(-1);
            View contentView = musicControlsStub.inflate();

            // If the stub inflates nothing, the controls area is hidden.
            if (contentView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) contentView.findViewById(R.id.track_title);

                if (trackTitleView != null) {
                    try {
                        // ColorParser may reject the value with IllegalArgumentException, in which
                        // case the title keeps its layout colour.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Yep, color is bad
                    }
                }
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

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

        // The theme is resolved once; an id already set is kept.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, homeUpChecker.shouldShowHomeUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // The list is the only view registered for context menus, which onCreateContextMenu relies
        // on when it casts the menu info.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio40975_background_image);
        }

        boolean showDialog = false;

        // If we saved state from the last run, get it here.
        if (icicle != null) {
            // A saved trackInfoItem means a metadata fetch was under way, so showDialog is set and
            // the later load uses a maximum age of 0.
            infoDialogShowing = icicle.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                showDialog = true;
            }

            itemTitle = icicle.getString("TrackInfoTitle");
            infoLine2 = icicle.getString("TrackInfoAlbum");
            infoLine1 = icicle.getString("TrackInfoArtist");
            infoLine3 = icicle.getString("TrackInfoYear");
            infoDescription = icicle.getString("TrackInfoShoutcast");
            infoExtra = icicle.getString("TrackInfoDescription");
            scrollPosition = icicle.getInt("TrackInfoScrollY", 0);

            // The restored title goes through setTrackTitle so both the field and any existing
            // view are set.
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // Auto-start of track 0 is never carried over from a previous instance.
        resumeOnConnect = false;

        if (!Audio40975_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio40975_track_types,
                    R.array.Audio40975_track_files);

            if (playlistExpandable) {
                // Load the saved playlist; if it cannot be loaded, the receiver expands it.
                needRefreshAction = true;
                // 24*60*60*1000 = 86,400,000 ms, one day; 0 is passed whenever a track info dialog
                // is showing or being fetched.
                loadPlaylist((!infoDialogShowing && !showDialog) ? 24 * 60 * 60 * 1000 : 0);

            } else {
                // A non-expandable playlist is built synchronously from the four arrays with the
                // stored modes, so the list can be filled right away.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio40975/playlist_351358_214224_40975")
                        .setTracks(
                                this,
                                R.array.Audio40975_track_files,
                                R.array.Audio40975_track_titles,
                                R.array.Audio40975_track_descriptions,
                                R.array.Audio40975_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                refreshList(listView);
            }
        } else {
            // After recreation the flags come from the bundle; only a fresh start recomputes them
            // while the manager is still loading.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40975_track_types, R.array.Audio40975_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio40975_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        Initializer.init(this);

        // The rotation is read once; it stays -1 if no display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row only when the row maps to a valid playlist index.
     * Items use the raw row position as their id, and onContextItemSelected adds listOffset again.
     * The track info entry appears only for a non-null item. The ringtone entry also requires
     * isWifiOnlyDevice to return true, while the others depend only on their enable flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = adapterMenuInfo.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                if (isWifiOnlyDevice()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareItemEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track info dialog, whose inflated view is kept in
     * trackInfoView for onPrepareDialog to fill. Dialog 3 is an indeterminate progress dialog
     * shown while metadata loads, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkDismissListener(this))
                        .setOnCancelListener(new CancelDismissListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new MetadataCancelListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the track at that moment.
     * The refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
     * is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.a("share_history.xml");

                Intent shareIntent = createShareIntent();
                shareProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running metadata task with interruption, drops the service and item references and
     * clears both drawables of the background image.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);

        super.onDestroy();

        AudioService activeAudioService = audioService;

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

    /**
     * A tap plays the tapped row's track; the row plus listOffset gives the playlist index, and a
     * negative result is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio40975");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items set processed; anything left unprocessed is offered to ThemeHelper and then to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                processed = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before expanding so refreshList can return to it
                // once the new playlist arrives.
                saveListPosition();
                expandPlaylist();

                Analytics.trackEvent("Audio", "Refresh", "Audio40975");
                Analytics.logEvent("Audio", "Refresh", null);
                processed = true;
                break;
            }

            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                processed = true;
                break;
            }

            // The shuffle items leave processed false, so after the mode changes the item is still
            // passed on to ThemeHelper and the superclass.
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            }

            // Repeat items act only when a playlist exists; otherwise they fall through to the
            // other handlers.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService activeAudioService = audioService;
                    // The service's current index is used when it holds this playlist, otherwise
                    // the local one; for example, index 12 with an offset of 0 selects row 12. An
                    // invalid index shows the no-current-track toast instead.
                    int currentIndex = (activeAudioService != null && isPlayingThisPlaylist())
                            ? activeAudioService.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex)) {
                        getListView().setSelection(currentIndex - listOffset);
                        processed = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
        }

        if (!processed) {
            processed = ThemeHelper.handleMenuItem(this, item);

            if (!processed) {
                processed = super.onOptionsItemSelected(item);
            }
        }

        return processed;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);

        super.onPause();

        // The list position is saved on every pause so refreshList can return to it.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * For dialog 2, each optional row shows its heading, divider and text only when its value is
     * non-empty and is hidden otherwise; the title row falls back to a no-title string. For dialog
     * 3, the metadata fetch for trackInfoItem starts. It uses a remote task for live streams, an
     * asset task for items in the app's assets and a file task otherwise.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (infoDialogShowing) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if ((itemTitle != null) && (itemTitle.length() > 0)) {
                            titleText.setText(itemTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if ((infoLine1 != null) && (infoLine1.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(infoLine1);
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
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if ((infoLine2 != null) && (infoLine2.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null) {
                            albumText.setText(infoLine2);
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
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if ((infoLine3 != null) && (infoLine3.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null) {
                            yearText.setText(infoLine3);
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
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((infoDescription != null) && (infoDescription.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastText != null) {
                            shoutcastText.setText(infoDescription);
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
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if ((infoExtra != null) && (infoExtra.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(infoExtra);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The saved scroll offset is applied in a posted runnable, so it runs
                            // after this preparation has finished.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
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
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // Each task is stored in trackInfoTask so onDestroy can cancel it.
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    RemoteInfoTask task = new RemoteInfoTask(new TrackInfoCallbackTwo(this, audioItem));
                    trackInfoTask = task;
                    task.execute(audioItem.getUri());

                } else {
                    trackInfoItem = audioItem;
                    TrackInfoDialogCallback trackInfoMetadataListener = new TrackInfoDialogCallback(
                            this,
                            audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(trackInfoMetadataListener);
                        trackInfoTask = task;

                        try {
                            String fromUri = audioItem.getUri();
                            String assetFolder = (playlist != null) ? playlist.getAssetFolder() : null;

                            // A non-empty asset folder is prefixed; for example, folder audio and
                            // file t1.mp3 open audio/t1.mp3, and with no folder the URI is opened
                            // as is.
                            if ((assetFolder != null) && !"".equals(assetFolder)) {
                                fromUri = assetFolder + "/" + fromUri;
                            }

                            AssetFileDescriptor fileDescriptor = getAssets().openFd(fromUri);
                            task.execute(fileDescriptor);

                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and item are cleared and the
                            // error is reported through a posted runnable rather than from inside
                            // dialog preparation.
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable2(this, audioItem));
                            }
                        }

                    } else {
                        FileTrackInfoTask task = new FileTrackInfoTask(trackInfoMetadataListener);
                        trackInfoTask = task;
                        task.execute(audioItem.getUri());
                    }
                }

            } else {
                // With no item, the failure is reported through the handler and logged to
                // analytics.
                if (handler != null) {
                    handler.post(new UnableToGetInfoRunnable(this));
                }

                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }

        } else if (id == 0) {
            // The about dialog refreshes its analytics notice each time it is shown.
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Each time the menu is shown, checks the submenu entries that match the stored play order and
     * repeat mode; an unknown repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
            if (shuffleModeMenu != null) {
                boolean isShuffle = (getPlaylistMode() != PlayOrder.SEQUENTIAL);

                MenuItem modeItem = shuffleModeMenu.findItem(
                        isShuffle ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);

                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;

                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem modeItem = repeatModeMenu.findItem(id);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed. A manager status of EXPANDED expands again, SAVED
     * reloads the file with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityTracker.onRestart();

            switch (Audio40975_PlaylistManager.readStatus(this)) {
                case EXPANDED:
                    expandPlaylist();
                    break;

                case SAVED:
                    loadPlaylist(24 * 60 * 60 * 1000);
                    break;
            }
        }
    }

    /**
     * Only the list state is taken here; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state is applied once and cleared, so a later resume keeps the current scrolling.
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
     * Marks that the instance is being handed over for a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, a pending metadata item, the track info texts and scroll offset, the
     * refresh flags and the status text for onCreate to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem audioItem = trackInfoItem;
        if (audioItem != null) {
            outState.putParcelable("GettingTrackInfo", audioItem);
        }

        outState.putBoolean("ShowingTrackInfo", infoDialogShowing);

        // The scroll offset is written only while the dialog is showing; otherwise onCreate reads
        // the default 0.
        if (infoDialogShowing) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    scrollPosition = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", scrollPosition);
                }
            }
        }

        outState.putString("TrackInfoTitle", itemTitle);
        outState.putString("TrackInfoAlbum", infoLine2);
        outState.putString("TrackInfoArtist", infoLine1);
        outState.putString("TrackInfoYear", infoLine3);
        outState.putString("TrackInfoShoutcast", infoDescription);
        outState.putString("TrackInfoDescription", infoExtra);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START intent and player type 0, then registers each receiver
     * only when its field is null, so a second onStart without onStop does not register twice.
     * updatePlaybackUi then refreshes the controls from whatever service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // A bind already issued but not yet connected is not repeated.
        if (!connected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio40975AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio40975SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40975.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio40975PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();

        Analytics.startSession(this, "Audio");
    }

    /**
     * Undoes onStart. It unbinds if connected and resets both binding flags so the next onStart
     * binds again, then unregisters the three receivers. It also clears the cached views that
     * updatePlaybackUi and setTrackTitle look up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable) {
            if (!Audio40975_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        if (connected) {
            unbindService(playbackConnection);
            connected = false;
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

        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshPending.
        hideRefreshProgress();

        ActivityTracker.onStop(this);
        Analytics.stopSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService activeAudioService = audioService;
    }
}
