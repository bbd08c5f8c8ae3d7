/*
 * Turns broadcasts from the audio service into updates of the Audio40982 screen's controls.
 * Nothing happens unless the activity reports that its own playlist is playing; once that holds,
 * the intent's action picks a branch. A state change maps the STATE extra to a PlaybackState,
 * adjusts the seek bar, elapsed-time text, play/pause buttons, progress updater and title, then
 * has the list adapter redraw. Position changes move the seek bar and time text, now-playing text
 * changes set the title, and an error shows its message as the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40982AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Activity whose views and fields this receiver reads and writes directly; set once in the
         * constructor.
         */
        final Audio40982 activity;
        
        public Audio40982AudioServiceReceiver(Audio40982 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When isPlaylistPlaying is false, every action is ignored and the screen keeps its
            // current state.
            if (activity.isPlaylistPlaying()) {
                if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                    String extra = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                    int playerType = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                    // Enum valueOf throws if the STATE extra is missing or is not the exact name
                    // of a PlaybackState constant.
                    PlaybackState state = PlaybackState.valueOf(extra);
                    switch (state) {
                    case Stopped:
                        // The seek bar field may still be null here, so it is looked up in the
                        // layout first; if R.id.seekbar is not found, the reset below is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        // The updater is stopped only when the time label also exists, because
                        // both are needed to show the label again.
                        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when statusText is non-null and not equal to
                        // the no-track string.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // Without a bound service, the title keeps its previous text.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressUpdater != null && activity.timeCurrentView != null) {
                            activity.progressUpdater.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the progress updater; Stopped,
                        // Playing and Preparing stop it when it exists.
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.start();
                        }
                        break;
                    default:
                        break;
                    }
                    // Runs after every state, including unmatched ones, so that list rows redraw
                    // for the new state; a null adapter is skipped.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                    // A missing SEEK_POSITION counts as 0, and one value drives both the seek bar
                    // and the TimeFormatter text; nothing is updated while the seek bar is null.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                    // Missing or empty text becomes the no-track string. Non-empty text becomes an
                    // empty title while the service is Stopped and statusText differs from the
                    // no-track string, which matches the clearing done on the Stopped state.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    activity.setTrackTitle(nowPlaying);
                } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                    // A missing message leaves the current title as it is.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
