/*
 * Shows one playlist of audio tracks as a scrolling list with play, pause, previous, next, shuffle
 * and repeat controls, and drives playback through a bound AudioService. The playlist is either
 * built directly from resource arrays or, when it is expandable, loaded, expanded and saved by the
 * PlaylistManager service, whose broadcasts are registered in onStart. Button, options-menu,
 * context-menu and list clicks become service intents or direct calls on the bound player and
 * cache services. Shuffle and repeat choices are persisted in shared preferences and mirrored onto
 * both the local playlist and the service's playlist. Binding and receivers are mainly set up in
 * onStart and torn down in onStop, so audioService and the receivers can be null at other times
 * and many methods check for that first.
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
 * Implements View.OnClickListener itself, so onCreate registers this activity on the play, pause,
 * previous, next, shuffle and repeat views, and onClick dispatches by view id.
 */
public class Audio40980 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Theme resource chosen by ThemeHelper; -1 means not yet resolved, which onCreate checks
     * before looking it up.
     */
    int themeId;
    
    /**
     * Static, so all instances share it; onCreate asks it whether the action bar should show
     * home-as-up for the list screen.
     */
    private static HomeUpChecker themeHelper = new HomeUpChecker();
    /**
     * Reloaded from PodcastPreferences on each onStart; the constructor's STREAM value holds only
     * until then.
     */
    private PlayerType playerType;
    private Toast statusToast;
    /**
     * Last text passed to setTrackTitle; saved under StatusText and reapplied in onCreate so the
     * title survives recreation.
     */
    String statusText;
    
    /**
     * serviceBound and bindRequested keep bindService from being called twice: onStart binds only
     * when both are false, playTrack only when serviceBound is false, and onStop resets both after
     * unbinding.
     */
    boolean serviceBound;
    private boolean bindRequested;
    AudioService audioService;
    
    Playlist playlist;
    /**
     * Static, so every instance reads the same value through isAutoPlayEnabled.
     */
    private static boolean autoPlayEnabled = true;
    /**
     * Display rotation read at the end of onCreate; stays -1 if no display is returned.
     */
    private int rotation;
    private ServiceConnection playerConnection;
    
    /**
     * Feature flags that decide which context-menu entries are added and which selected entries
     * are acted on; ringtone, notification and alarm start disabled, share entries start enabled.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    
    boolean trackInfoRequested;
    
    /**
     * True while the track info dialog (id 2) should show its fields; onPrepareDialog fills the
     * view only when it is set, and it is saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Content view inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState to reach its text and scroll views.
     */
    private View trackInfoView;
    /**
     * Track info values shown in dialog 2; a null or empty value hides its heading, divider line
     * and text. All are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    
    /**
     * Item whose info is being fetched; set before showDialog(3), read in onPrepareDialog, and
     * saved as GettingTrackInfo so a recreated activity resumes the info flow.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info task, cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    RingtoneTask pendingTask;
    
    /**
     * Created in the constructor, so it posts to the looper of the thread that ran the
     * constructor; used to report info errors after onPrepareDialog returns.
     */
    private final Handler handler;
    /**
     * Looked up again on every updateSeekBar call and dropped in onStop.
     */
    SeekBar seekBar;
    ProgressTicker progressUpdater;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio40980PlaylistManagerReceiver playlistManagerReceiver;
    private Audio40980AudioServiceReceiver audioServiceReceiver;
    private Audio40980SetRingtoneReceiver setRingtoneReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection;
    /**
     * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
     */
    Runnable progressRunnable;
    
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PlaylistLoadTask loadTask;
    
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item found in onCreateOptionsMenu, or null when the refresh action is removed or the
     * menu is not built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner was requested before the menu existed; onCreateOptionsMenu then
     * shows it. Saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the track resources describe a playlist that PlaylistManager must expand; decides
     * whether the playlist is loaded, refreshed and saved through that service rather than built
     * in place.
     */
    private boolean playlistExpandable;
    
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean configRetained;
    /**
     * Added to list positions to get playlist indexes and subtracted to get list positions back;
     * it starts at 0, so the two match by default.
     */
    private int listOffset;
    /**
     * When set and a service is bound, updateListAdapter starts track 0 if the service is
     * preparing or busy with another playlist, then clears the flag; onCreate resets it to false.
     */
    boolean needsListRefresh;
    
    /**
     * List scroll state saved by onSaveInstanceState and restored in onRestoreInstanceState;
     * onResume applies it once and clears it.
     */
    private Parcelable listState;
    
    /**
     * Sets the default state; the two service connections, the progress ticker's listener and the
     * progress runnable all receive this activity so their callbacks can update it.
     */
    public Audio40980() {
        themeId = -1;
        playerType = PlayerType.STREAM;
        statusToast = null;
        serviceBound = false;
        bindRequested = false;
        ringtoneEnabled = false;
        notificationSoundEnabled = false;
        alarmSoundEnabled = false;
        shareEnabled = true;
        shareMenuEnabled = true;
        trackInfoRequested = false;
        handler = new Handler();
        rotation = -1;
        playerConnection = new Audio40980PlayerServiceConnection(this);
        cacheConnection = new Audio40980CacheServiceConnection(this);
        progressUpdater = new ProgressTicker(new ProgressListener(this));
        progressRunnable = new Audio40980ProgressRunnable(this);
    }
    
    /**
     * Builds a share sentence: the title followed by any of artist, album and year in parentheses,
     * then the item's name for subtitle items, all wrapped in the listening_to string. For title
     * Intro, artist Band, no album and year 1999 the inner text is Intro (Band, 1999). Without a
     * title the item's name alone is used, and a null item or empty name gives an empty inner
     * text.
     */
    private String buildTrackTitle(AudioItem item) {
        String title;
        if (item != null) {
            title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                final String artist;
                final String album;
                final String year;
                
                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
    
                hasArtist = ((artist != null) && (artist.length() > 0));
                hasAlbum = ((album != null) && (album.length() > 0));
                hasYear = ((year != null) && (year.length() > 0));
    
                // Opens the parentheses only when at least one detail exists, so a bare title gets
                // no empty pair.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
    
                    // Artist, album and year appear in that order with a comma before each part
                    // after the first one present; album and year alone give, for example, (Live,
                    // 2003).
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
    
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
    
                    title += ")";
                }
                
                // Subtitle items append their name after a space; the title is never empty at this
                // point, so the space is always added.
                if (item.hasSubtitle()) {
                    if (title.length() > 0) {
                        title += " "; 
                    }
                    
                    final String subtitle;
                    
                    subtitle = item.getName();
                    
                    title += subtitle;
                }
            }
            else {
                // No usable title: fall back to the item's name, or to an empty string when that
                // is null or empty.
                final String name;
                
                name = item.getName();
                if ((name == null) || (name.length() <= 0)) {
                    title = "";
                }
                else {
                    title = item.getName();
                }
            }
        }
        else {
            title = "";
        }

        // The resource string formats the built text, so callers receive the full sentence rather
        // than the bare title.
        return getString(R.string.listening_to, title);
    }
    
    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and the type passes the device check, showing a long toast for the
     * first failed check. When all pass it hands the item, the playlist folder and the type to
     * SetRingtoneService; onStart registers for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int index, int type) {
        final Playlist playlist;
        AudioItem item;
        final boolean externalStorageWritable;
        
        // Only MEDIA_MOUNTED counts; read-only or absent storage both end in the last branch with
        // the type name in the message.
        externalStorageWritable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageWritable) {
            playlist = this.playlist;
            if (playlist != null) {
    
                // An out-of-range index is treated like a missing item and reported with
                // error_could_not_get_selected_item.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                
                if (item != null) {
                    final boolean isLiveStream;
                    
                    isLiveStream = item.getSource().isLive();
                    if (isLiveStream) {
                        // Can't set ringtone to live stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        final boolean wifiOnlyDevice;
                        
                        // A ringtone is refused when isWifiOnlyDevice returns false, which happens
                        // only when the telephony manager reports PHONE_TYPE_NONE; notification
                        // and alarm sounds skip this check.
                        wifiOnlyDevice = isWifiOnlyDevice();
                        if (!wifiOnlyDevice && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Start SetRingtoneService asynchronously.
                            Intent intent;
                            
                            intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    // Can't set ringtone to selected item
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Can't set ringtone because playlist is null
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Can't write sound to external storage in order to set it as ringtone
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks PlaylistManager to load the saved playlist from Audio40980_playlist.json with
     * maxAgeMillis in its MAX_AGE_MILLISECS extra; callers here pass one day (86400000 ms) or 0.
     * onStart registers for its PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent;

        intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.action.LOAD", null, this, Audio40980_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40980_playlist.json");
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list: creates a PlaylistAdapter on first use or swaps the
     * playlist into the existing one, then restores the scroll position saved by saveListPosition.
     * A null list does nothing at all.
     */
    void updateListAdapter(ListView list) {
        final SharedPreferences prefs;
        
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40980));
            } else {
                final PlaylistAdapter adapter;
                
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // getPreferences is private to this activity and is the same store saveListPosition
            // writes listIndex and listTop to; missing keys restore the top of the list.
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int index;
                final int top;
                
                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Plays track 0 when the service is preparing, or active on a playlist other than this
            // one; otherwise playback is left alone. The flag is cleared in both cases, so this
            // check runs once per set.
            if (needsListRefresh && (playlist != null) && (audioService != null)) {
                final boolean playingPlaylist;
                
                playingPlaylist = playlist.containsPlaylist(audioService.getPlaylist());
                if (audioService.isPreparing() || (audioService.isActive() && !playingPlaylist)) {
                    playTrack(0);
                }
                
                needsListRefresh = false;
            }
        }
    }
    
    /**
     * Shows the shuffle-on icon only for SHUFFLE; SEQUENTIAL and any other value show shuffle-off.
     * Does nothing when the indicator view is absent.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
        final ImageView imageView;
        
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a play order to the local playlist and to the service's playlist, updates the
     * indicator, persists the order under PLAYLIST_MODE and shows the message when one is given.
     * Choosing SHUFFLE reshuffles the local playlist on every call.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        final Playlist servicePlaylist;
        final SharedPreferences prefs;
        
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service playlist is reshuffled only when it does not share its source with the
            // local playlist; when it does, only its order setting changes. With no local playlist
            // it counts as different and is reshuffled.
            if (playOrder == PlayOrder.SHUFFLE) {
                final boolean isPlayingSelectedPlaylist;
                
                isPlayingSelectedPlaylist = (playlist != null) ? servicePlaylist.hasSameSource(playlist) : false;
                if (!isPlayingSelectedPlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playOrder);
            
        // Named preferences file, unlike getPreferences, so getPlaylistMode and getRepeatMode read
        // these values back; commit writes synchronously before the toast.
        prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor;
            
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value falls back to the off
     * icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        final ImageView imageView;
        
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Sets the mode on the service and on the local playlist when present, updates the indicator,
     * stores it under REPEAT_MODE in the shared AudioActivity preferences and shows the message
     * unless it is null or empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        final SharedPreferences prefs;
        
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);
        
        prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor;
            
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }
    
    /**
     * Reuses one Toast created on first use, so each call updates and reshows that same toast
     * instead of making a new one; a null or empty message shows nothing.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    
    /**
     * Shows pause and hides play only when playerActive is true and the service is playing this
     * playlist; every other case shows play and hides pause. Both buttons are looked up on first
     * use and kept.
     */
    void updatePlayPauseButtons(boolean playerActive) {
        final boolean playingPlaylist;
     
        playingPlaylist = (playerActive && isPlayingPlaylist());
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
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
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a downloaded file for the given item.
    boolean isCached(String uri) {
        // A missing cache service or a null or empty uri gives false before any disk access;
        // otherwise the cache service maps the uri to a path and the file's existence decides.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getCachedFilePath(uri)).exists();
    }

    /**
     * Looks up the total-time view on first use and keeps it; silently skips when the layout lacks
     * it.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
    
    /**
     * Starts the track at a playlist index: moves the local current index, makes this playlist the
     * service's, clears auto-resume and sends the play action with TRACK_INDEX. When the adapter
     * yields no item or audioService is null, only the local index moves.
     */
    void playTrack(int index) {
        final AudioItem item;
        
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setAutoResume(false);
                
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Clearing the cached title view makes the next updateSeekBar refetch the title
                // from the service.
                trackTitleView = null;
                
                // Without a binding, binds using the play intent and marks the bind as requested;
                // with one, refreshes the seek bar right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    // Makes the given playlist the service's one, keeping the currently playing track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist servicePlaylist;
            
            servicePlaylist = audioService.getPlaylist();
            // The new playlist gets an index and state only when the service already has a
            // playlist; with none, it is simply handed to the service below.
            if (servicePlaylist != null) {
                Playlist.ensureInitialized();
                // When the service's playlist differs from this activity's playlist field, the new
                // playlist is adopted only if the service playlist contains it; otherwise the
                // method returns without touching the service.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    if (!servicePlaylist.containsPlaylist(newPlaylist)) {
                        return;
                    }
                    
                    int index;
                    
                    // Keeps the service's current index only if it still points at the item the
                    // service is playing; otherwise looks that item up in the new playlist by
                    // equality, then by name, leaving -1 when neither matches or nothing is
                    // playing.
                    index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.areEqual(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem current;
                        
                        current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfName(current.getName());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    
                    // An index of -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                
                // Copies the service's playback state onto the new playlist before it replaces the
                // service's one.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }
    
    /**
     * Returns the display name for one of the three RingtoneManager types; any other value throws
     * IllegalArgumentException, and setRingtone, the only caller, receives only those three from
     * onContextItemSelected.
     */
    private String getRingtoneTypeName(int type) {
        String text;
        
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                text = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return text;
    }
    
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Records the text in statusText before updating the view, so the title is saved for
     * recreation even when the view is not found.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist descriptor with the fixed id, the stored order and repeat mode and
     * this class as owner, hands it to PlaylistManager through its static current-playlist slot,
     * then asks the service to expand it from the track resource arrays and save the result to
     * Audio40980_playlist.json. The descriptor travels through the static slot; the intent carries
     * only resource ids, the file name and the save flag.
     */
    final void expandPlaylist() {
        Intent expandIntent;
        Playlist thisPlaylist;
        
        expandIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio40980_PlaylistManager.class);
        thisPlaylist = new PlaylistBuilder(this)
            .setId("Audio40980/playlist_351358_214224_40980")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();
        if (thisPlaylist != null) {
            Audio40980_PlaylistManager.setCurrentPlaylist(thisPlaylist);
                    
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID", R.array.Audio40980_track_files);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio40980_track_titles);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio40980_track_descriptions);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio40980_track_types);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40980_playlist.json");
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            
            // Shows the refresh spinner now or, if the menu is not built yet, once
            // onCreateOptionsMenu runs.
            showRefreshProgress();
        }
        else {
            // When the builder returns null, reports the failure and shows whatever playlist the
            // activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Reads the persisted repeat mode, defaulting to OFF when none was stored. RepeatMode.valueOf
     * throws IllegalArgumentException for a stored name that is not a constant rather than
     * returning null, so the playlist, service and OFF fallbacks below run only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
            RepeatMode repeatMode;
            final SharedPreferences prefs;
            
            repeatMode = null;
            
            prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
            if (prefs != null) {
                repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
            }
    
            if (repeatMode == null) {
                if (playlist != null) {
                    repeatMode = playlist.getRepeatMode();
                }
                else if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                }
                else {
                    repeatMode = RepeatMode.OFF;
                }
            }
    
            return repeatMode;
        }
    
    /**
     * Same lookup as getRepeatMode for the play order: the stored PLAYLIST_MODE with default
     * SEQUENTIAL, and the playlist, service and SEQUENTIAL fallbacks used only when no preferences
     * object is returned.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder;
        final SharedPreferences prefs;

        playOrder = null;
        
        prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }
    
    /**
     * Records the first visible row and its child's pixel offset so updateListAdapter can restore
     * the exact scroll with setSelectionFromTop; if row 12 is first and scrolled up by 30 px it
     * stores 12 and -30, and an empty list stores offset 0. With a playlist it also stores the
     * playback state name and current index.
     */
    private void saveListPosition() {
        final SharedPreferences prefs;
        final int index;
        final int top;
        
        index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        top = (v == null) ? 0 : v.getTop();
        
        prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor;
            
            editor = prefs.edit();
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

    static boolean isAutoPlayEnabled() { return autoPlayEnabled; }

    /**
     * True only when audioService is set, a local playlist exists and it contains the service's
     * playlist; callers use this to choose between sending service actions and moving the local
     * playlist.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&  playlist.containsPlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true when no telephony manager is available or its phone type is anything other than
     * PHONE_TYPE_NONE, and false only for a device reporting PHONE_TYPE_NONE; setRingtone and
     * onCreateContextMenu both depend on this exact result.
     */
    private boolean isWifiOnlyDevice() {
        final TelephonyManager tm;
        
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);  
    }
    
    /**
     * Builds a plain-text ACTION_SEND intent. The service's track title comes first unless it
     * equals the no_track text, followed by the item's name for subtitle items; without a service
     * track the local playlist's current item goes through buildTrackTitle; if the text is still
     * empty the app name fills the listening_to string.
     */
    private Intent createShareIntent() {
        final AudioItem item;
        String msg;
        Intent intent;

        msg = "";
        if ((audioService != null) && audioService.hasTrack()) {
            final String trackTitle;
            final String subtitle;
            
            trackTitle = audioService.getTrackTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, trackTitle);
            }

            item = audioService.getCurrentItem();
            if ((item != null) && item.hasSubtitle()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                
                subtitle = item.getName();
                msg += subtitle;
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            msg = buildTrackTitle(playlist.getCurrentItem());
        }
        
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        return intent;
    }
    
    /**
     * Puts an indeterminate progress view on the refresh item; when the menu has not been built,
     * the request is kept in startProgressWhenReady and onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }
    
    /**
     * Removes the spinner and drops any pending request, so a later menu build does not start it
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Syncs the seek bar, times, title and buttons with the service. The bar is enabled only when
     * the service is playing this playlist; otherwise it is disabled and nothing else changes.
     * Position or duration -1 is shown as 0:00, and while the service plays progressRunnable is
     * posted one second later. A new seek listener is set on each call.
     */
    final void updateSeekBar() {
        final boolean isPlayingPlaylist;
        
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            isPlayingPlaylist = isPlayingPlaylist();
            if ((audioService != null) && isPlayingPlaylist) {
                int dur;
                
                seekBar.setEnabled(true);
                
                // The duration is the bar's maximum and the position its progress, so both come
                // from the service without scaling.
                if (audioService.hasTrack()) {
                    dur = audioService.getDuration();
                    seekBar.setMax(dur);
                    
                    // Fills in the title only when the cached view reference was cleared, as
                    // playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    
                    dur = audioService.getPosition();
                    if (dur != -1) {
                        seekBar.setProgress(dur);
                        setCurrentTime(TimeFormatter.formatTime(dur));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    
                    dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.formatTime(dur));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    // With no track loaded the bar resets to 0 but stays enabled.
                    seekBar.setProgress(0);
                }
                
                seekBar.setOnSeekBarChangeListener(new Audio40980SeekBarListener(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Sends the SAVE action to PlaylistManager for Audio40980_playlist.json; the playlist itself
     * goes through the manager's static current-playlist slot, set just before the service is
     * started.
     */
    final void savePlaylist() {
        Intent saveIntent;
        
        saveIntent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.action.SAVE", null, this, Audio40980_PlaylistManager.class);
        saveIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME", "Audio40980_playlist.json");
        Audio40980_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override()
    public void onBackPressed() {
        // Notifies ActivityTracker before the superclass handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Dispatches by view id. Play hands this playlist to the service and starts it at the
     * playlist's current index, or 0 with no playlist. Pause and stop only send the matching
     * service action. Previous and next go to the service when it plays this playlist; otherwise
     * they move the local current index and redraw the list, or toast when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        int id;
        Intent intent;
        BaseAdapter adapter;
        
        if (v != null) {
            id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.setPlayerType(0);
                    
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio40980");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                	intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // isPlayingPlaylist already checks audioService for null, so the service calls in
                // this branch have a bound service.
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null) {
                    this.playlist.previous();
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // No playlist
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null) {
                    // Moves only the local playlist's current index; nothing is sent to the
                    // service.
                    this.playlist.advance(AdvanceReason.MANUAL);
                    
                    adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // No playlist
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                final PlayOrder playOrder;
                
                // Toggles using the stored order from getPlaylistMode; any order other than
                // SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    playOrder = PlayOrder.SHUFFLE;
                    setPlaylistMode(playOrder, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    playOrder = PlayOrder.SEQUENTIAL;
                    setPlaylistMode(playOrder, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                final RepeatMode mode;

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; each step persists the
                // new mode and shows its message.
                mode = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * Maps a context item to an action by its group id; the item id holds the list position, which
     * listOffset turns into a playlist index. Groups 1 to 3 set a ringtone, notification or alarm
     * sound when that flag is on, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds, 11 to 13 and 19
     * manage downloads, 4 shares and 6 opens track info. Other groups and item id -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int index;
        final int groupId;
        Intent intent;
        boolean handled;
        final int itemId;
        
        handled = true;
        itemId = item.getItemId();
        if (itemId != -1) {
            index = listOffset + itemId;
            
            groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio40980");
                    break;
                case 15:
                    this.playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio40980");
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        final boolean shouldClear;
                        
                        // Acts only when the chosen row is the current track of the playlist the
                        // service is playing; a stop on any other row is ignored.
                        shouldClear = playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                        if (shouldClear) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        final boolean shouldClear;
                        
                        shouldClear = playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                        if (shouldClear) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    boolean playlistChanged;
        
                    // Resets the saved progress for the row's uri to 0. For the current track of
                    // the playing playlist the player also seeks to 0; for any other row only the
                    // cache service is involved, and the list is redrawn only when something
                    // changed.
                    if ((audioService != null) && (playlist != null)) {
                        final boolean shouldClear;
                        
                        shouldClear = playlist.containsPlaylist(audioService.getPlaylist()) && playlist.isCurrent(index);
                        if (shouldClear) {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            playlistChanged = true;
                        }
                        else {
                            playlistChanged = false;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                playlistChanged = true;
                            }
                        }
                        
                        if (playlistChanged) {
                            final BaseAdapter adapter;
                            
                            adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    
                    break;
                case 11:
                    AudioItem audio;
                    
                    if (playlist != null) {
                        audio = playlist.getItem(index);
                        // Only downloadable, non-live items are fetched. With the cache service
                        // bound the call is direct; otherwise the DOWNLOAD action carries the
                        // item's name as FROM_URI and AUTOPLAY true.
                        if ((audio != null) && audio.isDownloadable() && !audio.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getName(), false, true);
                            }
                            else {
                                intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audio.getName());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audio40980");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        audio = playlist.getItem(index);
                        // Same as group 11 but with the autoplay flag false and no analytics
                        // event.
                        if ((audio != null) && audio.isDownloadable() && !audio.getSource().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audio.getName(), false, false);
                            }
                            else {
                                intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audio.getName());
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it the request does
                    // nothing.
                    if ((playlist != null) && (audioCacheService != null)) {
                        audio = playlist.getItem(index);
                        if (audio != null) {
                            audioCacheService.cancelDownload(audio.getName());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        audio = playlist.getItem(index);
                        // Deletes through the bound cache service, or through the DELETE action
                        // when it is not bound.
                        if (audio != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audio.getName());
                            }
                            else {
                                intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", audio.getName());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        final String msg;

                        // Shares the chosen row rather than the playing track, using
                        // buildTrackTitle's text or the app name when that text is empty; failures
                        // are reported by toast and no activity is started.
                        if (playlist != null) {
                            audio = playlist.getItem(index);
                            if (audio != null) {
                                msg = buildTrackTitle(audio);

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, (msg.length() != 0) ? msg : getString(
                                        R.string.listening_to, ThemeHelper.getAppName(this, themeId)));
                            }
                            else {
                                intent = null;
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            intent = null;
                            
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        audio = playlist.getItem(index);
                        if (audio != null) {
                            final boolean isLiveStream = audio.getSource().isLive();

                            // Remembers the row's item and opens the progress dialog;
                            // onPrepareDialog for id 3 then starts the matching info task.
                            pendingTrackInfoItem = audio;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

    /**
     * Inflates the list and control bar, wires the buttons to onClick, applies the theme and
     * action bar, restores saved state, then obtains a playlist: an expandable one is loaded
     * through PlaylistManager, a fixed one is built from the track resource arrays and shown at
     * once. While PlaylistManager is already loading or expanding, no new request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The control bar lives in a ViewStub; setInflatedId(-1) leaves the inflated layout's own
        // id unchanged, and a null result hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if ( inflated ==null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A color string that fails to parse leaves the default text color.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Do nothing if color is not correctly specified.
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
        
        ImageButton button;
        
        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        View view;
        
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // The session is ended by Analytics.endSession in onStop.
        Analytics.startSession(this);
        
        // Resolved only once; an instance that already has a theme keeps it.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        
        final ActionBar actionBar;
        
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyActionBarTheme(this, actionBar, themeId);
        }
        
        final ListView list;
        
        list = getListView();
        // Long presses on rows then go through onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                    getResources(), R.drawable.audio40980_background_image);
        }

        final boolean showTrackInfoDialog;
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending info item counts as showing track info, which changes the load
            // age passed below.
            showTrackInfoDialog = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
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
            
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            showTrackInfoDialog = false;
        }
        
        needsListRefresh = false;
        if (!Audio40980_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio40980_track_types, R.array.Audio40980_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                
                // With the info dialog neither showing nor pending, a saved copy up to one day old
                // (24 × 60 × 60 × 1000 = 86400000 ms) is allowed; otherwise max age 0 is passed.
                loadPlaylist((!showingTrackInfo && !showTrackInfoDialog) ? 86400000L : 0L);
            }
            else {
                // Fixed playlists get the stored order and repeat mode at build time, so the list
                // reflects them without waiting for the service.
                playlist = new PlaylistBuilder(this)
                    .setId("Audio40980/playlist_351358_214224_40980")
                    .setTracks(this,
                            R.array.Audio40980_track_files,
                            R.array.Audio40980_track_titles,
                            R.array.Audio40980_track_descriptions,
                            R.array.Audio40980_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();
                updateListAdapter(list);
            }
        }
        else {
            // During a running load or expansion the flags are recomputed only on a fresh start,
            // since a recreated activity restored them from the bundle; the spinner is shown again
            // while expansion is underway.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio40980_track_types, R.array.Audio40980_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Audio40980_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        AppInitializer.initialize(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu: header from the item title, a track info entry, then ringtone,
     * notification, alarm and share entries by feature flag. Each entry uses the list position as
     * its item id and a group id that onContextItemSelected switches on. Rows outside the
     * playlist, or with no playlist, get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        final AdapterView.AdapterContextMenuInfo info;
        final int index;
        
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audio;
                
                audio = playlist.getItem(index);
                if (audio != null) {
                    menu.setHeaderTitle(audio.getTitle());
                    
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                
                // The ringtone entry also needs isWifiOnlyDevice to return true, the same check
                // setRingtone applies before starting the service.
                if (ringtoneEnabled && isWifiOnlyDevice()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Creates the managed dialogs: 0 is the about dialog, 2 the track info view with an OK button
     * and cancel listener, 3 an indeterminate progress dialog with its own cancel listener. Their
     * content is filled in onPrepareDialog, which runs before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        final ProgressDialog progressDialog;
        
        switch (id) {
            case 0:
                dialog = AboutDialog.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio40980OkClickListener(this))
                    .setOnCancelListener(new Audio40980DialogCancelListener(this))
                    .create();
                break;
            case 3:
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio40980ProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    /**
     * Inflates the options menu, gives the share provider an intent built now, so it describes the
     * track as of menu creation, and keeps the refresh item only when needRefreshAction is set,
     * replaying a pending spinner request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final com.actionbarsherlock.view.MenuInflater inflater;

        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
        	final MenuItem item;
        	final ShareActionProvider provider;
        	
            item = menu.findItem(R.id.share);
            if (item != null) {
                provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
           }
        } else {
            menu.removeItem(R.id.share);
        }

        ThemeHelper.applyMenuTheme(inflater, menu);
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running info task with interruption, drops the service and pending item
        // references, and clears both drawables of the background image before releasing the view
        // reference.
        ActivityTracker.onDestroy(this);
        
        super.onDestroy();
        
        AudioService service;
        
        service = audioService;
        
        // Cancel any running track info task.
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

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        final int index;
        
        // Turns the clicked row into a playlist index and plays it; a negative index is skipped,
        // but the superclass still receives the click.
        index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio40980");
        }
        
        super.onListItemClick(list, v, position, id);
    }

    /**
     * Handles the activity's own menu items, then lets ThemeHelper and finally the superclass try
     * anything not marked handled. The shuffle items leave handled false, so they also reach those
     * handlers; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent;
        boolean handled;
        
        handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                	intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before expansion replaces the playlist.
                saveListPosition();
                expandPlaylist();
                
                Analytics.trackEvent("Audio", "Refresh", "Audio40980");
                Analytics.trackEventNoValue("Audio", "Refresh", null);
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
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = audioService;
                    // Uses the service's current index when it plays this playlist, else the local
                    // one; with listOffset 0, index 20 selects row 20. An invalid index or no
                    // playlist falls through to the no_current_track toast.
                    int currentIndex = (service != null && isPlayingPlaylist())
                            ? service.getPlaylist().getCurrentIndex() : this.playlist.getCurrentIndex();
                    if (this.playlist.isValidIndex(currentIndex)) {
                        getListView().setSelection(currentIndex - listOffset);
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

        if (!handled) {
            handled = ThemeHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        // Persists the list position on every pause and resets configRetained, so only a retain
        // after this pause counts.
        ActivityTracker.onPause(this);
        
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    /**
     * For dialog 2 fills the info view from the stored fields; for dialog 3 starts the task that
     * fetches the info: a remote task for live streams, an asset task for packaged items and a
     * file task otherwise; for dialog 0 prepares the about dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        final TextView textView;
        
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            // The fields are written only while showingTrackInfo is set; otherwise the view keeps
            // its previous contents.
            if (showingTrackInfo && (trackInfoView != null)) {
                View v;
                
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
    
                v = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Heading, divider line and text are shown or hidden together, so an empty value
                // leaves no blank section; album, year, shoutcast and description below follow the
                // same pattern.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                    	artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                    	artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
    
                v = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                    	albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                    	albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
    
                v = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                    	yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                    	yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                
                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line); 
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                    	shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                    	shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                
                v = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line); 
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                    	descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posts the scroll runnable to the scroll view so it runs later on the
                            // UI thread rather than during this preparation.
                            scrollView.post(new Handler_scrollToBottom(this, scrollView));
                        }
                    }
                }
                else {
                    if (v != null) {
                        v.setVisibility(View.GONE);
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
        else if (id == 3) {
            final AudioItem audioItem;
            
            // Each branch stores the started task in trackInfoTask so onDestroy can cancel it.
            audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
                final boolean isLiveStream;
                
                isLiveStream = audioItem.getSource().isLive();
                if (isLiveStream) {
                    final RemoteInfoListener listener;
                    final RemoteInfoTask task;
                    
                    pendingTrackInfoItem = audioItem;
                    listener = new RemoteInfoListener(this, audioItem);
                    task = new RemoteInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(audioItem.getName());
                }
                else {
                    final AudioTrackInfoListener listener;
                    
                    pendingTrackInfoItem = audioItem;
                    listener = new AudioTrackInfoListener(this, audioItem);
                    
                    if (audioItem.isAsset()) {
                        final AssetInfoTask task;
                        
                        task = new AssetInfoTask(listener);
                        trackInfoTask = task;
                        try {
                            final String name;
                            final String assetFileName;
                            final String folderName;
                            
                            name = audioItem.getName();
                            folderName = (playlist != null) ? playlist.getFolder() : null;
                            // Asset paths are prefixed with the playlist's folder when it is set
                            // and not empty; folder audio and name a.mp3 give audio/a.mp3.
                            if ((folderName != null) && !"".equals(folderName)) {
                                assetFileName = folderName + "/" + name;
                            }
                            else {
                                assetFileName = name;
                            }
                            
                            task.execute(getAssets().openFd(assetFileName));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            
                            // If the asset cannot be opened, the pending state is cleared and the
                            // error is reported through the handler after this preparation
                            // returns.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Handler_trackInfoError(this, audioItem));
                            }
                        }
                    }
                    else {
                        final FileTrackInfoTask task;
                        
                        task = new FileTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.getName());
                    }
                }
            }
            else {
                // Without a pending item there is nothing to fetch; the handler reports it and an
                // analytics event records the error.
                if (handler != null) {
                    handler.post(new Handler_nullAudioItem(this));
                }
                
                Analytics.trackEventNoValue("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            AboutDialog.prepare(dialog);
        }
    }

    /**
     * Checks the submenu entries matching the stored play order and repeat mode each time the menu
     * is shown, so they follow changes made with the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            
            if (subMenu != null) {
                final int id;
                
                id = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                
                final RepeatMode mode;
                
                mode = getRepeatMode();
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
                
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists checks PlaylistManager's status: EXPANDED runs the expansion again,
     * SAVED reloads the saved copy allowing one day of age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        PlaylistStatus status;
        
        super.onRestart();
        
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            
            status = Audio40980_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand playlist.
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Load playlist.
                loadPlaylist(86400000L);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Stores the list state only; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @SuppressWarnings("deprecation")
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
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the mark.
        configRetained = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and what is needed to bring back the track info flow, the
     * refresh spinner and the title after recreation. TrackInfoScrollY is written only while the
     * info dialog shows; onCreate reads it with default 0.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        
        listState = getListView().onSaveInstanceState();
        outstate.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outstate.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            final View v;
    
            v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
    
        outstate.putString("TrackInfoTitle", trackInfoTitle);
        outstate.putString("TrackInfoAlbum", trackInfoAlbum);
        outstate.putString("TrackInfoArtist", trackInfoArtist);
        outstate.putString("TrackInfoYear", trackInfoYear);
        outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outstate.putString("TrackInfoDescription", trackInfoDescription);
    
        outstate.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outstate.putBoolean("NeedRefreshAction", needRefreshAction);
        outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outstate.putString("StatusText", statusText);
    }

    /**
     * Reads the player type, binds to AudioService with the START action unless a binding exists
     * or is pending, registers receivers for service state, ringtone results and playlist manager
     * results, then syncs the seek bar.
     */
    @Override
    protected void onStart() {
        final IntentFilter audioServiceFilter;
        final IntentFilter setRingtoneServiceFilter;
        final IntentFilter playlistManagerFilter;
        
        super.onStart();
        
        ActivityTracker.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            final Intent intent;

            bindRequested = true;
            
            intent = new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null, and onStop nulls it
        // after unregistering, so repeated starts do not register a receiver twice.
        if (audioServiceReceiver == null) {
            audioServiceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio40980AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            setRingtoneServiceFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            setRingtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio40980SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneServiceFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            playlistManagerFilter = new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40980.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Audio40980PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        
        updateSeekBar();
        
        Analytics.trackScreen(this, "Audio");
    }

    /**
     * Undoes onStart: saves an expandable playlist unless PlaylistManager is already saving or
     * expanding, cancels the load task, unbinds, unregisters and nulls the receivers, drops cached
     * views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable && !Audio40980_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinds only when serviceBound is set; a bind that is still pending leaves bindRequested
        // as it is.
        if (serviceBound) {
            unbindService(playerConnection);
            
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
        
        // Drop cached view references.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
    
}
