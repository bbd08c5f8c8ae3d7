/*
 * Plays soundboard clips on top of AudioService, which supplies the playback machinery; this class
 * provides the action strings, type codes, audio-focus request and play handling. Intents arrive
 * in onStartCommand and are sent by action to the inherited playback controls. A repeated PLAY
 * restarts the current clip from the beginning when the player can seek. The playback lifecycle
 * callbacks do nothing here, and once the player is prepared the state is set to Playing, the
 * notification is updated and playback starts.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    final int getMediaType() {
        return 1;
    }

    @Override
    final int getSourceType() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackCompleted() {
    }

    @Override
    protected final void onPlaybackError() {
    }

    @Override
    protected final void onPlaybackReset() {
    }

    @Override
    protected final void onPlaybackStopped() {
    }

    @Override
    protected final void onSourceChanged(String varName) {
    }

    @Override
    protected final void onSourceSeeked(String varName, long varOffset) {
    }

    @Override
    final void updateAudioFocus() {
        // Requests focus only when it is not already held and a helper exists; the state becomes
        // Focused only if the request succeeds.
        if (audioFocus != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus(3)) {
            audioFocus = FocusState.Focused;
        }
    }

    @Override
    final void handlePlayIntent(Intent intent) {
        // Seeking to 0 before the base handling makes PLAY on a clip that is already playing
        // restart it.
        if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(0);
        }
        super.handlePlayIntent(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    /**
     * Also handles URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED, which have no getter; unknown actions
     * and null intents do nothing. START_NOT_STICKY tells the system not to recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int j) {
        if (intent != null) {
            String s = intent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PLAY".equals(s)) {
                handlePlayIntent(intent);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PAUSE".equals(s)) {
                pause(true);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.SKIP".equals(s)) {
                skip();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.STOP".equals(s)) {
                stop();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.REWIND".equals(s)) {
                rewind();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.URL".equals(s)) {
                handleUrlIntent(intent);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PAUSE_IF_PLAYING".equals(s)) {
                pauseIfPlaying();
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.soundboard.action.PLAY_IF_PAUSED".equals(s)) {
                playIfPaused(intent);
            }
        }
        return Service.START_NOT_STICKY;
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setPlaybackState(PlaybackState.Playing);
        // The notification text is the current title followed by the playing label in parentheses.
        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
    }


}
