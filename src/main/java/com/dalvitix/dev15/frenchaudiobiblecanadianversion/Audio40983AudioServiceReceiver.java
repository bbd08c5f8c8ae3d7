/*
 * Turns audio service broadcasts into updates of the Audio40983 screen. All actions are ignored
 * unless the activity reports that its playlist is playing. A state change maps the STATE extra to
 * a PlaybackState and sets the seek bar, elapsed-time text, play/pause buttons, position timer and
 * title, then has the list adapter redraw. Position changes move the seek bar and time text,
 * now-playing changes set the title, a track change is matched without any effect, and an error
 * shows its message as the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40983AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields are read and written directly; fixed at construction.
     */
    final Audio40983 activity;

    /**
     * @param activity the activity to set
     */
    public Audio40983AudioServiceReceiver(Audio40983 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // If isPlayingPlaylist is false, no branch runs and the screen stays as it is.
        if (activity.isPlayingPlaylist()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE",
                        0);
                // valueOf throws when the STATE extra is null or names no PlaybackState constant.
                PlaybackState state = PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // The timer is started and the time label shown only when both exist;
                        // Preparing, Stopped and Playing each do this.
                        if (activity.positionTimer != null && activity.timeCurrent != null) {
                            activity.positionTimer.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // Preparing resets the seek bar and time text to zero, as a new track
                        // starts from the beginning.
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        // Looks up the seek bar in the layout if it has not been found yet; if no
                        // view matches, the reset below is skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.positionTimer != null && activity.timeCurrent != null) {
                            activity.positionTimer.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only while statusText is non-null and differs from
                        // the no-track string.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes the seek bar through the activity instead of setting a
                        // fixed value.
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.positionTimer != null && activity.timeCurrent != null) {
                            activity.positionTimer.start();
                            activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // Paused is the only state that stops the position timer.
                        if (activity.positionTimer != null) {
                            activity.positionTimer.stop();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every state branch, including unmatched ones, so list rows reflect
                // the new state; a null adapter is skipped.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION reads as 0, and one value feeds both the seek bar and
                // the formatted time; nothing changes while the seek bar is null.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                else
                {
                    // Non-empty text is blanked while a bound service is Stopped and statusText
                    // differs from the no-track string, matching the title clearing on stop.
                    if(activity.audioService != null) {
                        if (activity.audioService.getState() == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
