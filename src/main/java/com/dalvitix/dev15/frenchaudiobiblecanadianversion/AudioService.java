/*
 * Owns one PlayerEngine and plays the items of a Playlist handed in through setPlaylist. Command
 * intents, whose action is ACTION_PREFIX plus a verb, are dispatched in onStartCommand.
 * playCurrentItem picks an asset, a cached file or the network uri and passes it to prepare, which
 * sets Preparing and calls prepareAsync. onPrepared then calls resume, which takes audio focus,
 * shows the foreground notification and starts the player. When a track ends the playlist advances
 * or the service stops; an error releases the player. Each state change goes through
 * setPlaybackState, which broadcasts it to this app only.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays the current item of its playlist and broadcasts each change to the screens.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Action strings are this prefix plus PLAY, PAUSE, STOP, SKIP or REWIND, matched exactly in
     * onStartCommand.
     */
    public static final String ACTION_PREFIX = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.audio.action.";
    public static final String BROADCAST_PREFIX = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.";
    /**
     * Extra keys are this prefix plus names such as TRACK_INDEX, PLAYER_TYPE, STATE and
     * SEEK_POSITION; senders and receivers have to build the same strings.
     */
    public static final String EXTRA_PREFIX = "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.";
    private static final String CHANNEL_ID = "playback";
    /**
     * Every updateNotification call reuses this id, so each call replaces the one notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Null before the first prepare and again after releasePlayer. Getters that use it check
     * hasTrack first.
     */
    PlayerEngine player;
    /**
     * Starts without focus, so the first startPlayback requests it.
     */
    FocusState audioFocus = FocusState.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    PlaybackState playbackState = PlaybackState.Stopped;
    private Playlist playlist;
    /**
     * Null while a URL intent is playing. getNowPlayingText then falls back to currentUri.
     */
    private AudioItem currentItem;
    private String currentUri;
    /**
     * True for URL intents and for network items with no cached file. False for assets and cached
     * files.
     */
    private boolean streaming;
    /**
     * Echoed in every STATE_CHANGED broadcast. PLAY intents can overwrite it.
     */
    private int playerType;

    int getMediaType() {
        return 0;
    }

    int getSourceType() {
        return 0;
    }

    public String getPlayAction() {
        return ACTION_PREFIX + "PLAY";
    }

    public String getPauseAction() {
        return ACTION_PREFIX + "PAUSE";
    }

    public String getStopAction() {
        return ACTION_PREFIX + "STOP";
    }

    public String getSkipAction() {
        return ACTION_PREFIX + "SKIP";
    }

    public String getRewindAction() {
        return ACTION_PREFIX + "REWIND";
    }

    public String getStartAction() { return getPlayAction(); }

    public String getNextAction() { return getSkipAction(); }

    public String getPrevAction() { return getRewindAction(); }

    public String getPreviousAction() { return getRewindAction(); }

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(this);
        // Notification channels exist only from API 26. IMPORTANCE_LOW posts the playback
        // notification without sound.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with unknown actions fall through and do nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                handlePlayIntent(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        // The system does not recreate the service after killing it unless a new start intent
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Plays the item at the intent's TRACK_INDEX; the item already loaded is resumed rather than
     * loaded again.
     */
    void handlePlayIntent(Intent intent) {
        // The player type is stored before the playlist check, so it is kept even when nothing
        // plays.
        playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
        if (playlist == null) {
            return;
        }
        // A missing TRACK_INDEX defaults to the current index, so a plain PLAY acts on the current
        // item.
        int index = intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        // Suppose item 2 is paused and an intent asks for index 2: the item matches, so playback
        // resumes. While Preparing the intent is ignored, because onPrepared starts playback.
        // Index 3, or any index while Stopped, loads the item afresh.
        if (playbackState != PlaybackState.Stopped && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
            if (playbackState != PlaybackState.Preparing) {
                resume();
            }
        } else {
            playCurrentItem();
        }
    }

    /**
     * Plays the intent's data URI on its own, outside the playlist.
     */
    void handleUrlIntent(Intent intent) {
        // With currentItem null, a later PLAY for a playlist item never matches it and reloads.
        currentItem = null;
        streaming = true;
        prepare(intent.getDataString(), false, false);
    }

    void pauseIfPlaying() {
        if (playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (playbackState == PlaybackState.Paused) {
            handlePlayIntent(intent);
        }
    }

    /**
     * The user's pause gives up audio focus; a pause for lost focus keeps listening for it.
     */
    void pause(boolean abandonFocus) {
        // In Paused, Preparing or Stopped this does nothing.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            stopForeground(true);
            if (abandonFocus) {
                giveUpAudioFocus();
            }
        }
    }

    void skip() {
        // When advance returns false, playback is left as it is.
        if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
            playCurrentItem();
        }
    }

    void rewind() {
        if (playlist != null && playlist.size() > 0) {
            playlist.previous();
            playCurrentItem();
        }
    }

    void stop() {
        // Calling stop while already stopped skips the release and the broadcasts but still calls
        // stopSelf.
        if (playbackState != PlaybackState.Stopped) {
            releasePlayer();
            setPlaybackState(PlaybackState.Stopped);
            onPlaybackStopped();
        }
        stopSelf();
    }

    private void resume() {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getCurrentTitle());
        startPlayback();
    }

    private void playCurrentItem() {
        AudioItem item = playlist.getCurrentItem();
        // A null current item stops the service instead of preparing.
        if (item == null) {
            stop();
            return;
        }
        currentItem = item;
        streaming = false;
        // An asset wins first, then a cached copy, then the network uri. Only the network branch
        // marks the item as streaming.
        if (item.isAsset()) {
            prepare(item.getAssetPath(playlist.getFolder()), true, false);
        } else if (item.getLocalFile().exists()) {
            prepare(item.getLocalFile().getPath(), false, false);
        } else {
            streaming = true;
            prepare(item.getUri(), false, item.getSource().isLiveStream());
        }
    }

    /**
     * Loads an asset, a file or a URL into the player and prepares it; playback starts in
     * onPrepared. A source that cannot be opened is reported like a failed prepare.
     */
    private void prepare(String uri, boolean asset, boolean live) {
        // Stored before any failure, so the error message and seek broadcasts refer to this
        // source.
        currentUri = uri;
        // The first call builds and wires the engine. Later calls reset it to idle, which
        // MediaPlayer needs before setDataSource can be called again, and broadcast position 0.
        if (player == null) {
            player = new PlayerEngine();
            // Keeps the CPU awake during playback; this needs the WAKE_LOCK permission.
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
            onPlaybackReset();
        }
        player.live = live;
        try {
            if (asset) {
                // Assets sit inside the APK, so the engine needs the descriptor's offset and
                // length. The descriptor can be closed once setDataSource returns.
                AssetFileDescriptor afd = getAssets().openFd(uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(uri);
            }
        } catch (IOException e) {
            // onError releases the player and sets Stopped. The return stops prepareAsync from
            // being called on the now-null player.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // The state and the TRACK_CHANGED broadcast go out before prepareAsync, so onPrepared
        // cannot arrive ahead of them.
        setPlaybackState(PlaybackState.Preparing);
        onSourceChanged(uri);
        updateNotification(getCurrentTitle());
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        resume();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called
        // after it.
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        onPlaybackError();
        return true;
    }

    void startPlayback() {
        // If the focus request is refused, playback still starts and audioFocus keeps its old
        // value.
        updateAudioFocus();
        player.start();
    }

    void updateAudioFocus() {
        if (audioFocus != FocusState.Focused && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            audioFocus = FocusState.Focused;
        }
    }

    /**
     * Pauses when another app takes the focus; ducking is left to the system.
     */
    void onFocusChanged(FocusState focus) {
        audioFocus = focus;
        // Other focus states, such as ducking, are only recorded.
        if (focus == FocusState.NoFocusNoDuck) {
            pause(false);
        }
    }

    private void giveUpAudioFocus() {
        // If abandoning fails, the state stays Focused.
        if (audioFocus == FocusState.Focused && audioFocusHelper.abandonFocus()) {
            audioFocus = FocusState.NoFocusNoDuck;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Nulling the field makes the next prepare build a fresh engine.
            player.release();
            player = null;
        }
        stopForeground(true);
        giveUpAudioFocus();
    }

    /**
     * Moves on as the playlist's repeat mode says when a track ends, or stops after the last.
     */
    protected void onPlaybackCompleted() {
        if (playlist != null && playlist.advance(AdvanceReason.AUTOMATIC)) {
            playCurrentItem();
        } else {
            stop();
        }
    }

    protected void onPlaybackError() {
        // Broadcasts ERROR with a message formatted from the current title.
        sendBroadcast(broadcastIntent("ERROR").putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", getString(R.string.audio_error_unable_to_play, getCurrentTitle())));
    }

    protected void onPlaybackReset() {
        sendBroadcast(broadcastIntent("POSITION_CHANGED").putExtra(EXTRA_PREFIX + "SEEK_POSITION", 0));
    }

    protected void onPlaybackStopped() {
        sendBroadcast(broadcastIntent("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", ""));
    }

    protected void onSourceChanged(String uri) {
        // TRACK_INDEX is -1 when no playlist is set.
        sendBroadcast(broadcastIntent("TRACK_CHANGED").putExtra(EXTRA_PREFIX + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1));
        sendBroadcast(broadcastIntent("NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getCurrentTitle()));
    }

    protected void onSourceSeeked(String uri, long offsetMs) {
        // The cast to int holds offsets up to about 24 days in milliseconds.
        sendBroadcast(broadcastIntent("POSITION_CHANGED").putExtra(EXTRA_PREFIX + "SEEK_POSITION", (int) offsetMs));
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        // The state is sent by enum name, so receivers can turn it back with
        // PlaybackState.valueOf.
        sendBroadcast(broadcastIntent("STATE_CHANGED").putExtra(EXTRA_PREFIX + "STATE", state.name()).putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType));
    }

    private Intent broadcastIntent(String name) {
        Intent intent = new Intent(BROADCAST_PREFIX + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the package keeps these broadcasts inside this app.
        intent.setPackage(getPackageName());
        return intent;
    }

    /**
     * Shows the ongoing notification, making this a foreground service while a track plays.
     */
    void updateNotification(String text) {
        // The channel-taking Builder constructor exists only from API 26.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build());
    }

    public String getNowPlayingText() {
        // Gives the item title if there is an item, else the raw uri, else an empty string.
        if (currentItem != null) {
            return currentItem.getTitle();
        }
        return currentUri != null ? currentUri : "";
    }

    String getCurrentTitle() { return getNowPlayingText(); }

    public String getTrackTitle() { return getNowPlayingText(); }

    public String getTrackName() { return getNowPlayingText(); }

    public String getStatusText() { return getNowPlayingText(); }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public PlaybackState getPlaybackState() { return getState(); }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isPreparing() {
        return playbackState == PlaybackState.Preparing;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    public boolean isIdle() { return isStopped(); }

    public boolean isLoading() { return isStopped(); }

    public boolean isAutoStart() { return isStopped(); }

    public boolean isAutoPlay() { return isStopped(); }

    public boolean hasPendingStart() { return isStopped(); }

    public boolean shouldAutoPlay() { return isStopped(); }

    public boolean hasIdleState() { return isStopped(); }

    public boolean hasTrack() {
        return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
    }

    public boolean isActive() { return hasTrack(); }

    public boolean isPrepared() { return hasTrack(); }

    public boolean hasTrackLoaded() { return hasTrack(); }

    public boolean shouldAutoPlayOther() { return hasTrack(); }

    public boolean isPlayingOther() { return hasTrack(); }

    public boolean isStreaming() {
        return streaming;
    }

    public int getPosition() {
        // Returns -1 unless Playing or Paused, including while Preparing.
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getCurrentPosition() { return getPosition(); }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        // Seeks only when the engine reports SEEK_TO support, then broadcasts the new position.
        if (hasTrack() && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(position);
            onSourceSeeked(currentUri, position);
        }
    }

    public void seek(int position) { seekTo(position); }

    public void setSeekPosition(int position) { seekTo(position); }

    public void setSavedPosition(int position) { seekTo(position); }

    public void setQueuePosition(int position) { seekTo(position); }

    public void setBufferedPosition(int position) { seekTo(position); }

    public RepeatMode getRepeatMode() {
        // Falls back to OFF when no playlist is set; getPlayOrder likewise falls back to
        // SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * The screens pass a resume hint; a prepared track always starts playing, so it is not kept.
     */
    public void setAutoResume(boolean autoResume) {
    }

    public void setPosition(int playerType) { setPlayerType(playerType); }

    public void setStartPosition(int playerType) { setPlayerType(playerType); }

    public void setResumePosition(int playerType) { setPlayerType(playerType); }

    public void setSelectedIndex(int playerType) { setPlayerType(playerType); }

    public void setResumePosition(boolean autoResume) { setAutoResume(autoResume); }

    public void setTitle(boolean autoResume) { setAutoResume(autoResume); }

    public void applySettings(boolean autoResume) { setAutoResume(autoResume); }

    public void setPlaybackPosition(boolean autoResume) { setAutoResume(autoResume); }

    public void applyPlaylistState(boolean autoResume) { setAutoResume(autoResume); }

    public void setMode(boolean autoResume) { setAutoResume(autoResume); }

    public void setPlaylistKey(boolean autoResume) { setAutoResume(autoResume); }

    public void restorePosition(boolean autoResume) { setAutoResume(autoResume); }

    public void setPlaybackIndex(boolean autoResume) { setAutoResume(autoResume); }

    public void setPlaybackMode(boolean autoResume) { setAutoResume(autoResume); }

    public void configure(boolean autoResume) { setAutoResume(autoResume); }

    public void setPlayMode(boolean autoResume) { setAutoResume(autoResume); }

    public void setClient(boolean autoResume) { setAutoResume(autoResume); }

    public void applyPlayOrder(boolean autoResume) { setAutoResume(autoResume); }
}
