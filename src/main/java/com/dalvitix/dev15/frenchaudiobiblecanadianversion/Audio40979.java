/*
 * Shows a list of audio tracks with player controls and drives a separately bound AudioService by
 * starting it with action intents, keeping this activity's Playlist in step with the service's.
 * The playlist is either built at once from four resource arrays or, when those arrays describe an
 * expandable playlist, loaded or expanded by Audio40979_PlaylistManager, which reports back
 * through a broadcast receiver. onStart binds the service and registers three receivers, and
 * onStop saves an expandable playlist, unbinds the service and unregisters the receivers. Shuffle
 * and repeat modes live in one shared-preferences file, and the icons, menus and click handlers
 * all read them from there. Track info runs in stages: the context menu opens a progress dialog,
 * onPrepareDialog starts a metadata task, and the results fill the info dialog.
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
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Handles clicks for every player button and mode box through onClick. List rows map to playlist
 * indexes by adding listOffset to the adapter position.
 */
public class Audio40979 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Created with the activity, so its posts run on the thread that built it. onPrepareDialog
     * uses it to post the fallback info and error tasks when track metadata can't be read.
     */
    private final Handler handler = new Handler();

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and sets the field back to null, so each is registered at most once per
     * start/stop cycle.
     */
    private Audio40979PlaylistManagerReceiver playlistManagerReceiver;
    private Audio40979AudioServiceReceiver audioServiceReceiver;
    private Audio40979SetRingtoneReceiver ringtoneReceiver;

    /**
     * May be null. Every use here checks it first, except the prev and next branches of onClick,
     * which run only after isCurrentPlaylistActive has returned true, and that method returns true
     * only when this field is non-null.
     */
    AudioService audioService;
    boolean serviceReady;

    /**
     * When null, downloads and deletes fall back to starting AudioCacheService with intents,
     * cancel and the cache-only part of reset do nothing, and isCached returns false.
     */
    AudioCacheService cacheService;
    /**
     * -1 means the theme hasn't been looked up yet. onCreate fills it from ThemeHelper, and share
     * text uses it to pick the album title.
     */
    int themeIndex = -1;
    private ImageView backgroundImage;

    // Various views that need to be updated quickly when playback state
    // changes.
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. It is saved
     * under "StatusText" and reapplied in onCreate.
     */
    String statusText;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * The list view's saved state. It is captured when instance state is saved or restored,
     * applied once in onResume, and then cleared.
     */
    private Parcelable listState;

    /**
     * This activity's own playlist. It stays null while the playlist manager is still loading or
     * expanding. playTrack, the Play button and syncServicePlaylist hand it to the service.
     */
    Playlist playlist;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PreloadVisitor loaderTask;

    /**
     * Created lazily by showToast and then reused.
     */
    private Toast statusToast = null;

    // These fields are related to the ActionBar "Refresh" menu item.
    private MenuItem refreshMenuItem;
    /**
     * True when a progress spinner is owed to the Refresh item before that item exists.
     * onCreateOptionsMenu pays it out, and it survives recreation under
     * "StartProgressWhenActionReady".
     */
    private boolean progressActive;
    /**
     * Whether the track resource arrays describe an expandable playlist. It decides between
     * loading and building in onCreate, and it gates the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;

    /**
     * When false, onCreateOptionsMenu removes the Refresh item and clears refreshMenuItem, so
     * progress can't be shown on it.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is meant to show. onPrepareDialog fills the dialog only
     * when this is set, and onCreate passes a max age of 0 instead of a day to loadPlaylist when
     * this is set.
     */
    boolean showingTrackInfo;
    /**
     * The track whose info is being fetched. The context menu sets it, onPrepareDialog reads it,
     * and it is saved as a parcel under "GettingTrackInfo".
     */
    AudioItem pendingTrack;
    /**
     * The running metadata task. onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * The six track info strings below fill the info dialog. A null or empty value hides that
     * section's heading, line and text, except the title, which falls back to a "no title" string.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view. It is captured only while the dialog is
     * showing and restored by a runnable posted after layout.
     */
    int trackInfoScrollY;
    RingtoneTask ringtoneTask;

    /**
     * Static, so one instance is shared by every Audio40979 activity. onCreate asks it whether the
     * action bar should use home-as-up for the "list" screen.
     */
    private static HomeUpChecker actionBarHelper = new HomeUpChecker();

    /**
     * onCreate always sets this to false. When it is true, updateList performs one restore and
     * then clears it.
     */
    boolean pendingStateRestore;

    /**
     * Ringtone, notification and alarm start disabled and sharing enabled. Each flag gates both
     * adding the context menu item and acting on it, so a stray item id is ignored while its flag
     * is false.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;

    /**
     * When false, onCreateOptionsMenu removes the Share item.
     */
    private boolean showShareAction = true;

    /**
     * serviceConnected and serviceBinding together stop onStart and playTrack from binding twice.
     * onStop unbinds only when serviceConnected is set, and it resets both flags together.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * Set in onRetainNonConfigurationInstance and cleared on every onPause.
     */
    private boolean retainingConfig;

    /**
     * Static, so it is shared across instances. It is returned by getCurrentIndex().
     */
    private static boolean enabledFlag = true;
    boolean unusedFlag = false;

    // Connection to the AudioService.
    private ServiceConnection audioConnection = new Audio40979PlayerConnection(this);

    // Connection to the AudioCacheService.
    private ServiceConnection cacheConnection = new Audio40979CacheConnection(this);

    // Ticker for the current-time display.
    ProgressTicker positionUpdater = new ProgressTicker(new Audio40979BlinkTask(this));

    // Updates the playback position (the seek bar).
    Runnable progressRunnable = new Audio40979ProgressTask(this);

    /**
     * The default display's rotation at creation, or -1 if no display was returned.
     */
    private int displayRotation = -1;

    // Dialog ids for showDialog() / onCreateDialog().
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_DOWNLOADING = 3;

    // Menu group IDs for the list context menu.
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION = 2;
    private static final int GROUP_SET_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_SHOW_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY_NOW = 14;
    private static final int GROUP_PLAY_NEXT = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_RESET = 18;
    private static final int GROUP_DELETE_DOWNLOAD = 19;
    /**
     * An item id equal to this is passed straight to the superclass in onContextItemSelected.
     */
    private static final int INVALID_TRACK_INDEX = -1;
    /**
     * Added to each adapter position before any playlist lookup, and subtracted again when
     * selecting a row for the current track.
     */
    private int listOffset;

    /**
     * Builds share text for one item. A titled item gives the title, then any non-empty credits in
     * parentheses, then the URI if the item shows its location. An untitled item gives its URI or
     * "". The result always goes through the listening_to format string, even when the text is
     * empty or the item is null.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String performerTitle = item.getPerformer();
                String composerTitle = item.getComposer();
                String songwriterTitle = item.getSongwriter();

                boolean havePerformer =
                    performerTitle != null && performerTitle.length() > 0;

                boolean haveComposer =
                    composerTitle != null && composerTitle.length() > 0;

                boolean haveSongwriter =
                    songwriterTitle != null && songwriterTitle.length() > 0;

                // Parentheses are added only when at least one credit is present. Credits keep the
                // order performer, composer, songwriter and are joined by ", ". For example, title
                // "T" with an empty performer, composer "C" and songwriter "S" gives "T (C, S)".
                if (havePerformer || haveComposer || haveSongwriter) {
                    StringBuilder titleBuilder = new StringBuilder();
                    titleBuilder.append(title);
                    titleBuilder.append(" (");

                    if (havePerformer) {
                        titleBuilder.append(performerTitle);
                        if (haveComposer) {
                            titleBuilder.append(", ");
                            titleBuilder.append(composerTitle);
                        }
                        if (haveSongwriter) {
                            titleBuilder.append(", ");
                            titleBuilder.append(songwriterTitle);
                        }
                    } else if (haveComposer) {
                        titleBuilder.append(composerTitle);
                        if (haveSongwriter) {
                            titleBuilder.append(", ");
                            titleBuilder.append(songwriterTitle);
                        }
                    } else if (haveSongwriter) {
                        titleBuilder.append(songwriterTitle);
                    }

                    titleBuilder.append(")");

                    title = titleBuilder.toString();
                }

                // Appends the URI after a single space. The length check avoids a leading space,
                // although the title is non-empty on this path.
                if (item.showsLocation()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title += item.getUri();
                }

                nowPlayingText = title;
            } else {
                // Untitled items fall back to their URI, or to an empty string when that is null
                // or empty.
                String filepath = item.getUri();
                if (filepath != null && filepath.length() > 0) {
                    nowPlayingText = item.getUri();
                } else {
                    nowPlayingText = "";
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }


    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the item is not a live stream, and, for the ringtone type only, that isWifiOnly() holds.
     * Then it starts SetRingtoneService with the item, the playlist folder and the type. Success
     * or failure comes back as RINGTONE_SET or ERROR to the ringtone receiver registered in
     * onStart.
     */
    private void setAudioAs(int pos, int ringtoneType) {
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than the
            // three RingtoneManager constants, so callers must pass one of those.
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.isValidIndex(pos)) {
            item = playlist.getItem(pos);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                .show();
            return;
        }

        PlayerType type = item.getPlayerType();

        if (type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // isWifiOnly() returns false only when a TelephonyManager exists and reports
        // PHONE_TYPE_NONE, so the ringtone type is refused in that case alone. Notification and
        // alarm types skip this check.
        if (!isWifiOnly()) {
            if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The three extra keys must match the names SetRingtoneService reads. The item goes in as
        // a parcel, as it does in onSaveInstanceState.
        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
        ringtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
        ringtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER",
            playlist.getFolder());
        ringtoneIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE",
            ringtoneType);

        // Start the service to set the audio as the ringtone
        startService(ringtoneIntent);
    }


    // Asks the playlist manager to load the saved playlist.
    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the receiver
        // registered in onStart. Callers pass DateUtils.DAY_IN_MILLIS (86,400,000 ms) as the max
        // age, or 0 from onCreate while track info is showing.
        Intent loadIntent = new Intent(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.LOAD", null,
            this, Audio40979_PlaylistManager.class);
        loadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
            "Audio40979_playlist.json");
        loadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(loadIntent);
    }


    /**
     * The first call installs a PlaylistAdapter for the current playlist. Later calls reuse the
     * adapter and swap its playlist. Scroll position is then restored from "listIndex" and
     * "listTop", which saveListPosition writes to the activity-private preferences. The lv
     * argument is only checked for null, and the scroll is applied to getListView().
     */
    void updateList(ListView lv) {
        if (lv != null) {
            if (this.getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio40979));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the scroll position, if any.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv1 = getListView();
                lv1.setSelectionFromTop(listIndex, listTop);
            }
            // Runs once per pending restore. If the service is preparing, track 0 is played. If it
            // is paused on a different playlist, track 0 is played. In any other state nothing is
            // played. The flag is cleared either way.
            if (pendingStateRestore && playlist != null && this.audioService != null) {
                boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isPreparing()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (! sameTrack) {
                        playTrack(0);
                    }
                }
                pendingStateRestore = false;
            }
        }
    }


    /**
     * SHUFFLE shows the "on" icon, and SEQUENTIAL or any other order shows the "off" icon. It does
     * nothing if the layout has no shuffle indicator.
     */
    private void updateShuffleIcon(PlayOrder order) {
        ImageView vg =
            (ImageView) findViewById(R.id.indicator_shuffle);
        if (vg != null) {
            switch (order) {
            case SEQUENTIAL:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_shuffle_off);
                    vg.setImageDrawable(imageDrawable);
                }
                break;
            case SHUFFLE:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_shuffle_on);
                    vg.setImageDrawable(imageDrawable);
                }
                break;
            default:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_shuffle_off);
                    vg.setImageDrawable(imageDrawable);
                }
            }
        }
    }


    // Applies the play order both to this activity's playlist and to the service's.
    private void setShuffleMode(PlayOrder order, String toastMessage) {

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
                if (playlist == null) {
                    servicePlaylist.shuffle();
                } else if (!servicePlaylist.sharesOrderWith(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Redraw the current view to show the new shuffle state.
        updateShuffleIcon(order);

        // The same preferences file is used by setRepeatMode, getRepeatMode and getShuffleMode.
        // commit() writes synchronously, so a getShuffleMode call right after sees the new value.
        SharedPreferences settings = getSharedPreferences(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }


    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons, and any other value to the "off" icon. It
     * does nothing without the repeat indicator.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView vg =
            (ImageView) findViewById(R.id.indicator_repeat);
        if (vg != null) {
            switch (mode) {
            case OFF:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_repeat_off);
                    vg.setImageDrawable(imageDrawable);
                }
                break;
            case ONE_TRACK:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_repeat_one);
                    vg.setImageDrawable(imageDrawable);
                }
                break;
            case ALL_TRACKS:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_repeat_all);
                    vg.setImageDrawable(imageDrawable);
                }
                break;
            default:
                {
                    Resources res = getResources();
                    Drawable imageDrawable = res.getDrawable(R.drawable.ic_indicator_repeat_off);
                    vg.setImageDrawable(imageDrawable);
                }
            }
        }
    }


    /**
     * Applies the mode to the service first, then to the local playlist, each only if present. It
     * then redraws the icon, stores "REPEAT_MODE" and shows the optional toast. The stored value
     * is what getRepeatMode returns afterward.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Redraw the current view to show the new repeat state.
        updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }


    // Reuses a single Toast instance for status messages.
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }


    /**
     * Exactly one of the play and pause buttons is visible, once both are found. Pause shows only
     * when the caller asks for it and the service is playing from this activity's playlist. For
     * example, if the service plays another playlist, Play shows even when showPauseButton is
     * true.
     */
    void updatePlayPauseButtons(boolean showPauseButton) {
        boolean isPlaying = showPauseButton;
        if (isPlaying && !isCurrentPlaylistActive()) {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps it to.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getCacheFilePath(uri)).exists();
    }


    /**
     * Moves the local current index, then reads the item through the list adapter and stops if
     * that gives null. Otherwise it hands the playlist to the service and starts the service's
     * play action with TRACK_INDEX. Clearing trackTitleView makes the next refreshPlaybackUi pull
     * the title from the service. A missing connection leads to a bind, and an existing one to an
     * immediate UI refresh.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item == null) {
            return;
        }

        if (audioService != null) {

            // Make sure that the service has the last playlist we were listening to.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);

            Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null,
                 this, audioService.getClass());
            audioServiceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
                index);
            startService(audioServiceIntent);

            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }


    // Takes the new playlist over into the service, keeping the track the service is on.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service. When the service's playlist differs in content from
        // this activity's playlist field, it first requires that the service's playlist is the
        // same playlist as newPlaylist, and returns without handing over otherwise. If the service
        // has no playlist, newPlaylist is handed over without copying index or state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.ensureLoaded();
                if (!servicePlaylist.contentEquals((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when the item there is still the service's current
                    // item. Otherwise it looks that item up in newPlaylist, first by item and then
                    // by URI. For example, a current item at service index 4 that sits at index 7
                    // in newPlaylist moves the new current index to 7. A -1 result leaves
                    // newPlaylist's index alone.
                    int playerIndex = servicePlaylist.getCurrentIndex();
                    if (playerIndex == -1 ||
                        !AudioItem.isSameItem(servicePlaylist.getItem(playerIndex),
                        audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            playerIndex = newPlaylist.indexOf(currentTrack);
                            if (playerIndex == -1) {
                                playerIndex = newPlaylist.indexOf(currentTrack.getUri());
                            }
                        } else {
                            playerIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(playerIndex)) {
                        newPlaylist.setCurrentIndex(playerIndex);
                    }
                }
                // Copies the service's player state onto newPlaylist before the handover.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }


    // This method sets the text for the total time for the current playing item.
    private void setTotalTime(String totalTime)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }


    /**
     * Used only in toast messages. Any type other than the three RingtoneManager constants throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }


    // This method sets the text for the current time for the current playing item.
    void setCurrentTime(String curTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(curTime);
        }
    }


    /**
     * Stores the text before touching the view, so the text is kept for instance state even when
     * no title view exists. Because playTrack and onStop clear trackTitleView, this method also
     * looks the view up again.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the fixed id and the stored modes, and sets it as the
     * manager's current playlist through a static call. It then sends EXPAND with the ids of the
     * four track arrays, the file name and a save-after flag, and shows the progress spinner. The
     * result comes back as PLAYLIST_EXPANDED or ERROR. If the builder returns null, it shows a
     * toast and redraws the list from the existing playlist.
     */
    final void expandPlaylist() {
        // Send the command to expand the playlist to the playlist manager.
        Intent expandIntent = new Intent(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio40979_PlaylistManager.class);

        Playlist playlist0 = new PlaylistBuilder(this)
            .setId("Audio40979/playlist_351358_214224_40979")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(this.getClass().getName())
            .build();
        if (playlist0 != null) {
            Audio40979_PlaylistManager.setCurrentPlaylist(playlist0);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio40979_track_files);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio40979_track_titles);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio40979_track_descriptions);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio40979_track_types);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40979_playlist.json");
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(expandIntent);
            showExpandingProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }


    /**
     * Reads "REPEAT_MODE" with OFF as the default. valueOf never returns null and throws
     * IllegalArgumentException for a stored string that isn't a constant name. So the fallback to
     * the playlist, the service or OFF runs only if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {

        RepeatMode mode = null;  // get state from stored preferences

        SharedPreferences settings = getSharedPreferences(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Works like getRepeatMode, but with "PLAYLIST_MODE" and SEQUENTIAL as the default. The
     * playlist and service fallbacks run only if no preferences object was returned.
     */
    final PlayOrder getShuffleMode() {

        PlayOrder order = null;  // get state from stored preferences

        SharedPreferences settings = getSharedPreferences(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            order = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
                PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and the pixel offset of its top. For example, if row 12 is
     * first and scrolled 30 px above the list's top, it stores listIndex 12 and listTop -30, and
     * updateList later passes both to setSelectionFromTop. The player state and current track are
     * added only when a playlist exists.
     */
    private void saveListPosition() {
        // Save the scroll position, if any.
        int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = 0;
        if (itemView != null) {
            top = itemView.getTop();
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }


    /**
     * Compares by isSamePlaylist rather than by reference, so an equivalent playlist held by the
     * service counts as current.
     */
    final boolean isCurrentPlaylistActive() {
        // True when the service is playing from this activity's playlist.
        boolean current = false;
        if (audioService != null) {
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                current = true;
            }
        }
        return current;
    }


    /**
     * Returns true when there is no TelephonyManager or when it reports any phone type other than
     * PHONE_TYPE_NONE, and false only for PHONE_TYPE_NONE.
     */
    private boolean isWifiOnly() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }


    /**
     * Prefers the service's status text while its player is prepared, skipping the no_track text,
     * and appends the current item's URI when that item shows its location. Without a prepared
     * service, it uses the local current item if the index isn't -1. If both give empty text, it
     * falls back to the theme's album title. The result is a text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String nowPlayingText = "";

        if (audioService != null && audioService.isPrepared()) {
            String statusText = audioService.getStatusText();
            if (statusText != null && statusText.length() > 0
                && !statusText.equals(getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to, statusText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsLocation()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // If there isn't any info, use the info of the album we're listening to.
        if (nowPlayingText.length() == 0) {
            String albumTitle = ThemeHelper.getAlbumTitle(this, themeIndex);
            nowPlayingText = getString(R.string.listening_to, albumTitle);
        }

        // Create the share intent.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return share;
    }


    /**
     * Puts the indeterminate spinner on the Refresh item if it exists. Otherwise it sets
     * progressActive so that onCreateOptionsMenu shows the spinner once the menu is built.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {

            // The menu isn't created yet; onCreateOptionsMenu() starts the
            // progress action once the Refresh item is available.
            progressActive = true;
        }
    }


    /**
     * Restores the Refresh item's normal look and drops any owed spinner. onStop calls it, so a
     * stopped activity never carries a pending spinner.
     */
    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActive = false;
    }


    /**
     * Looks the seek bar up again on every call, since onStop clears it. The bar is disabled
     * unless the service is playing from this activity's playlist. When the player is prepared, it
     * fills duration, title, position and total time, with -1 shown as "0:00". It schedules
     * progressRunnable one second ahead while playing, then installs the seek listener and syncs
     * the play and pause buttons.
     */
    final void refreshPlaybackUi() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {

            if (audioService == null || !isCurrentPlaylistActive()) {

                seekBar.setEnabled(false);

            } else {

                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {

                    seekBar.setMax(audioService.getDuration());

                    // A null title view means playTrack or onStop just cleared it, so the title is
                    // refreshed from the service's status text.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getStatusText());
                    }

                    int curpos = 0;
                    curpos = audioService.getCurrentPosition();
                    if (curpos != -1) {
                        seekBar.setProgress(curpos);
                        setCurrentTime(TimeFormatter.format(curpos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = 0;
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }

                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }


    /**
     * Zeroes the seek bar if it can be found, and always resets the current-time text to "0:00".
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
     * Acts only once the current-time view has been looked up. It stops blinking and then forces
     * the view visible.
     */
    void showCurrentTime() {
        if (positionUpdater != null && currentTimeView != null) {
            positionUpdater.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    void blinkCurrentTime() {
        if (positionUpdater != null) {
            positionUpdater.startBlinking();
        }
    }


    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * The static helpers below each forward to one member of the given activity or return a fixed
     * value. Their names don't describe what their bodies do, so read the bodies.
     */
    static String formatTime(int ms) { return TimeFormatter.format(ms); }
    /**
     * Returns the static enabledFlag, which starts as true.
     */
    static boolean getCurrentIndex() { return enabledFlag; }
    /**
     * Always returns false.
     */
    static boolean refreshProgressState() { return false; }
    static void updateCurrentTime(Audio40979 audio, String text) { audio.setCurrentTime(text); }
    /**
     * Clears only the pendingTrack reference.
     */
    static void resetTrackInfo(Audio40979 audio) { audio.pendingTrack = null; }
    static void buildTrackInfoText(Audio40979 audio) { audio.trackInfoScrollY = 0; }
    /**
     * Drops the trackInfoTask reference without cancelling the task.
     */
    static void refreshTrackInfoViews(Audio40979 audio) { audio.trackInfoTask = null; }
    static void updatePlayPauseState(Audio40979 audio) { audio.blinkCurrentTime(); }
    static void refreshPlaybackState(Audio40979 audio) { audio.updateModeIcons(); }
    /**
     * Plays playlist index 0 through playTrack.
     */
    static void restorePlaybackState(Audio40979 audio) { audio.playTrack(0); }
    static void restoreListPosition(Audio40979 audio) { audio.pendingStateRestore = false; }
    /**
     * Drops the ringtoneTask reference.
     */
    static void clearCacheState(Audio40979 audio) { audio.ringtoneTask = null; }


    /**
     * The SAVE intent carries only the file name, so the playlist itself is first handed to the
     * manager through the static setCurrentPlaylist. The manager reports PLAYLIST_SAVED or ERROR
     * to the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.action.SAVE", null, this,
            Audio40979_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
            "Audio40979_playlist.json");
        Audio40979_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Tells ActivityTracker about the back press before the default handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        ActivityTracker.backPressed(this);
        super.onBackPressed();
    }


    /**
     * Play hands the playlist to the service and starts its play action with the current index, or
     * 0 when there is no playlist. Pause and stop send their actions. Prev and next go to the
     * service when it is playing this playlist. Otherwise they only move the local current index
     * and redraw the list, so the next Play starts from there. The two mode boxes cycle the stored
     * shuffle and repeat modes.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
        case R.id.play:
            if (audioService != null) {

                // Hands the playlist over before starting, so TRACK_INDEX refers to the list this
                // activity shows.
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);

                Intent audioServiceIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

                int index = 0;
                if (playlist != null) {
                    index = playlist.getCurrentIndex();
                }
                audioServiceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
                    index);
                audioServiceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE",
                    0);

                startService(audioServiceIntent);

                Analytics.trackEvent("Audio", "Play", "Audio40979");
            }
            break;
        case R.id.pause:
            if (audioService != null) {
                Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null,
                    this, audioService.getClass());
                startService(audioServiceIntent);
            }
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
                    this, audioService.getClass());
                startService(audioServiceIntent);
            }
            break;
        case R.id.prev:
            // isCurrentPlaylistActive() returning true guarantees audioService is non-null here.
            if (isCurrentPlaylistActive()) {
                Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null,
                    this, audioService.getClass());
                startService(audioServiceIntent);
            } else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.next:
            if (isCurrentPlaylistActive()) {
                Intent audioServiceIntent = new Intent(audioService.getNextAction(), null,
                         this, audioService.getClass());
                startService(audioServiceIntent);
            } else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.indicator_shuffle_box:
            {
                // Toggles between two states. Anything other than SEQUENTIAL counts as on, so the
                // click turns shuffle off.
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            break;
        case R.id.indicator_repeat_box:
            {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
                // naming each new mode.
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
            break;
        }
    }


    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        AudioItem audioItem = null;
        int offset = item.getItemId();

        if (offset == INVALID_TRACK_INDEX) {
            return super.onContextItemSelected(item);
        }

        int position =  listOffset + offset;

        switch (item.getGroupId()) {

        case GROUP_SET_RINGTONE:
            if (canSetRingtone) {
                setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case GROUP_SET_NOTIFICATION:
            if (canSetNotification) {
                setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case GROUP_SET_ALARM:
            if (canSetAlarm) {
                setAudioAs(position, RingtoneManager.TYPE_ALARM);
            }
            break;
        case GROUP_SHARE:
            // Shares the selected row rather than the playing track, using the same text as
            // buildNowPlayingText and the same album-title fallback as the share menu.
            if (canShare) {
                Intent share = null;
                if (playlist != null) {
                    audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        String nowPlayingText = buildNowPlayingText(audioItem);

                        // If there isn't any info, use the info of the album we're listening to.
                        if (nowPlayingText.length() == 0) {
                            String albumTitle = ThemeHelper.getAlbumTitle(this, themeIndex);
                            nowPlayingText = getString(R.string.listening_to, albumTitle);
                        }

                        // Create the share intent.
                        share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (share != null) {
                    this.startActivity(share);
                }
            }
            break;
        case GROUP_SHOW_TRACK_INFO:
            // Only records the track and opens the progress dialog. onPrepareDialog for
            // DIALOG_TRACK_DOWNLOADING then picks and starts the matching metadata task.
            if (playlist != null) {
                audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    audioItem.getPlayerType().isLiveStream();
                    pendingTrack = audioItem;
                    showDialog(DIALOG_TRACK_DOWNLOADING);
                }
            }
            break;
        case GROUP_DOWNLOAD_AND_PLAY:
            // Only cacheable items that are not live streams are downloaded. The bound cache
            // service is called directly when available. Otherwise an intent with AUTOPLAY true
            // starts AudioCacheService.
            if (playlist != null) {
                audioItem = playlist.getItem(position);
                if (audioItem != null && audioItem.isCacheable()) {
                    PlayerType audioType = audioItem.getPlayerType();
                    if (!audioType.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent2 = new Intent(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                                audioItem.getUri());
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY",
                                true);
                            startService(intent2);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio40979");
                    }
                }
            }
            break;
        case GROUP_DOWNLOAD:
            // Same as the download-and-play case, but the final argument to download() and the
            // AUTOPLAY extra are false.
            if (playlist != null) {
                audioItem = playlist.getItem(position);
                if (audioItem != null && audioItem.isCacheable()) {
                    PlayerType audioType = audioItem.getPlayerType();
                    if (!audioType.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent2 = new Intent(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                                audioItem.getUri());
                            intent2.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY",
                                false);
                            startService(intent2);
                        }
                    }
                }
            }
            break;
        case GROUP_CANCEL_DOWNLOAD:
            // Needs a bound cache service. No intent fallback exists for cancelling.
            if (playlist != null && cacheService != null) {
                audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    cacheService.cancelDownload(audioItem.getUri());
                }
            }
            break;
        // Play-now and play-next both call playTrack with the same position and log the same
        // analytics event.
        case GROUP_PLAY_NOW:
            playTrack(position);
            Analytics.trackEvent("Audio", "Play", "Audio40979");
            break;
        case GROUP_PLAY_NEXT:
            playTrack(position);
            Analytics.trackEvent("Audio", "Play", "Audio40979");
            break;
        case GROUP_PAUSE:
            // Pause and stop act only when the service holds this playlist and the chosen row is
            // its current track. Any other row is ignored.
            if (audioService != null && playlist != null) {
                boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (sameTrack && playlist.isCurrent(position)) {
                    audioService.setPlayerType(0);
                    audioService.setAutoResume(false);
                    Intent audioServiceIntent = new Intent(audioService.getPauseAction(), null,
                             this, audioService.getClass());
                    startService(audioServiceIntent);
                }
            }
            break;
        case GROUP_STOP:
            if (audioService != null && playlist != null) {
                boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (sameTrack && playlist.isCurrent(position)) {
                    audioService.setPlayerType(0);
                    audioService.setAutoResume(false);
                    Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(audioServiceIntent);
                }
            }
            break;
        case GROUP_RESET:
            // On the service's current track, it seeks to 0 and also clears the saved position if
            // the cache service is bound. On any other row, it clears the saved position only when
            // the cache service is bound. The list is redrawn only when something changed, so rows
            // showing a saved position update.
            if (audioService != null && playlist != null) {
                boolean changed;
                boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (sameTrack && playlist.isCurrent(position)) {
                    audioService.setPlayerType(0);
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        cacheService.savePosition(playlist.getItemUri(position), 0);
                    }
                    changed = true;
                } else if (cacheService != null) {
                    cacheService.savePosition(playlist.getItemUri(position), 0);
                    changed = true;
                } else {
                    changed = false;
                }

                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case GROUP_DELETE_DOWNLOAD:
            // Deletes the cached copy through the bound cache service, or sends a DELETE intent
            // with the item's URI when the service isn't bound.
            if (playlist != null) {
                audioItem = playlist.getItem(position);
                if (audioItem != null) {
                    if (cacheService != null) {
                        cacheService.delete(audioItem.getUri());
                    } else {
                        Intent deleteIntent = new Intent(
                            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                            null, getApplicationContext(),
                            AudioCacheService.class);
                        deleteIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI",
                            audioItem.getUri());
                        startService(deleteIntent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub;
        stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout rather
            // than taking a new one.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) inflated.findViewById(R.id.track_title);

                if (tv != null) {
                    // An IllegalArgumentException from ColorParser is swallowed, which leaves the
                    // layout's own text color.
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        // Register OnClick event handlers for the player interface.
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

        View shuffleButton = findViewById(R.id.indicator_shuffle_box);

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        View repeatButton = findViewById(R.id.indicator_repeat_box);

        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        Analytics.init((Context) this);

        if ((themeIndex == -1)) {
            themeIndex = ThemeHelper.getThemeIndex((Context) this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.configureActionBar(bar, false,
                actionBarHelper.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeIndex);
        }

        // Register menu items for the list.
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                R.drawable.audio40979_background_image);
        }

        boolean showingTrackInfo1 = false;

        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pendingTrack means the info fetch was still running, so it counts as showing
            // track info when deciding the playlist max age.
            showingTrackInfo1 = this.pendingTrack != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = (boolean) savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingStateRestore = false;

        // Get the playlist
        if (!Audio40979_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio40979_track_types,
                R.array.Audio40979_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Reload a saved playlist up to a day old unless track info is being shown.
                boolean refetchOld = !showingTrackInfo && !showingTrackInfo1;
                // Example: with no track info showing, this passes 86,400,000 ms, and with info
                // showing it passes 0.
                loadPlaylist(refetchOld ? DateUtils.DAY_IN_MILLIS : 0);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setId("Audio40979/playlist_351358_214224_40979")
                    .fromResources(this, R.array.Audio40979_track_files,
                        R.array.Audio40979_track_titles,
                        R.array.Audio40979_track_descriptions,
                        R.array.Audio40979_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(this.getClass().getName())
                    .build();
                updateList(listView);
            }
        } else {
            // While the manager is busy, the expandable flags are recomputed only on a fresh
            // start, because a recreated activity already restored them from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(
                    this, R.array.Audio40979_track_types, R.array.Audio40979_track_files);
                playlistExpandable = needRefreshAction;
            }
            if (Audio40979_PlaylistManager.isExpanding(this)) {
                // set the menu action provider to show progress
                showExpandingProgress();
            }
        }

        // Makes the hardware volume keys adjust media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.created(this);

        AppInitializer.init(this);

        WindowManager mgr = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = mgr.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int offset = info.position;

        int position =  listOffset + offset;
        if (playlist == null) {
            return;
        }

        if (! playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (canSetRingtone) {
            if (isWifiOnly()) {
                menu.add(GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
        }

        if (canSetNotification) {
            menu.add(GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (canSetAlarm) {
            menu.add(GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (canShare) {
            menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case DIALOG_ABOUT:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok,
                   new Audio40979TrackInfoOkListener(this))
               .setOnCancelListener(new Audio40979CancelListener(this))
               .create();
            break;
        case DIALOG_TRACK_DOWNLOADING:
            // Indeterminate progress shown while the metadata task runs. Cancelling it goes to a
            // listener that receives this activity.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Audio40979CancelTaskListener(this));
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

        if (showShareAction) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider actionProvider =
                    (ShareActionProvider) share.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                actionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateThemeMenu(inflater, menu);

        // A pending expansion may have started before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showExpandingProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        ActivityTracker.destroyed(this);
        super.onDestroy();

        AudioService tempService = audioService;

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

        // Play the track when a list item is clicked.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio40979");
        }

        super.onListItemClick(l, v, position, id);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                Intent audioServiceIntent = new Intent(audioService.getStopAction(), null,
                     this, audioService.getClass());
                startService(audioServiceIntent);
            }
            break;
        case R.id.refresh:
            // Save the current list position before the playlist is refreshed.
            saveListPosition();

            expandPlaylist();

            Analytics.trackEvent("Audio", "Refresh", "Audio40979");
            Analytics.logEvent("Audio", "Refresh", null);
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            // Uses the service's current index while it plays this playlist, and the local one
            // otherwise. A valid index selects that row, shifted by listOffset. An invalid one, or
            // a missing playlist, falls through to the "no current track" toast.
            if (playlist != null) {
                AudioService service = audioService;
                int currentIndex = (service != null && isCurrentPlaylistActive())
                        ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                if (playlist.isValidIndex(currentIndex)) {
                    getListView().setSelection(currentIndex - listOffset);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            handled = false;
            break;
        }
        return handled || ThemeHelper.onThemeItemSelected(this, item) || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        ActivityTracker.paused(this);
        super.onPause();

        // Save the scroll position and player state, if any.
        saveListPosition();

        retainingConfig = false;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }

                View textView0 = trackInfoView.findViewById(R.id.artist_heading);
                View textView1 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (textView0 != null) textView0.setVisibility(View.GONE);
                    if (textView1 != null) textView1.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (textView0 != null) textView0.setVisibility(View.VISIBLE);
                    if (textView1 != null) textView1.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView0 = trackInfoView.findViewById(R.id.album_heading);
                textView1 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (textView0 != null) textView0.setVisibility(View.GONE);
                    if (textView1 != null) textView1.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (textView0 != null) textView0.setVisibility(View.VISIBLE);
                    if (textView1 != null) textView1.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView0 = trackInfoView.findViewById(R.id.year_heading);
                textView1 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (textView0 != null) textView0.setVisibility(View.GONE);
                    if (textView1 != null) textView1.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (textView0 != null) textView0.setVisibility(View.VISIBLE);
                    if (textView1 != null) textView1.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView0 = trackInfoView.findViewById(R.id.shoutcast_heading);
                textView1 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (textView0 != null) textView0.setVisibility(View.GONE);
                    if (textView1 != null) textView1.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (textView0 != null) textView0.setVisibility(View.VISIBLE);
                    if (textView1 != null) textView1.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                textView0 = trackInfoView.findViewById(R.id.description_heading);
                textView1 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (textView0 != null) textView0.setVisibility(View.GONE);
                    if (textView1 != null) textView1.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                } else {
                    if (textView0 != null) textView0.setVisibility(View.VISIBLE);
                    if (textView1 != null) textView1.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Restore the scroll position once the view is laid out.
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_DOWNLOADING) {
            final AudioItem fillInTrack = pendingTrack;
            if (fillInTrack != null) {
                // Live streams get a RemoteInfoTask on the URI. Assets get an AssetInfoTask on an
                // opened file descriptor. Any other track gets a FileTrackInfoTask on the URI.
                // Each stores itself in trackInfoTask so that onDestroy can cancel it.
                if (fillInTrack.getPlayerType().isLiveStream()) {
                    pendingTrack = fillInTrack;
                    Audio40979TrackInfoListener listener = new Audio40979TrackInfoListener(this, fillInTrack);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { fillInTrack.getUri() });
                } else {
                    pendingTrack = fillInTrack;
                    Audio40979TrackInfoCallback callback = new Audio40979TrackInfoCallback(this, fillInTrack);

                    if (fillInTrack.isAsset()) {
                        // Reads the track's metadata through an AssetFileDescriptor.
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String filename = fillInTrack.getUri();
                            String albumFolder = (playlist != null) ? playlist.getFolder() : null;
                            String assetFile = null;
                            // Prefixes the playlist folder when it is non-empty. For example,
                            // folder "audio" and URI "t.mp3" open "audio/t.mp3", while a null or
                            // empty folder opens the URI alone.
                            if (albumFolder != null && !"".equals(albumFolder)) {
                                assetFile = albumFolder + "/" + filename;
                            } else {
                                assetFile = filename;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFile) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new Audio40979ShowInfoTask(this, fillInTrack));
                            }
                        }
                    } else {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(callback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[] { fillInTrack.getUri() });
                    }
                }
            } else {
                // A missing pending track posts a toast task and logs an analytics error instead
                // of starting any fetch.
                if (handler != null) {
                    handler.post(new Audio40979ToastTask(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu submenu = shuffle.getSubMenu();
            if (submenu != null) {
                int id = -1;
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }

                MenuItem item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu submenu = repeat.getSubMenu();
            if (submenu != null) {
                int id = -1;
                RepeatMode mode = getRepeatMode();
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
                MenuItem item = submenu.findItem(id);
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

        if (playlistExpandable) {
            ActivityTracker.refresh();
            PlaylistStatus status = Audio40979_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the state of the list view.
        listState = savedInstanceState.getParcelable("listState");
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.resumed(this);
    }


    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem pendingTrack1 = pendingTrack;
        if (pendingTrack1 != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack1);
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

        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }


    @Override
    protected void onStart() {
       super.onStart();

        ActivityTracker.started(this);
        ActionBar bar = getSupportActionBar();
        ThemeHelper.updateActionBar(bar, themeIndex);

        streamType = PodcastPreferences.getStreamType(this);

        // Connect this activity to the AudioService.

        if (!serviceConnected && !serviceBinding) {

            serviceBinding = true;

            Intent audioServiceIntent = new Intent(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null,
                this, AudioService.class);
            audioServiceIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);

            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {

            IntentFilter audioServiceFilter =
                new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40979AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {

            IntentFilter ringtoneFilter = new IntentFilter(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio40979SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {

            IntentFilter playlistManagerFilter = new IntentFilter(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40979.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio40979PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        // Redraw UI.
        refreshPlaybackUi();

        Analytics.activityStart(this, "Audio");
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Save an expandable playlist unless the playlist manager is busy with it.
        if (playlistExpandable) {
            if (!Audio40979_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loaderTask != null) {
            loaderTask.cancel(true);
            loaderTask = null;
        }

        // If we've got a connection to the AudioService, disconnect it.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clean up any views we retrieved to save memory.
        trackTitleView = null;
        seekBar = null;

        hideExpandingProgress();

        ActivityTracker.stopped(this);
        Analytics.activityStop(this);
    }


    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }


}
