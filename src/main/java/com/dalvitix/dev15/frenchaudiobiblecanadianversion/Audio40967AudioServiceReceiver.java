/*
 * Keeps an Audio40967 screen in step with audio service broadcasts, but only while
 * isPlayingThisPlaylist holds; at all other times every broadcast is ignored. STATE_CHANGED drives
 * the play/pause buttons, the progress ticker, the seek bar, the time label and the title, then
 * redraws the list. POSITION_CHANGED moves the seek bar and the time label, and now-playing text
 * and error broadcasts set the title. The receiver writes the activity's fields directly and
 * tolerates most of them being null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver for receiving updates from AudioService
 */
public class Audio40967AudioServiceReceiver extends BroadcastReceiver {

    final Audio40967 activity;  // Parent activity

    /**
     * Creates new AudioServiceReceiver for specified activity
     *
     * @param activity Parent activity
     */
    public Audio40967AudioServiceReceiver(Audio40967 activity) {
        // The activity must not be null: onReceive dereferences it on every broadcast without a
        // check.
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        String action = receivedIntent.getAction();
        int type;           // Player type

        // Checked before the action is read, so TRACK_CHANGED and ERROR are dropped too while
        // another playlist is playing.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                // A missing STATE extra makes PlaybackState.valueOf throw NullPointerException,
                // and an unknown name throws IllegalArgumentException; neither is caught in
                // onReceive.
                String extra = receivedIntent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                type = receivedIntent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // Update UI based on current state
                switch (PlaybackState.valueOf(extra)) {
                    // Playing refreshes the seek bar before the buttons change, then starts the
                    // ticker only when both the ticker and the time label exist.
                    case Playing:
                        activity.refreshSeekBar();
                        // Update play button, show progress
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrent != null) {
                            activity.progressTicker.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused stops the ticker and leaves the seek bar and the time label at their
                    // current values.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null) {
                            activity.progressTicker.stop();
                        }
                        break;
                    // A state with no case here changes nothing in the switch but still reaches
                    // the list redraw below.
                    case Stopped:
                        // Reset seek bar and show play button
                        if (activity.seekBar == null) {
                            // Looks the view up again only when the field is still null, so a stop
                            // that arrives before the bar was cached still resets it.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.timeCurrent != null) {
                            activity.progressTicker.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // If status text exists and is not "No track", clear status text when player is stopped
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Example: a title showing a track name becomes empty, while a title
                            // already showing the no-track string stays as it is.
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing takes the title from audioService.getTrackTitle, and skips that
                    // step when audioService is null.
                    case Preparing:
                        // Update track title
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }
                        // Update play/pause button
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrent != null) {
                            activity.progressTicker.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // Reset seek bar
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // The time label goes to 0:00 even without a seek bar, unlike position
                        // updates, which need the bar.
                        activity.setCurrentTime("0:00");
                        break;
                }
                // Notify playlist adapter in case there is a play/pause/stop icon update
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // The list adapter may be null before a list is set. The cast throws
                // ClassCastException if the adapter is not a BaseAdapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar, a position update is dropped entirely, time label included.
                if (activity.seekBar != null) {
                    int seekPosition = receivedIntent.getIntExtra(
                            "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    // One integer sets both the bar progress and the formatted time, so the bar's
                    // maximum must use the same unit as the broadcast positions.
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.formatTime(seekPosition));
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackName = receivedIntent.getStringExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Example: a null or empty text becomes the no-track string. A text such as "Track
                // A" becomes "" while the service is Stopped and the title is not no-track,
                // matching the Stopped branch above. Any other text is shown as sent.
                if (trackName == null || trackName.length() == 0) {
                    trackName = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // Clear status text when player is stopped
                    trackName = "";
                }
                activity.setTrackTitle(trackName);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                String errorMessage = receivedIntent.getStringExtra(
                        "com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged rather than blanking
                // it.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
