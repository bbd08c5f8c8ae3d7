/*
 * Updates the Audio40979 playback screen from audio-service broadcasts. State changes drive the
 * play/pause buttons, time display, seek bar and title, then refresh the list. Position changes
 * move the seek bar and label, now-playing text and error messages set the title, and track
 * changes are ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40979AudioServiceReceiver extends BroadcastReceiver {

    final Audio40979 activity;


    public Audio40979AudioServiceReceiver(Audio40979 activity0) {
        super();
        this.activity = activity0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Ignore broadcasts unless the service plays this activity's playlist.
        if (! activity.isCurrentPlaylistActive()) {
            return;
        }

        if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {

            String stateString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
            // The player type extra is read and discarded.
            intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
            // valueOf throws when the state extra is missing or names no PlaybackState constant.
            PlaybackState type = PlaybackState.valueOf(stateString);

            switch (type) {
            case Preparing:
                if (activity.audioService != null) {
                    // The title comes from the service status text only when a service is bound.
                    activity.setTrackTitle(activity.audioService.getStatusText());
                }
                activity.updatePlayPauseButtons(true);
                activity.showCurrentTime();

                // Preparing restarts from zero, so the bar and the label are both reset, the label
                // to "0:00".
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setCurrentTime("0:00");
                break;

            case Stopped:
                activity.resetSeekBar();
                activity.updatePlayPauseButtons(false);
                activity.showCurrentTime();

                // The title is cleared only when the status text exists and is not the no-track
                // string, so that message stays after a stop.
                if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    activity.setTrackTitle("");
                }
                break;

            case Playing:
                activity.refreshPlaybackUi();
                activity.updatePlayPauseButtons(true);
                activity.showCurrentTime();
                break;

            case Paused:
                activity.updatePlayPauseButtons(false);
                // Paused keeps the current time but makes it blink instead of resetting it.
                activity.blinkCurrentTime();
                break;

            default:
                break;
            }

            // The list refresh runs after every state change, even for states with no case.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {

            // Without a seek bar the position broadcast is ignored. Otherwise the position extra,
            // 0 if absent, drives both the bar and the formatted label.
            if (activity.seekBar != null) {

                int value = 0;
                value = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(value);
                activity.setCurrentTime(TimeFormatter.format(value));
            }

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            String nowPlayingText = intent.getStringExtra(
                "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
            // Missing or empty text becomes the no-track string. Otherwise the title is blanked
            // when the service is stopped and the status text is set to something other than
            // no-track. For example, "Psalm 23" after a stop, with a track name in the status
            // text, yields "".
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = activity.getString(R.string.no_track);
            } else if (activity.audioService != null) {
                PlaybackState state = activity.audioService.getState();
                if (state == PlaybackState.Stopped) {
                    if (activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
            }
            activity.setTrackTitle(nowPlayingText);

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {

            // Nothing to update for a track change.

        } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
            // A null message leaves the title unchanged.
            if (message != null) {
                activity.setTrackTitle(message);
            }
        }

    }

}
