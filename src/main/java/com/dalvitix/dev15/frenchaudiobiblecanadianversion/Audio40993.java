/*
 * Shows one audio playlist as a list and lets the user play, pause, skip, shuffle and repeat it
 * through a bound AudioService, with per-row context actions such as setting a sound, sharing,
 * track info and cache download, delete or reset. The playlist is either built straight from
 * resource arrays in onCreate or, when expandable, loaded and expanded by
 * Audio40993_PlaylistManager, which reports back through broadcasts to a receiver registered here.
 * onStart binds the service and registers three receivers, and onStop saves an expandable
 * playlist, unbinds, unregisters and drops cached views so the next start looks them up again.
 * Shuffle and repeat choices are stored in one shared preferences file and copied onto both the
 * local playlist and the service's playlist. Track info is fetched in the background while dialog
 * 3 shows progress, and dialog 2 renders the collected track fields.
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

public class Audio40993 extends SherlockListActivity implements View.OnClickListener {

    static boolean sDefaultEnabled = true;

    /**
     * The list this screen shows and controls. onCreate builds it directly only when the playlist
     * is not expandable; otherwise it stays null here until it is assigned from outside these
     * methods, so most uses check it for null first.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart; the service calls in this class pass the
     * literal 0 as the player type rather than this field.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    boolean isInApp = false;

    /**
     * Bound service reference; null before the connection callback fills it and again after
     * onDestroy, which is why nearly every control path checks it before building an intent from
     * its action getters.
     */
    AudioService audioService;
    /**
     * serviceConnected and serviceBinding together stop a second bindService while one is in
     * flight: onStart binds only when both are false, playTrackAt binds only when not connected,
     * and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * All three start false and gate both the context menu entries added in onCreateContextMenu
     * and the matching handler cases 1 to 3 in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * shareEnabled gates the per-row share entry and its handler; shareMenuEnabled decides whether
     * onCreateOptionsMenu keeps the action bar share item or removes it.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private ImageView backgroundImageView;

    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up from ThemeHelper only in
     * that case, and the value is then used for action bar styling and the fallback share title.
     */
    int themeIndex = -1;
    private static HomeUpChecker sActionBarHelper = new HomeUpChecker();

    /**
     * May be null; cache actions in onContextItemSelected then fall back to sending intents to
     * AudioCacheService instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection15(this);

    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean playerReady;
    /**
     * When true, the next updateListView checks the service and may start playback at index 0,
     * then clears the flag so this happens once; onCreate resets it to false.
     */
    boolean listNeedsSync;

    // offset added to list positions to get playlist indices
    private int listOffset;

    /**
     * The item whose info is being fetched. It is written to the instance state under
     * "GettingTrackInfo", and finding it on restore makes onCreate ask for a playlist load with a
     * zero age limit.
     */
    AudioItem pendingTrackInfoItem;

    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner made before the options menu exists;
     * onCreateOptionsMenu applies it once the refresh item is found, and the flag survives
     * recreation through the instance state.
     */
    private boolean refreshSpinnerPending;

    /**
     * Cancelled with interruption in onStop so background work does not outlive the visible
     * screen.
     */
    private CacheSyncTask5 pendingTask;
    private Audio40993PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Whether the playlist comes from the playlist manager rather than fixed resource arrays; it
     * decides the load path in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Carries the ListView's saved scroll state from onRestoreInstanceState to onResume, where it
     * is applied once and cleared.
     */
    private Parcelable listState;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause, which resets it.
     */
    private boolean retainingInstance;

    RingtoneTask pendingItemTask;
    TrackInfoTask trackInfoTask;

    /**
     * True while the track info dialog is open; together with the trackXxx fields below it is
     * saved and restored so the dialog can be rebuilt with the same text after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Vertical scroll of the track info description, captured in onSaveInstanceState and reapplied
     * by the runnable posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackAlbum;
    String trackArtist;
    String trackTitle;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    /**
     * Created on the thread that builds the activity; onPrepareDialog posts its error runnables
     * here so they run after the dialog preparation has returned.
     */
    private final Handler handler = new Handler();

    private Audio40993SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only when the playlist
     * is expandable and is kept across recreation.
     */
    private boolean needRefreshAction;

    SeekBar seekBar;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Captured from the default display in onCreate; -1 means no display was available.
     */
    private int displayRotation = -1;

    /**
     * The last text passed to setTrackTitleText, kept even when the view is missing so
     * onSaveInstanceState can restore the title after recreation.
     */
    String statusText;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnection3(this);

    private Audio40993AudioServiceReceiver audioServiceReceiver;

    /**
     * Drives the blinking of the current time label through startBlinking and stopBlinking, used
     * by blinkCurrentTime and showCurrentTime.
     */
    ProgressTicker progressTimer = new ProgressTicker(new ProgressTickListener(this));

    /**
     * Posted by refreshSeekBar one second later whenever the service is playing, to update the
     * seek bar again.
     */
    Runnable seekBarUpdater = new SeekUpdateRunnable2(this);

    /**
     * Builds the share sentence for one item by filling the listening_to string. A titled item
     * gets its non-empty details in parentheses, for example title "Psalm 23", artist "Reader", no
     * album and year "2001" give "Psalm 23 (Reader, 2001)". An untitled item falls back to its
     * URI, and a null item or one with neither title nor URI gives an empty inner text that is
     * still wrapped in the format.
     */
    private String describeTrack(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, and commas appear
                // only between details that are present, so a year alone gives "Title (2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    text = details + ")";
                }
                // The URI is appended only on the titled path, separated by one space; on the
                // untitled path the URI already is the whole text.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Creates the adapter the first time and later only swaps the playlist into the existing one,
     * then restores the scroll position saved by savePlaybackPosition. The adapter has to be set
     * before the sync step, because playTrackAt reads the item through getListAdapter.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40993));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The per-activity preferences hold "listIndex" and "listTop"; with nothing saved both
            // default to 0, which scrolls to the first row with no offset.
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (listNeedsSync && playlist != null && audioService != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                // Playback is started at the first track when the service has nothing going on, or
                // when it is active on a different playlist; if it is already on this playlist,
                // the current track is left alone.
                if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
                listNeedsSync = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the "on" image; SEQUENTIAL and any other value show "off". The indicator
     * is looked up each time and nothing happens when the layout lacks it.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            }
        }
    }

    /**
     * Applies a play order to both the local playlist and the service's playlist, updates the
     * indicator, stores the choice and optionally shows a toast. The local playlist is reshuffled
     * on every switch to SHUFFLE, while the service's playlist is reshuffled only when the local
     * one is null or hasSameShuffleOrder says their orders differ.
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {

        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.setPlayOrder(mode);
                if (mode == PlayOrder.SHUFFLE) {
                    if (playlist == null || !servicePlaylist.hasSameShuffleOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                }
            }
        }

        updateShuffleIndicator(mode);

        // Same file name and key that getPlaylistMode reads, so the chosen mode survives restarts;
        // commit writes it before the method continues.
        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEdit = pref.edit();
            if (prefEdit != null) {
                prefEdit.putString("PLAYLIST_MODE", mode.name());
                prefEdit.commit();
            }
        }

        // The options menu passes null here, so only the tap on the shuffle indicator produces a
        // toast.
        if (msg != null && msg.length() > 0) {
            showMessage(msg);
        }
    }

    /**
     * OFF and any unmatched value show the "off" image; ONE_TRACK and ALL_TRACKS each have their
     * own image.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (mode) {
            case OFF:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, whichever exist, then updates
     * the indicator and stores the mode name under "REPEAT_MODE", the key getRepeatMode reads.
     * Unlike the play order, no reordering is involved.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences pref = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor prefEdit = pref.edit();
            if (prefEdit != null) {
                prefEdit.putString("REPEAT_MODE", mode.name());
                prefEdit.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showMessage(msg);
        }
    }

    /**
     * Reuses one Toast instance and only swaps its text, so repeated indicator taps update a
     * single toast instead of making a new one each time; null or empty messages are ignored.
     */
    private void showMessage(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible. Pause shows only when the flag says playing and
     * the service is working on this screen's playlist, so playback of another playlist still
     * shows Play here. Buttons are looked up lazily and kept.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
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
     * True only when the cache service is bound, the URI is non-empty and a file already exists at
     * the path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachePath(uri)).exists();
    }

    /**
     * Starts the track at a playlist index. Callers have already added listOffset, and the adapter
     * must already be set, since the item is read from it at the same index. The play intent is
     * started as a service before binding, and the title view is dropped so the following
     * refreshSeekBar rewrites the title from the service's now-playing text.
     */
    void playTrackAt(int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
        // A null item or a missing service skips everything after selecting the index, so the
        // local current index can change without any playback starting.
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);
            Intent checkIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            checkIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", listIndex);
            startService(checkIntent);
            trackTitleView = null;
            // While still unbound this binds instead, and the connection callback takes over the
            // UI refresh; when already connected, the seek bar is refreshed right away.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(checkIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected if it is in the new list.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Both arguments are needed; with either one null the service is left untouched.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.clearCache();
                // If the service's list has the same content as this screen's playlist, the index
                // search is skipped and only the player state is copied.
                if (!servicePlaylist.isSameContent(playlist)) {
                    // A different content that is also a different playlist ends the call early,
                    // so the service keeps playing its own list.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while the item at that index is still
                    // the service's current item. Otherwise the current item is searched in the
                    // new list, first as an item and then by URI; for example a track that moved
                    // from index 5 to 7 yields 7.
                    if (index == -1 || !AudioItem.same(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem song = audioService.getCurrentItem();
                        if (song != null) {
                            index = newPlaylist.indexOf(song);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(song.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves its own current index
                    // unchanged instead of selecting a wrong row.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setState(audioService.getState());
            }
            // Reached also when the service had no playlist, in which case the new one is handed
            // over without any index or state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    /**
     * Looks up the total time label once and reuses it; nothing happens when the layout lacks it.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels for the setAsSound toasts; any other
     * value throws IllegalArgumentException. Within this class it is called only with the three
     * types that context cases 1 to 3 pass.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);

        }
        return name;
    }

    /**
     * Lazily finds and caches the current time label; it stays set until it is replaced, while
     * onStop drops only the title view and seek bar.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored before the view lookup so the text is kept even when the title view is
     * absent.
     */
    final void setTrackTitleText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist in the background. The descriptor is built
     * with the current shuffle and repeat modes but no tracks; the track arrays go in the intent
     * as resource ids, with the output file name and a request to save after expanding. The result
     * comes back later through the PLAYLIST_EXPANDED broadcast to playlistManagerReceiver.
     */
    final void startPlaylistExpand() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio40993_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        // Uses the same id string as the direct build in onCreate, so both paths describe the same
        // playlist.
        Playlist newPlaylist = expander.setId("Audio40993/playlist_351358_214224_40993").setSource(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
            // The descriptor is handed over through a static setter before the intent is sent.
            Audio40993_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio40993_track_files);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio40993_track_titles);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio40993_track_descriptions);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio40993_track_types);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    "Audio40993_playlist.json");
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until hideRefreshSpinner is called, which in this class happens in
            // onStop.
            showRefreshSpinner();
        } else {
            // When no descriptor can be built, the user is told and the list is redrawn with
            // whatever playlist is already present.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Reads the stored repeat mode, defaulting to the OFF name when none is saved. valueOf throws
     * IllegalArgumentException for a stored name that matches no constant. The fallbacks to the
     * playlist, then the service, then OFF apply only when the preferences lookup gives null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String repeatName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            result = RepeatMode.valueOf(repeatName);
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
     * Same scheme as getRepeatMode for the play order, under the "PLAYLIST_MODE" key with
     * SEQUENTIAL as the default name and the same fallback order.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String repeatName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            result = PlayOrder.valueOf(repeatName);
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
     * Stores the first visible row and the pixel top of its view so updateListView can return to
     * the exact scroll spot; for example row 12 scrolled 30 pixels past the top saves 12 and -30.
     * The player state and current index are saved too when a playlist exists. Called from onPause
     * and before a refresh.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstItem = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = (firstItem == null) ? 0 : firstItem.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }

    }

    /**
     * True whenever the service's playlist is the same as this screen's, whether it is playing,
     * paused or stopped; it says nothing about the playing state itself.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Needs both the timer and the label; it ends blinking and forces the label visible so it is
     * not left hidden mid-blink.
     */
    void showCurrentTime() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when no TelephonyManager is available or the device reports a phone type other
     * than NONE, and false only on devices without a phone radio. It decides whether the ringtone
     * entry is offered and whether setAsSound accepts a ringtone.
     */
    private boolean isTelephonyIdle() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Picks the share text in order: the service's now-playing text when it has a track, unless
     * that text is empty or equals the no_track string, plus the URI when the item allows it;
     * otherwise the local playlist's current item through describeTrack; and finally the themed
     * page title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.hasTrack()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, audioTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                title = describeTrack(playlist.getCurrentItem());
            }
        }
        if (title.length() == 0) {
            String pageTitle = ThemeHelper.getTitle(this, themeIndex);
            title = getString(R.string.listening_to, pageTitle);
        }
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, title);
        return result;
    }

    /**
     * The options menu may not exist yet, because it is created after onCreate, so the request is
     * remembered and applied by onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinnerPending = false;
        } else {
            refreshSpinnerPending = true;
        }
    }

    /**
     * Puts the bar and the current time back to zero; the bar is looked up only if none is cached.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears the spinner and any pending request, so a later menu rebuild does not bring it back.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinnerPending = false;
    }

    /**
     * Syncs the seek bar with the service. It is enabled only while the service works on this
     * playlist, with the duration as maximum and the position as progress, both in whatever units
     * the service reports. A position or duration of -1 shows "0:00"; otherwise, for example
     * position 95000 of 300000 puts the thumb just under a third of the way. The listener is
     * attached again and the buttons are updated on each call.
     */
    final void refreshSeekBar() {
        // Always looked up again rather than reused, because onStop drops the cached reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the title view was dropped, which
                    // playTrackAt and onStop do, so status text set by other code is not
                    // overwritten on every refresh.
                    if (trackTitleView == null) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTimeText(TimeFormatter.format(total));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Only a playing service schedules the next update, so a paused or stopped
                        // track leaves the bar still.
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter and asks it to save to
     * the same file name used for load and expand; onStop calls it for expandable playlists.
     */
    final void savePlaylistToFile() {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.action.SAVE", null,
                this, Audio40993_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40993_playlist.json");
        Audio40993_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void blinkCurrentTime() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, since the default back handling can finish the
        // activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player controls and indicators. Play and pause go through intents started on the
     * bound service with its action strings, so they do nothing while the service reference is
     * null. Previous and next either drive the service or only move the local playlist, depending
     * on whether the service is on this playlist. The shuffle box toggles between two modes and
     * the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this screen's playlist to the service, so pressing it while
                    // another list was playing switches the service to this one.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent checkIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or index 0 when there is no playlist.
                    checkIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    checkIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(checkIntent);
                    Analytics.trackEvent("Audio", "Play", "Audio40993");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent checkIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(checkIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent checkIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(checkIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    // if playing (or paused) this playlist use audioService
                    Intent checkIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(checkIntent);
                } else {
                    // else update local playlist
                    if (playlist != null) {
                        playlist.previous();
                        // The adapter is notified so the rows reflect the moved current index,
                        // since no playback starts on this path.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent checkIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(checkIntent);
                } else {
                    // if not playing this playlist, update local playlist
                    if (playlist != null) {
                        // Mirrors the local previous step above; next takes a reason, and a button
                        // press is passed as a manual advance.
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as on, so the tap switches it back to
                // SEQUENTIAL.
                if (mode == PlayOrder.SEQUENTIAL) {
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
     * Dispatches a context action. The menu item id carries the raw row position, because
     * onCreateContextMenu adds items with info.position, and listOffset turns it into a playlist
     * index; the group id picks the action. An id of -1 and unknown groups go to super. Most cases
     * report the item handled even when their guard stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            listIndex += listOffset;
            AudioItem audioItem;
            switch (item.getGroupId()) {
            // Cases 1 to 3 set the item as ringtone, notification or alarm sound, each only while
            // its enable flag is true; the checks and the service call are in setAsSound.
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                }
                result = true;
                break;

            case 2:
                if (notificationEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                result = true;
                break;

            case 3:
                if (alarmEnabled) {
                    setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                }
                result = true;
                break;

            // Shares one specific row rather than the now-playing track, falling back to the
            // themed page title when the text is empty; a missing playlist or item gives an error
            // toast instead.
            case 4:
                if (shareEnabled) {
                    // if playlist, take that index from the playlist
                    Intent result2 = null;
                    if (playlist != null) {
                        AudioItem itemAtIndex = playlist.getItem(listIndex);
                        if (itemAtIndex != null) {
                            String title = describeTrack(itemAtIndex);
                            if (title.length() == 0) {
                                String pageTitle = ThemeHelper.getTitle(this, themeIndex);
                                title = getString(R.string.listening_to, pageTitle);
                            }
                            result2 = new Intent(Intent.ACTION_SEND);
                            result2.setType("text/plain");
                            result2.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (result2 != null) {
                        startActivity(result2);
                    }
                }
                result = true;
                break;

            // Track info: the item is kept in pendingTrackInfoItem and dialog 3 is shown, whose
            // onPrepareDialog starts the background fetch for it.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                result = true;
                break;

            // Case 11 downloads a cacheable, non-live item, directly when the cache service is
            // bound and otherwise by a DOWNLOAD intent whose AUTOPLAY extra is true; case 12 does
            // the same with AUTOPLAY false and logs no play event.
            case 11:
                if (playlist != null) {
                    audioItem = playlist.getItem(listIndex);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio40993");
                        }
                    }
                }
                result = true;
                break;

            case 12:
                if (playlist != null) {
                    audioItem = playlist.getItem(listIndex);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                result = true;
                break;

            // Cancelling a download needs the bound cache service; unlike download and delete
            // there is no intent fallback.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                result = true;
                break;

            // Cases 14 and 15 both start playback at the selected index.
            case 14:
                playTrackAt(listIndex);
                Analytics.trackEvent("Audio", "Play", "Audio40993");
                result = true;
                break;

            case 15:
                playTrackAt(listIndex);
                Analytics.trackEvent("Audio", "Play", "Audio40993");
                result = true;
                break;

            // Pause and stop act only when the long-pressed row is the service's current track on
            // this same playlist, so a long-press on another row cannot stop what is playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean shouldPlay = samePlaylist && playlist.isCurrentIndex(listIndex);
                    if (shouldPlay) {
                        audioService.setPlayerType(0);
                        audioService.setAutoResume(false);
                        Intent checkIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(checkIntent);
                    }
                }
                result = true;
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean shouldPlay = samePlaylist && playlist.isCurrentIndex(listIndex);
                    if (shouldPlay) {
                        audioService.setPlayerType(0);
                        audioService.setAutoResume(false);
                        Intent checkIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(checkIntent);
                    }
                }
                result = true;
                break;

            // Resets the saved progress to 0. For the service's current track it also seeks to 0
            // and clears the resume position; for any other row only the cache's stored progress
            // is reset, which needs the cache service. The list redraws only when something
            // changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean shouldChange = samePlaylist && playlist.isCurrentIndex(listIndex);
                    boolean didChange = false;
                    if (shouldChange) {
                        audioService.seekTo(0);
                        audioService.setAutoResume(false);
                        audioService.setResumePosition(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
                        }
                        didChange = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(listIndex), 0);
                            didChange = true;
                        }
                    }
                    if (didChange) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;

            // Deletes the cached copy, directly when the cache service is bound and otherwise by a
            // DELETE intent carrying the URI.
            case 19:
                if (playlist != null) {
                    audioItem = playlist.getItem(listIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                result = true;
                break;

            default:
                return super.onContextItemSelected(item);

            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the screen. It inflates the control bar and wires its buttons to onClick, applies the
     * theme and background, and restores track-info and menu state from a saved bundle. It then
     * decides how to get the playlist: wait for a load or expand already running in the manager,
     * request a load for an expandable playlist, or build the fixed playlist from resource arrays
     * and show it at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own id instead of giving it a new one.
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView customTrackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (customTrackTitle != null) {
                    // A colour string the parser rejects leaves the layout's default text colour.
                    try {
                        int titleColor = ColorParser.parse("#bebebe");
                        customTrackTitle.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // ignore this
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
        View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImageView = (ImageView) findViewById(R.id.background_image);

        if (backgroundImageView != null) {
            ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.audio40993_background_image);
        }

        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            // The keys read here match the ones written in onSaveInstanceState; a missing boolean
            // reads as false and a missing string as null.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }
            refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        listNeedsSync = false;
        boolean startLoading = false;
        // While the manager is already loading or expanding, no second request is sent.
        // Expandability is computed again only on a fresh start, because a restored bundle already
        // carries it, and the spinner is shown only for an expansion.
        if (Audio40993_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40993_track_types, R.array.Audio40993_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio40993_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        } else {
            // With the manager idle, an expandable playlist is requested from the saved file,
            // while a fixed one is built at once from the four track arrays and shown.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio40993_track_types, R.array.Audio40993_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                startLoading = true;
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setId("Audio40993/playlist_351358_214224_40993")
                        .setTracks(this, R.array.Audio40993_track_files, R.array.Audio40993_track_titles,
                                R.array.Audio40993_track_descriptions, R.array.Audio40993_track_types)
                        .setSource(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();
                updateListView(listView);
            }
        }
        if (startLoading) {
            long maxAge = 86400000L; // 1 day in milliseconds
            // When the track info dialog is open or being restored, the age limit becomes 0, the
            // smallest possible, instead of one day.
            if (showingTrackInfo || restoringTrackInfo) {
                maxAge = 0L;
            }
            requestPlaylistLoad(maxAge);
        }

        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppInitializer.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for rows that map to a valid playlist index. Each entry uses
     * the raw row position as its item id and the action code as its group, which is what
     * onContextItemSelected reads back. The track info entry and the item title appear only when
     * the item exists, and the ringtone entry also requires isTelephonyIdle to be true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;
        listIndex += listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                boolean telephonyIdle = isTelephonyIdle();
                if (telephonyIdle) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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
     * Dialog 0 is the about box, 2 the track info view, and 3 an indeterminate progress dialog
     * whose cancel listener handles an aborted fetch. The track info layout is kept in
     * trackInfoView because onPrepareDialog fills it on each showing. Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        boolean handled = false;
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            handled = true;
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new AudioDialogOkListener2(this))
                    .setOnCancelListener(new AudioDialogCancelListener2(this)).create();
            handled = true;
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new AudioTaskCancelListener2(this));
            handled = true;
            break;

        }
        if (!handled) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share provider gets its history file and an intent built now,
     * so its text reflects the state at menu creation. Theme items are added, and the refresh item
     * is kept only when needRefreshAction is true, applying a spinner request that arrived before
     * the menu existed; otherwise it is removed and the reference cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = true;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.a("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareActionProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.addMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinnerPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        // Cancels any running track info task with interruption and drops the service and item
        // references, then detaches the background drawables so the image view no longer holds
        // them.
        AudioService tempService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    /**
     * Turns the tapped row into a playlist index and starts it; negative indices are skipped, and
     * super is always called.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listIndex = position + listOffset;
        if (listIndex >= 0) {
            playTrackAt(listIndex);
            Analytics.trackEvent("Audio", "Play", "Audio40993");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu. Refresh saves the scroll position first so the rebuilt list can
     * return to it. The shuffle cases leave result false, so after changing the mode they also
     * pass through ThemeHelper and super. Repeat changes need a playlist. Go-to-current selects
     * the service's index when it is on this playlist, otherwise the local one, and shows a toast
     * when the index is invalid.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent checkIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(checkIntent);
            }
            result = true;
            break;

        case R.id.refresh:
            savePlaybackPosition();
            startPlaylistExpand();
            Analytics.trackEvent("Audio", "Refresh", "Audio40993");
            Analytics.logEvent("Audio", "Refresh", null);
            result = true;
            break;

        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            result = true;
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
            if (playlist != null) {
                AudioService service = audioService;
                int currentIndex = (service != null && isPlayingThisPlaylist())
                        ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                if (playlist.isValidIndex(currentIndex)) {
                    // The playlist index is turned back into a row position by subtracting
                    // listOffset, the reverse of the click paths.
                    getListView().setSelection(currentIndex - listOffset);
                    result = true;
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;

        }
        if (!result) {
            if (ThemeHelper.onMenuItemSelected(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saves the scroll spot, player state and current index on every pause, so updateListView can
     * restore them later.
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * Fills dialog 2 or starts the work for dialog 3 each time one of them is shown. For dialog 2
     * every section is shown only when its text is non-empty, and the title falls back to a "no
     * title" string. For dialog 3 the fetch method depends on the item: live streams use the
     * remote task, assets are opened from the asset folder, and anything else is read by the file
     * task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleTextView.setText(trackTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackArtist);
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
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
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
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackYear);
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
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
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

                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Posted rather than applied at once so the saved scroll is set after this
                        // method returns and the description text is in place.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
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
        } else if (id == 3) {
            // Each showing of dialog 3 starts a new task from pendingTrackInfoItem, and that task
            // is stored in trackInfoTask so onDestroy can cancel it.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { item.getUri() });
                } else {
                    pendingTrackInfoItem = item;
                    AudioTrackInfoCallback callback = new AudioTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask metadataTask = new AssetInfoTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String fileName = item.getUri();
                            // A non-empty playlist folder is prefixed to the asset name; for
                            // example folder "audio" and URI "track1.mp3" open "audio/track1.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            metadataTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable7(this, item));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // A missing item is reported with a posted error toast and logged as an analytics
                // event.
                if (handler != null) {
                    handler.post(new ToastTrackInfoErrorRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is about to show; SEQUENTIAL checks "off" and any other order checks "on".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                int shuffleId;
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    shuffleId = R.id.shuffle_mode_off;
                } else {
                    shuffleId = R.id.shuffle_mode_on;
                }
                MenuItem subItem = subMenu.findItem(shuffleId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int repeatId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    repeatId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    repeatId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    repeatId = R.id.repeat_mode_all;
                    break;

                default:
                    repeatId = R.id.repeat_mode_off;
                    break;

                }
                MenuItem subItem = subMenu.findItem(repeatId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react on return: an already expanded status runs the expansion
     * again, a saved one requests a load with a one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio40993_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400000L; // 1 day in milliseconds
                requestPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume so the list state is applied after the list has been set up again.
        listState = state.getParcelable("listState");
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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and every piece of track-info and menu state under the keys that
     * onCreate reads back. The dialog's scroll offset is captured only while it is showing, and
     * the pending item is written only when a fetch is in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackTitle);
        state.putString("TrackInfoAlbum", trackAlbum);
        state.putString("TrackInfoArtist", trackArtist);
        state.putString("TrackInfoYear", trackYear);
        state.putString("TrackInfoShoutcast", trackShoutcast);
        state.putString("TrackInfoDescription", trackDescription);
        state.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the player service unless it is already bound or binding, registers the receivers for
     * player, ringtone and playlist manager broadcasts, and syncs the seek bar. Each receiver is
     * registered only when its field is null, and onStop clears them, so every start registers a
     * fresh set exactly once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        // bind to the player service
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            // The START action and player type 0 go in the bind intent; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startAudioIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this,
                    AudioService.class);
            startAudioIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(startAudioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40993AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio40993SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio40993PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs at once so the controls reflect any playback still going on from before the stop.
        refreshSeekBar();

        Analytics.startSession(this, "Audio");
    }

    /**
     * Undoes onStart in reverse. An expandable playlist is saved unless the manager is already
     * saving or expanding it, the pending task is cancelled, the service is unbound and the
     * receivers are unregistered. The title view and seek bar are dropped so the next start looks
     * them up again and rewrites the title.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio40993_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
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
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();
        ActivityTracker.onStop(this);
        Analytics.stopSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the age limit in
     * milliseconds; the outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED through
     * playlistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40993.PlaylistManager.action.LOAD", null,
                this, Audio40993_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40993_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
     * first requires mounted external storage, a playlist, a valid index and an item that is not a
     * live stream; a ringtone also needs isTelephonyIdle to be true. Each failed check shows its
     * own toast, and the service's result arrives later through setRingtoneReceiver.
     */
    private void setAsSound(int listIndex, int ringtoneType) {
        boolean validExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (validExternalStorage) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(listIndex)) {
                    item = playlist.getItem(listIndex);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isTelephonyIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the requested type.
                        Intent result2 = new Intent(this, SetRingtoneService.class);
                        result2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                        result2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        result2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(result2);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
                    .show();
        }
    }
}
