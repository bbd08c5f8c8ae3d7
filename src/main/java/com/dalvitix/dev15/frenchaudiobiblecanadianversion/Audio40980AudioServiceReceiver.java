/*
 * Mirrors the audio service's broadcasts onto the Audio40980 screen, but only while the activity
 * is playing its own playlist; otherwise every intent is dropped. State changes drive the
 * play/pause buttons, the progress updater, the seek bar and the time label, then redraw the list.
 * Position changes move the seek bar and time label, now-playing text and error messages become
 * the track title, and track-changed broadcasts are matched but ignored.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40980AudioServiceReceiver extends BroadcastReceiver {
    final Audio40980 activity;
    
    public Audio40980AudioServiceReceiver(Audio40980 activity) {
        super();
        
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String stateName;
        PlaybackState state;
        String action;
        
        action = intent.getAction();
        // This gate is checked first, so no broadcast of any kind touches the UI while another
        // playlist is playing.
        if (activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter;
                
                stateName = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                // The PLAYER_TYPE extra is read but its value is discarded.
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // STATE must name a PlaybackState constant. A missing extra makes valueOf throw
                // NullPointerException, and an unknown name throws IllegalArgumentException.
                state = PlaybackState.valueOf(stateName);

                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        // Preparing shows the buttons as playing and resets the seek bar and time
                        // to zero, since a new track is starting.
                        activity.updatePlayPauseButtons(true);
                        
                        if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        
                        activity.setCurrentTime("0:00");
                        
                        break;
                    case Stopped:
                        // Stopped may arrive before the seek bar has been looked up, so only this
                        // branch fetches it from the layout when it is null.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

                        if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when statusText is set and differs from the
                        // no_track string.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        
                        break;
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
                            activity.progressUpdater.start();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        // Only Paused stops the updater, so the time label stays at the paused
                        // position.
                        if (activity.progressUpdater != null) {
                            activity.progressUpdater.stop();
                        }

                        break;
                }
                
                // Every state change, including states the switch does not list, ends with
                // notifyDataSetChanged so the list rebinds its rows.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    final int position;

                    // A missing position defaults to 0. The same value feeds the seek bar and,
                    // through TimeFormatter, the time label.
                    position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    
                    activity.setCurrentTime(TimeFormatter.formatTime(position));
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String value;

                value = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows no_track. Non-empty text is blanked while the service
                // is stopped and statusText is not no_track, matching the Stopped branch.
                if ((value == null) || (value.length() == 0)) {
                    value = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)
                        && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    value = "";
                }

                activity.setTrackTitle(value);
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
                
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                final String errorMessage;
                
                errorMessage = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
