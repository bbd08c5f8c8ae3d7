/*
 * Mirrors playback broadcasts on the activity's screen: state changes, seek position, now-playing
 * text and error messages. Every broadcast is ignored unless the activity reports that it is
 * playing this playlist. The receiver keeps the activity given at construction and reads and
 * writes its seekBar, statusText and audioService members directly, so those may be null and are
 * checked before use.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40994AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction, so each receiver instance updates only the activity that created it.
     */
    final Audio40994 activity;

    public Audio40994AudioServiceReceiver(Audio40994 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Gate for all actions; while another playlist is playing, no view here changes.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                String data = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // The state extra must exactly name a PlaybackState constant; a missing or unknown
                // name makes valueOf throw.
                PlaybackState state = PlaybackState.valueOf(data);
                switch (state) {
                // A new track is loading, so the title is taken from the service when one is
                // present, and the progress and elapsed time start again from zero.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitleText(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.showCurrentTime();
                    // Blank the title only when it does not already show the no-track text, so
                    // that placeholder stays.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // clear any previous track name
                        activity.setTrackTitleText("");
                    }
                    break;

                case Playing:
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.showCurrentTime();
                    break;

                // Paused blinks the elapsed time instead of showing it steadily.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.blinkCurrentTime();
                    break;

                default:
                    break;

                }
                // Redraw the list after every handled state so its rows match the new state; the
                // cast requires the adapter to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra reads as position 0; the same value sets both the seek bar
                    // and the time text, keeping them in step.
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Missing or empty text falls back to the no-track string; otherwise the text is
                // blanked when the service is stopped and the title is not already the no-track
                // text.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // clear any previous track name
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitleText(nowPlayingText);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do on track change
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it is.
                if (message != null) {
                    activity.setTrackTitleText(message);
                }
            }
        }

    }
}
