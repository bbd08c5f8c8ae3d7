/*
 * Runs one playlist screen from creation to stop. onCreate wires the controls and either builds
 * the playlist straight from four resource arrays or asks the playlist manager service to load or
 * expand it; onStart binds AudioService and registers three receivers built with this activity;
 * onStop saves the playlist, unbinds and unregisters them again. Playback commands go to the
 * service as started intents carrying a track index, and context-menu actions are told apart by
 * group id, with row positions turned into playlist indexes by adding itemOffset. Dialogs 2 and 3
 * share pendingItem and the info fields: 3 fetches track details and 2 shows them.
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
 * Playlist screen for one audio set: binds to AudioService for playback, asks
 * Audio40971_PlaylistManager to load, expand and save the playlist, and keeps the shuffle and
 * repeat choices in shared preferences so every screen reads the same values.
 */
public class Audio40971 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by every instance; onCreate asks it whether the action bar should offer home-as-up
     * for the list screen.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Vertical scroll of the track info dialog, written in onSaveInstanceState only while that
     * dialog shows and reset to 0 by prepareTrackInfo.
     */
    int scrollPosition;
    /**
     * These six strings fill dialog 2; in onPrepareDialog a null or empty value hides its heading,
     * divider and text together. All six are saved and restored across recreation.
     */
    String infoName;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoStreamStatus;
    String infoDescription;
    /**
     * Task fetching details for pendingItem; onDestroy cancels it and resumeUpdates or a failed
     * asset open clears it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose details dialog 3 fetches. It is saved across recreation, and when it comes back
     * non-null onCreate asks for a playlist load with a zero max age.
     */
    AudioItem pendingItem;
    RingtoneTask ringtoneTask;
    private boolean retainingConfig;
    /**
     * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Refresh entry of the options menu. It is null before the menu exists or when refresh isn't
     * offered; requests made meanwhile are held in refreshing.
     */
    private MenuItem refreshItem;
    /**
     * True when a spinner was asked for before refreshItem existed; onCreateOptionsMenu shows it
     * then. Saved across recreation.
     */
    private boolean refreshing;
    /**
     * Whether onCreateOptionsMenu keeps the refresh entry; set in onCreate when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    /**
     * Whether the track resources form an expandable playlist; it picks the loading path in
     * onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    private ImageView backgroundView;
    /**
     * Found lazily and set to null in onStop, so it is looked up again on the next start;
     * updateViews looks it up on every call.
     */
    SeekBar seekBar;
    private TextView titleView;
    /**
     * Current time label; setTimeText writes it and startBlinking makes it visible.
     */
    TextView blinkView;
    boolean blinkVisible;
    private TextView totalTimeView;
    /**
     * Last title passed to setTrackTitle, even when no title view exists. Kept so it can be
     * compared with the no-track string and saved across recreation.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private Audio40971PlaylistManagerReceiver playlistReceiver;

    /**
     * When true, updateList starts track 0 once both playlist and service exist, then clears it;
     * onCreate sets it false.
     */
    boolean playOnConnect;
    /**
     * serviceBound is read before unbinding; bindRequested keeps onStart and playTrack from
     * binding again while a bind is pending. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * This screen's playlist. It may differ from the one the service plays, and canSeek compares
     * the two.
     */
    Playlist playlist;
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Bound cache service or null; several context actions fall back to started intents to
     * AudioCacheService when it is null.
     */
    AudioCacheService cacheService;

    private Audio40971AudioServiceReceiver audioServiceReceiver;
    private Audio40971SetRingtoneReceiver ringtoneReceiver;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask4 refreshTask;

    /**
     * Context menu switches. With these values only the track info and share entries are added,
     * and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether the options menu keeps the share entry with an intent attached.
     */
    private boolean shareVisible = true;

    boolean trackInfoEnabled = false;
    /**
     * Whether the track info dialog is showing; when restored as true, onCreate requests the
     * playlist load with a zero max age.
     */
    boolean trackInfoShown;
    /**
     * Content of dialog 2, inflated once in onCreateDialog and filled each time in
     * onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * -1 means not yet resolved; onCreate then fetches the id from ThemeHelper.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use and reused, its text replaced on each showToast call.
     */
    private Toast toast = null;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Static flag returned by refreshPlaylistState.
     */
    private static boolean enabled = true;

    /**
     * Added to a list row to get a playlist index, and subtracted when selecting a row; it stays 0
     * unless assigned, so row 5 maps to track 5.
     */
    private int itemOffset;

    /**
     * Created when the activity is constructed, on that thread's looper; track info fallbacks are
     * posted to it so they run after the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Connection objects handed this activity; the playback one is used for bindService in onStart
     * and playTrack and for unbindService in onStop.
     */
    private ServiceConnection playbackConnection = new PlaybackConnectionVariant(this);
    private ServiceConnection cacheConnection = new CacheConnectionVariant(this);

    /**
     * Runs BlinkRunnableVariant; startBlinking starts it and stopProgressDisplay stops it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableVariant(this));
    /**
     * Posted on the seek bar one second after updateViews finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdaterVariant(this);

    /**
     * Builds a "listening to" message for one item. With a title, the non-empty ones of article,
     * album and author follow in parentheses, joined by commas, and a link item adds its URI after
     * a space. Without a title the URI is used. Example: title "T", album "A", no article or
     * author gives "T (A)". A null item gives the message with an empty name.
     */
    private String getTrackLabel(AudioItem item)
    {
        String itemName = "";
        if (item != null)
        {
            // If the item has a title, use the item name plus the (article, album, author) info (if any)
            itemName = item.getTitle();
            if (itemName != null && itemName.length() > 0)
            {
                boolean appendArticle = false;
                boolean appendAlbum = false;
                boolean appendAuthor = false;
                boolean appendInfo = false;

                    String articleStr = item.getArticle();
                    // Each assignment inside the condition records whether that part exists, so
                    // the joining below knows which separators to add.
                    if ((appendArticle = (articleStr != null && articleStr.length() > 0)))
                    {
                        appendInfo = true;
                    }

                    String albumStr = item.getAlbum();
                    if ((appendAlbum = (albumStr != null && albumStr.length() > 0)))
                    {
                        appendInfo = true;
                    }

                    String authorStr = item.getAuthor();
                    if ((appendAuthor = (authorStr != null && authorStr.length() > 0)))
                    {
                        appendInfo = true;
                    }
                    if (appendInfo)
                    {
                        // Commas go only between parts that exist: article and author without
                        // album gives "(article, author)".
                        itemName += " (";
                        if (appendArticle)
                        {
                            itemName += articleStr;
                            if (appendAlbum)
                            {
                                itemName += ", " + albumStr;
                            }
                            if (appendAuthor)
                            {
                                itemName += ", " + authorStr;
                            }
                        }
                        else if (appendAlbum)
                        {
                            itemName += albumStr;
                            if (appendAuthor)
                            {
                                itemName += ", " + authorStr;
                            }
                        }
                        else if (appendAuthor)
                        {
                            itemName += authorStr;
                        }

                        itemName += ")";
                    }
                    // A link item carries its URI in the message so the shared text points to it.
                    if (item.isLink())
                    {
                        if (itemName.length() > 0)
                        {
                            itemName += " ";
                        }
                        itemName += item.getUri();
                    }
            }
            else
            {
                // No title - use the file or uri name
                itemName = item.getUri();
                // A null or empty URI becomes "", so the format call never receives null here.
                if (itemName == null || itemName.length() <= 0)
                {
                    itemName = "";
                }
                else
                {
                    itemName = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, itemName);
    }

    /**
     * Checks the request before handing it to SetRingtoneService: external storage must be
     * mounted, a playlist must exist, the index must be valid, live streams are refused, and a
     * plain ringtone needs a phone. Each failure shows a long toast. The item, its playlist folder
     * and the ringtone type go to the service as extras.
     */
    private void setAsRingtone(int index, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // isValidIndex is checked first, so an out-of-range index leads to the "could not
                // get item" toast.
                AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);    // Get the AudioItem at index in the current Playlist
                if (item != null)
                {
                    if (item.getMediaType().isLiveStream())
                    {
                        // This is a live stream - setting a ringtone or notification sound is disabled
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        // The result comes back later as a RINGTONE_SET or ERROR broadcast to
                        // ringtoneReceiver, registered in onStart.
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager
            // constants.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio40971_PlaylistManager to load the saved Audio40971_playlist.json, the file
     * savePlaylistToFile and expandPlaylist write. maxAgeMillis travels as an extra; onCreate
     * passes 0 or one day (86,400,000 ms) and onRestart one day.
     */
    private void requestPlaylistLoad(long maxAgeMillis)
    {
        Intent blockLoadIntent =
                new Intent("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.LOAD",
                        null, this, Audio40971_PlaylistManager.class);
        blockLoadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40971_playlist.json");
        blockLoadIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(blockLoadIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
     * restores the scroll saved by saveListPosition. When playOnConnect is set and both playlist
     * and service exist, it starts track 0 if the service is idle, or stopped on a different
     * playlist, and clears the flag so this happens once. A null list does nothing.
     */
    void updateList(final ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio40971));
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Both values come from the activity's own preferences written in saveListPosition
                // and default to 0, the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            if (playOnConnect && playlist != null && audioService != null)
            {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // A stopped service that already holds this playlist is not restarted, so
                // returning to the screen doesn't replay from track 0.
                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist))
                {
                    playTrack(0);
                }
                // Cleared even when nothing was started, so a later updateList can't start
                // playback.
                playOnConnect = false;
            }
        }
    }

    /**
     * Shows the shuffle-on icon only for SHUFFLE; SEQUENTIAL and any other value show the off
     * icon.
     */
    private void updatePlayOrderIndicator(PlayOrder playMode)
    {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            switch (playMode)
            {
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
     * Applies the order to this screen's playlist and to the service's playlist, shuffling each
     * for SHUFFLE, then updates the icon, stores the order's name under PLAYLIST_MODE and shows
     * msg when non-empty. Choosing SEQUENTIAL only sets the order and does not shuffle.
     */
    private void setPlayOrder(PlayOrder playOrder, String msg)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist playlist2 = audioService != null ? audioService.getPlaylist() : null;
        if (playlist2 != null)
        {
            playlist2.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                // The service's list is reshuffled only when there is no local playlist or
                // hasSameOrder reports a different order from the one just shuffled.
                if (playlist == null || !playlist2.hasSameOrder(playlist))
                {
                    playlist2.shuffle();
                }
            }
        }
        updatePlayOrderIndicator(playOrder);

        // commit writes synchronously, so getPlayOrder called right after, for example by
        // onPrepareOptionsMenu, reads the new value.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("PLAYLIST_MODE", playOrder.name());
                ed.commit();
            }
        }

        if (msg != null && msg.length() > 0 )
        {
            showToast(msg);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            switch (repeatMode)
            {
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
     * Sets the mode on the service and on this screen's playlist, each only if present, updates
     * the icon, stores the name under REPEAT_MODE and shows msg when non-empty. Unlike
     * setPlayOrder it sets the mode on the service itself, not on the service's playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if (msg != null && msg.length() > 0 )
        {
            showToast(msg);
        }
    }

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String msg)
    {
        if (msg != null && msg.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Shows pause while playing and play otherwise, but counts as playing only when canSeek holds:
     * if the service is playing another playlist, this screen shows the play button. Both buttons
     * are looked up once and cached.
     */
    void updatePlayPauseButtons(boolean isPlaying2)
    {
        boolean isPlaying = isPlaying2 && canSeek();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given uri has been downloaded to the audio cache
    boolean isAudioCached(String uri)
    {
        // False whenever the cache service isn't bound, even if the file exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Marks index as current, hands the playlist to the service with auto-resume off and starts
     * the service's play action with TRACK_INDEX. If the service isn't bound yet it binds with the
     * same intent; otherwise it refreshes the views at once.
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the list adapter, so updateList must have created it before
        // playTrack runs; a null item or missing service skips the rest.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio40971.this, audioService.getClass());
            playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX", (int) index);
            startService(playIntent);
            // Clearing the cached view makes updateViews reset the title from the service's
            // now-playing text.
            titleView = null;
            // bindRequested is set before bindService so onStart won't issue a second bind while
            // this one is pending.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateViews();
            }
        }
    }

    /**
     * Gives a new playlist to the service while keeping its place. If the service's list isn't
     * isSameAs this screen's playlist but isSamePlaylist as newList, the current index is carried
     * over; an unrelated service list leaves everything unchanged. The new list also takes the
     * service's playback state, then is set on the service. Without a service or a new list
     * nothing happens.
     */
    void applyPlaylist(Playlist newList)
    {
        if (audioService != null && newList != null)
        {
            Playlist curList = audioService.getPlaylist();
            if (curList != null)
            {
                Playlist.initialize();
                if (!curList.isSameAs(playlist))
                {
                    if (!curList.isSamePlaylist(newList))
                    {
                        return;
                    }
                    // The service list's own index is kept when it still points at the service's
                    // current item. Example: index 4 holding item X while X plays keeps 4;
                    // otherwise X is searched in newList, first by identity and then by URI.
                    int index = curList.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(curList.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem curItem = audioService.getCurrentItem();
                        index = -1;
                        if (curItem != null)
                        {
                            index = newList.indexOf(curItem);
                            if (index == -1)
                            {
                                index = newList.indexOfUri(curItem.getUri());
                            }
                        }
                    }
                    // An index of -1, or one outside newList, leaves newList's own current index
                    // as it was.
                    if (newList.isValidIndex(index))
                    {
                        newList.setCurrentIndex(index);
                    }
                }
                // Runs for both the same-list and the carried-over cases, so the list rows start
                // with the service's real state.
                newList.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.setPlayerType(0);
        }
    }

    /**
     * Looks up the total time label once and caches it; a layout without it makes this a no-op.
     */
    private void setTotalTimeText(String str)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(str);
        }
    }

    /**
     * Gives the display name used in the toasts of setAsRingtone; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String TypeName;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                TypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                TypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                TypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return TypeName;
    }

    /**
     * Writes the current time into blinkView, the view startBlinking makes visible.
     */
    void setTimeText(String str)
    {
        if (blinkView == null)
        {
            blinkView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkView != null)
        {
            blinkView.setText(str);
        }
    }

    /**
     * statusText is set before the view lookup, so comparisons and saved state see the title even
     * when no title view exists yet.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    /**
     * Builds a playlist carrying this screen's id, stored order, repeat mode and activity name,
     * without calling setTracks, and asks the manager to fill it from the four track resource
     * arrays and save the result to Audio40971_playlist.json. The spinner is shown once the
     * request is started. If the builder returns null, a toast is shown and the list is redrawn
     * with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent expandIntent =
                new Intent(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Audio40971_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Audio40971/playlist_351358_214224_40971")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setActivityName(getClass().getName())
                .build();
        if (newPlaylist != null)
        {
            // The playlist is published through the manager's static slot before the service is
            // started; savePlaylistToFile uses the same slot.
            Audio40971_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio40971_track_files);
            expandIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio40971_track_titles);
            expandIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio40971_track_descriptions);
            expandIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio40971_track_types);
            expandIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                    "Audio40971_playlist.json");
            expandIntent.putExtra(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF when nothing is
     * stored. valueOf throws IllegalArgumentException for a stored name that matches no constant.
     * The playlist, service and OFF fallbacks are reached only when repeatMode is still null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and valueOf throwing
     * for an unknown stored name.
     */
    final PlayOrder getPlayOrder()
    {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null)
        {
            if (playlist != null)
            {
                playOrder = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playOrder = audioService.getPlayOrder();
            }
            else
            {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and its pixel offset so setSelectionFromTop can restore the
     * exact scroll; an empty list stores top 0. Example: row 12 first and scrolled 30 px up gives
     * listIndex 12, listTop -30. The playlist's state and current track are stored too. These go
     * to the activity's own preferences, not the shared file used for order and repeat.
     */
    private void saveListPosition()
    {
        // Save the current list position
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View view = list.getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null)
            {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null)
                {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when the service exists and holds the same playlist as this screen; it gates the
     * pause button, prev and next through the service, seeking and the current-track lookup.
     */
    final boolean canSeek()
    {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Counts as having a phone unless the TelephonyManager reports PHONE_TYPE_NONE, so a null
     * manager leaves the answer true.
     */
    private boolean hasPhoneService()
    {
        boolean hasService = true;
        TelephonyManager teleMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (teleMan != null)
        {
            if (teleMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            {
                hasService = false;
            }
        }
        return hasService;
    }

    /**
     * Picks the share text in order: the service's now-playing text, plus the current item's link,
     * when the service has a track; else the label of the playlist's current item; else a generic
     * message with the app name. The no-track placeholder is not used as a title.
     */
    private Intent createShareIntent()
    {
        String shareString = "";

        if (audioService != null && audioService.hasTrack())
        {
            // The AudioService has a track loaded: base the message on the audio
            // that is currently loaded into the media player

            // Get the title of the current audio
            String itemName = audioService.getNowPlayingText();
            if (itemName != null && itemName.length() > 0 && !itemName.equals(getString(R.string.no_track)))
            {
                shareString = getString(R.string.listening_to, itemName);
            }

            // Append the item's link, if it has one
            AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
                if (item.isLink())
                {
                    if (shareString.length() > 0)
                    {
                        shareString += " ";
                    }
                    shareString += item.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // There is a playlist loaded, but the AudioService has no track loaded -
            // use the current item of the playlist

            // Get the current item from the playlist
            AudioItem item = playlist.getCurrentItem();

            // Get the description to use as the share message
            shareString = getTrackLabel(item);
        }
        if (shareString.length() == 0)
        {
            // Nothing playing - just generate a generic message
            shareString = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
        }

        // Create a Share intent with the share message
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        return shareIntent;
    }

    /**
     * With the menu item present, swaps in the indeterminate progress view; otherwise sets
     * refreshing so onCreateOptionsMenu shows it once the menu is built.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else
        {
            refreshing = true;
        }
    }

    /**
     * Puts the seek bar and time back to zero, looking up the seek bar again if onStop cleared it.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * refreshing is cleared even without a menu item, cancelling any spinner waiting for the menu.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Looks up the seek bar on every call and enables it only when canSeek holds. With a loaded
     * track it sets the maximum, position and time labels, a -1 position or duration showing 0:00,
     * restores the title when titleView was cleared, installs a seek listener and syncs the
     * buttons. Without seek rights the bar is disabled and the buttons are left unchanged.
     */
    final void updateViews()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && canSeek())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The service has a loaded track
                    seekBar.setMax(audioService.getDuration());
                    // titleView is cleared by playTrack and onStop, which is how a fresh title
                    // from the service is requested here.
                    if (titleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.formatTime(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.formatTime(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }
                    // progressUpdater is posted on the seek bar to run 1000 ms later.
                    if (audioService.isPlaying())
                    {
                        // The track is playing - start seek bar progression
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes this screen's playlist as the manager's current one and asks it to save under
     * Audio40971_playlist.json, the file requestPlaylistLoad reads.
     */
    final void savePlaylistToFile()
    {
        Intent intent =
                new Intent(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.action.SAVE",
                        null, this, Audio40971_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.PlaylistManager.extra.FILENAME",
                "Audio40971_playlist.json");
        Audio40971_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Does nothing until blinkView has been found, for example by setTimeText.
     */
    final void startBlinking()
    {
        if (progressTicker != null && blinkView != null)
        {
            progressTicker.start();
            blinkView.setVisibility(View.VISIBLE);
        }
    }

    final void stopProgressDisplay()
    {
        if (progressTicker != null)
        {
            progressTicker.stop();
        }
    }

    /**
     * Redraws both indicators from the stored preferences, not from the playlist.
     */
    final void startProgressUpdates()
    {
        updatePlayOrderIndicator(getPlayOrder());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * playSelected starts track 0 whatever row is selected; the other one-liners reset one field
     * each.
     */
    final void playSelected() { playTrack(0); }
    final void updatePlayButtons() { playOnConnect = false; }
    final void onCacheServiceLost() { ringtoneTask = null; }
    final void clearInfoTask() { pendingItem = null; }
    final void prepareTrackInfo() { scrollPosition = 0; }
    final void resumeUpdates() { trackInfoTask = null; }
    /**
     * Static bridges forward to TimeFormatter or to the instance methods above; refreshControls
     * returns false and refreshPlaylistState returns the static flag.
     */
    static String formatTime(int millis) { return TimeFormatter.formatTime(millis); }
    static boolean refreshControls() { return false; }
    static boolean refreshPlaylistState() { return enabled; }
    static void clearInfoTask(Audio40971 activity) { activity.clearInfoTask(); }
    static void prepareTrackInfo(Audio40971 activity) { activity.prepareTrackInfo(); }
    static void resumeUpdates(Audio40971 activity) { activity.resumeUpdates(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The back press is tracked before the superclass finishes the activity.
        ActivityTracker.trackBack(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons by view id. Play sends the playlist's current index, 0 without a
     * playlist, to the service; prev and next go through the service only when canSeek holds and
     * otherwise move the local playlist and redraw the list. The shuffle box toggles between two
     * orders, and the repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int viewId = v.getId();
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    // The service is given this screen's playlist before the play intent, so the
                    // index refers to that list.
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio40971.this, audioService.getClass());
                    playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.TRACK_INDEX",
                            playlist != null ? (int) playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    Analytics.trackEvent("Audio", "Play", "Audio40971");
                }
            }
            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio40971.this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio40971.this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (viewId == R.id.prev)
            {
                // Go to previous track
                if (canSeek())
                {
                    Intent prevIntent = new Intent(audioService.getPrevAction(), null, Audio40971.this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null)
                {
                    // Without control of the service, previous and next only move the local
                    // current index; nothing is played.
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next)
            {
                // Go to next track
                if (canSeek())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio40971.this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                PlayOrder playOrder = getPlayOrder();
                // Any order other than SEQUENTIAL counts as shuffle on, so the next click turns it
                // off.
                if (playOrder == PlayOrder.SEQUENTIAL)
                {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
                {
                    case OFF:
                        // Repeat was off - set to repeat one track
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        // Repeat was repeating one song - set to repeat all
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        // Repeat was repeating all songs - turn repeat off
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the row position set in onCreateContextMenu and becomes a playlist index
     * after adding itemOffset; -1 goes to the superclass. Groups 1–4 and 6 come from that menu,
     * and groups 11 to 19 are also decoded here. Unknown groups go to the superclass; every
     * handled group returns true, even when it did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Compensate for alternate starting point of playlist range (e.g. starting at 1)
        int selectedItem = item.getItemId();
        if (selectedItem != -1)
        {
            selectedItem += itemOffset;
            // The group id tells which context menu action was chosen
            switch (item.getGroupId())
            {
                case 1:
                    // Each ringtone type checks its switch again before acting.
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled)
                    {
                        setAsRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled)
                    {
                        setAsRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (playlist != null)
                        {
                            // Get the AudioItem at the user's selected item
                            AudioItem item2 = playlist.getItem(selectedItem);
                            // A null item gives an error toast and no share intent is started.
                            if (item2 != null)
                            {
                                // Get the description to use as the share message
                                String shareString = getTrackLabel(item2);
                                if (shareString.length() == 0)
                                {
                                    // No description - just generate a generic message
                                    shareString = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
                                }

                                // Create a Share intent with the share message
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null)
                    {
                        AudioItem item2 = playlist.getItem(selectedItem);
                        if (item2 != null)
                        {
                            if (item2.getMediaType().isLiveStream())
                            {
                                // Streaming
                            }
                            else
                            {
                                // Playlist item is a local track
                            }
                            // pendingItem is set before showDialog(3) because onPrepareDialog
                            // reads it to start the info task.
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist == null)
                    {
                        break;
                    }

                    AudioItem item2 = playlist.getItem(selectedItem);
                    if (item2 == null)
                    {
                        break;
                    }

                    // Non-downloadable items and live streams are skipped without feedback.
                    if (item2.isDownloadable() && !item2.getMediaType().isLiveStream())
                    {
                        // This is a download item
                        if (cacheService != null)
                        {
                            // Group 11 asks for playback after download, 12 doesn't: the bound
                            // service gets true or false as its third argument, and the intent
                            // path sets AUTOPLAY the same way.
                            cacheService.download(item2.getUri(), false, true);
                        }
                        else
                        {
                            Intent cmdIntent = new Intent(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cmdIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item2.getUri());
                            cmdIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", true);
                            startService(cmdIntent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio40971");
                    }
                    break;
                case 12:
                    if (playlist == null)
                    {
                        break;
                    }

                    AudioItem item3 = playlist.getItem(selectedItem);
                    if (item3 == null)
                    {
                        break;
                    }

                    if (item3.isDownloadable() && !item3.getMediaType().isLiveStream())
                    {
                        // This is a download item
                        if (cacheService != null)
                        {
                            cacheService.download(item3.getUri(), false, false);
                        }
                        else
                        {
                            Intent cmdIntent = new Intent(
                                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cmdIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item3.getUri());
                            cmdIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.AUTOPLAY", false);
                            startService(cmdIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist == null || cacheService == null)
                    {
                        break;
                    }

                    AudioItem item4 = playlist.getItem(selectedItem);
                    if (item4 == null)
                    {
                        break;
                    }

                    cacheService.cancelDownload(item4.getUri());
                    break;
                // Groups 14 and 15 do the same thing: play the chosen row and log a Play event.
                case 14:
                    playTrack(selectedItem);
                    Analytics.trackEvent("Audio", "Play", "Audio40971");
                    break;
                case 15:
                    playTrack(selectedItem);
                    Analytics.trackEvent("Audio", "Play", "Audio40971");
                    break;
                case 16:
                    if (audioService != null)
                    {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service holds.
                        if (playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)))
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null)
                    {
                        if (playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)))
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                case 18:
                    // Resets saved progress. For the current track of the service's playlist it
                    // zeroes the service's resume position and, when bound, the cache's progress
                    // record; for any other track it needs the cache service. The list is redrawn
                    // only when something changed.
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem))
                        {
                            audioService.setPlayerType(0);
                            audioService.setAutoResume(false);
                            audioService.setResumePosition(0);

                            if (cacheService != null)
                            {
                                this.cacheService.setProgress(playlist.getItemUri(selectedItem), 0);
                            }
                            changed = true;
                        }
                        else
                        {
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getItemUri(selectedItem), 0);
                                changed = true;
                            }
                            else
                            {
                                changed = false;
                            }
                        }
                        if (changed)
                        {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null)
                            {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist == null)
                    {
                        break;
                    }

                    AudioItem item5 = playlist.getItem(selectedItem);
                    if (item5 == null)
                    {
                        break;
                    }

                    // Deletion goes to the bound cache service, or to AudioCacheService as a
                    // started intent when it isn't bound.
                    if (cacheService != null)
                    {
                        cacheService.deleteItem(item5.getUri());
                    }
                    else
                    {
                        Intent cmdIntent = new Intent(
                                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                        cmdIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.FROM_URI", item5.getUri());
                        startService(cmdIntent);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the control stub, wires the click listeners, applies theme and background, restores
     * dialog and refresh state, then picks how to get the playlist: wait for a manager already at
     * work, ask it to load a saved copy when the tracks are expandable, or build the playlist
     * directly from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicView = (ViewStub) findViewById(R.id.music_controls);
        if (musicView != null)
        {
            musicView.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id rather than taking one
            // from the stub.
            musicView.setInflatedId(-1);
            View inflated = musicView.inflate();
            if (inflated == null)
            {
                // A failed inflation hides the stub instead of showing an empty area.
                musicView.setVisibility(View.GONE);
            }
            else
            {
                TextView v = (TextView) inflated.findViewById(R.id.track_title);
                if (v != null)
                {
                    try
                    {
                        v.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // Specified color is invalid
                    }
                }
            }
        }

        // The buttons are looked up here so their click listeners are set; later lookups reuse the
        // cached fields.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null)
        {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null)
        {
            v.setOnClickListener(this);
        }

        Analytics.start(this);

        // The theme is resolved only once per instance; a later call keeps the first id.
        if (themeId == -1)
        {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ThemeHelper.applyActionBar(actionBar, false, homeUpChecker.shouldUseHomeUp(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView list = getListView();
        // Registering the list makes a long press call onCreateContextMenu.
        registerForContextMenu(list);
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null)
        {
            ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio40971_background_image);
        }
        // True when a track info fetch was pending at save time; it forces a zero max age on the
        // load below.
        boolean oldCountRetrieved = false;
        if (savedInstanceState != null)
        {
            // Restore instance state information
            trackInfoShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                oldCountRetrieved = true;
            }
            infoName = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoStreamStatus = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // Restoring these three lets a recreated screen keep its spinner and refresh entry
            // before any manager broadcast arrives.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        playOnConnect = false;
        if (Audio40971_PlaylistManager.isLoadingOrExpanding(this))
        {
            // The playlist manager is already working - just get notifications when it is finished
            if (savedInstanceState == null)
            {
                // Need to determine if the playlist is expandable for purposes of refresh action and
                // for onStop()
                playlistExpandable = refreshNeeded =
                        Playlist.isExpandable(this,
                                R.array.Audio40971_track_types,
                                R.array.Audio40971_track_files);
            }
            // Only an expansion in progress shows the spinner; a plain load shows none.
            if (Audio40971_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        else
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio40971_track_types,
                    R.array.Audio40971_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;

                // Ask the PlaylistManager to load the playlist. A saved copy up to one day old is
                // accepted, unless track info was being shown or retrieved
                long refreshAge = trackInfoShown || oldCountRetrieved ? 0 : 24 * 60 * 60 * 1000;
                // The product 24*60*60*1000 = 86,400,000 fits in an int before widening to long.
                requestPlaylistLoad(refreshAge);
            }
            else
            {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // the same id expandPlaylist uses, and shown right away.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio40971/playlist_351358_214224_40971")
                        .setTracks(this,
                                R.array.Audio40971_track_files,
                                R.array.Audio40971_track_titles,
                                R.array.Audio40971_track_descriptions,
                                R.array.Audio40971_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setActivityName(getClass().getName())
                        .build();
                updateList(list);
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.trackCreate(this);
        AppInitializer.initialize(this);

        // The window manager's default display gives the rotation stored in rotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw row position
     * and its group id names the action that onContextItemSelected decodes. The ringtone entry
     * also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for the list view registered in onCreate, whose menus carry adapter
        // positions.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedItem = info.position + itemOffset;

        if (playlist != null && playlist.isValidIndex(selectedItem))
        {
            AudioItem item = playlist.getItem(selectedItem);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService())
            {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 2 is the track info dialog, 3 the spinner shown while it is fetched, 0 the about dialog;
     * other ids go to the superclass. Created dialogs are kept by the activity and onPrepareDialog
     * runs before each showing, which is where their content is set.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerDialogOkListener(this))
                        .setOnCancelListener(new PlayerDialogCancelListener(this))
                        .create();
                break;
            case 3:
                dialog = new ProgressDialog(this);
                ProgressDialog pd = (ProgressDialog) dialog;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new PlayerDialogCancelTaskListener(this));
                break;
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is built, so its text reflects the
     * track playing at that moment; the share option item rebuilds it on each use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        else
        {
            // Sharing is not shown - remove the share action from the options menu
            menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateMenu(mi, menu);

        // Only add the refresh action if the playlist cannot be generated locally
        if (refreshNeeded)
        {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that refreshItem is set.
            if (refreshing)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task, drops the service and pending item, and clears the background
     * image and drawable.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.trackDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Turns a row into a playlist index with itemOffset; a negative result, a row before the first
     * track, starts nothing.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int holderPos, long id)
    {
        int playlistIndex = holderPos + itemOffset;
        if (playlistIndex >= 0)
        {
            playTrack(playlistIndex);
            Analytics.trackEvent("Audio", "Play", "Audio40971");
        }
        super.onListItemClick(list, view, holderPos, id);
    }

    /**
     * handled decides whether ThemeHelper and then the superclass see the item. Shuffle entries
     * act and still set it false, so those handlers get them too, and repeat entries without a
     * playlist do the same.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent resumeIntent = new Intent(audioService.getStopAction(), null, Audio40971.this, audioService.getClass());
                    startService(resumeIntent);
                }
                break;
            case R.id.refresh:
                // The scroll is saved first so updateList can restore it when the expanded list is
                // shown.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio40971");
                Analytics.trackAction("Audio", "Refresh", null);
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    // Set the repeat mode to no repeat
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    // Set the repeat mode to repeat single track
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    // Set the repeat mode to repeat all tracks
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // When this screen controls the service, the service's list gives the index;
                    // otherwise the local one does. setSelection subtracts itemOffset to turn it
                    // back into a row.
                    int currentIndex = (service != null && canSeek())
                            ? service.getPlaylist().getCurrentIndex() : playlist.getCurrentIndex();
                    if (playlist.isValidIndex(currentIndex))
                    {
                        getListView().setSelection(currentIndex - itemOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached when there is no playlist or the index is invalid, for example -1.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled ? handled : ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.trackPause(this);
        super.onPause();
        // Saving here means updateList restores this scroll when the screen comes back or the list
        // is rebuilt.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills each field from the info strings, hiding heading, divider and text
     * together when a value is empty; the title instead falls back to a "no title" string. For
     * dialog 3, starts the info task for pendingItem: a remote task for live streams, an asset
     * task for asset items, and a file task otherwise. For dialog 0, updates the analytics notice.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (trackInfoShown && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (infoName != null && infoName.length() > 0)
                    {
                        titleText.setText(infoName);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoStreamStatus != null && infoStreamStatus.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(infoStreamStatus);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View headline = trackInfoView.findViewById(R.id.description_heading);
                View divider = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0)
                {
                    if (headline != null)
                    {
                        headline.setVisibility(View.VISIBLE);
                    }
                    if (divider != null)
                    {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll is posted so it runs after the dialog's layout, when the
                            // scroll view can reach the saved position.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (headline != null)
                    {
                        headline.setVisibility(View.GONE);
                    }
                    if (divider != null)
                    {
                        divider.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3)
        {
            final AudioItem curItem = pendingItem;
            if (curItem != null)
            {
                if (curItem.getMediaType().isLiveStream())
                {
                    pendingItem = curItem;
                    StreamInfoListenerVariant listener = new StreamInfoListenerVariant(this, curItem);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(curItem.getUri());
                }
                else
                {
                    pendingItem = curItem;
                    TrackInfoLoadedListener listener = new TrackInfoLoadedListener(this, curItem);
                    if (curItem.isAsset())
                    {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try
                        {
                            String fileName = curItem.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "audio" and uri "01.mp3" open "audio/01.mp3"; a null
                            // or empty folder opens the uri as is.
                            if (folderName != null && !"".equals(folderName))
                            {
                                fileName = folderName + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(afd);
                        }
                        catch (IOException ex)
                        {
                            // On failure the task and item are cleared and a fallback is posted,
                            // so it runs after dialog preparation returns.
                            ex.printStackTrace();
                            trackInfoTask = null;

                            // Could not open asset file
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoFallbackRunnable2(this, curItem));
                            }
                        }
                    }
                    else
                    {
                        FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
                        trackInfoTask = fileTask;
                        fileTask.execute(curItem.getUri());
                    }
                }
            }
            else
            {
                // No AudioItem to get track info for
                if (handler != null)
                {
                    // The error toast is posted rather than shown at once, so it appears after
                    // preparation finishes.
                    handler.post(new TrackInfoErrorToast(this));
                }
                Analytics.trackAction("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Update the sub-menu indicating which shuffle mode is active
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                PlayOrder playMode = getPlayOrder();

                MenuItem item2 = subMenu.findItem(
                        playMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item2 != null)
                {
                    item2.setChecked(true);
                }
            }
        }

        // Update the sub-menu indicating which repeat mode is active
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();

                int itemToCheck;
                switch (repeatMode)
                {
                    case OFF:
                        itemToCheck = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemToCheck = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemToCheck = R.id.repeat_mode_all;
                        break;
                    default:
                        itemToCheck = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item2 = subMenu.findItem(itemToCheck);
                if (item2 != null)
                {
                    item2.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's last recorded status: after an expansion it
     * expands again, after a save it reloads with a one day max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityTracker.trackRestart();
            PlaylistStatus status = Audio40971_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Kept until onResume, which applies it once the list exists.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The state is applied once and dropped, so later resumes keep the current scroll.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.trackResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks a configuration change in progress; onPause sets it back to false.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate and onRestoreInstanceState. The
     * scroll position is written only while the info dialog shows; otherwise onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", trackInfoShown);
        if (trackInfoShown && trackInfoView != null)
        {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null)
            {
                scrollPosition = v.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollPosition);
            }
        }
        outState.putString("TrackInfoTitle", infoName);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoStreamStatus);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService with the START action unless a bind is pending or done, registers the
     * three receivers not yet registered, and refreshes the views from whatever service state
     * exists.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.trackStart(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.setActionBarTheme(actionBar, themeId);

        // Get the player type from PodcastPreferences.
        playerType = PodcastPreferences.getPlayerType(this);

        // Start the AudioService if not already started
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent playIntent = new Intent(
                    "com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up the broadcast receiver
        if (audioServiceReceiver == null)
        {
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio40971AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio40971SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev15.frenchaudiobiblecanadianversion.Audio40971.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio40971PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // audioService may still be null here, in which case updateViews disables the seek bar.
        updateViews();

        Analytics.trackScreen(this, "Audio");
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, cancels the refresh
     * task, unbinds, unregisters every receiver and forgets cached views so the next start looks
     * them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio40971_PlaylistManager.isSavingOrExpanding(this))
        {
            // This activity has a refreshable playlist. If the Audio40971_PlaylistManager is already saving or
            // expanding the playlist, do not save it again.
            savePlaylistToFile();
        }

        if (refreshTask != null)
        {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // bindRequested is reset together with serviceBound so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are found again; hideRefreshProgress also cancels a
        // spinner waiting for the menu.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.trackStop(this);
        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
