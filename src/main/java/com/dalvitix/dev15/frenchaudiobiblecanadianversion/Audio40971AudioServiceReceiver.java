/*
 * Turns playback-service broadcasts into screen updates on the Audio40971 activity passed to the
 * constructor, reaching directly into its fields (audioService, seekBar, statusText) and helper
 * methods. A state change sets the play/pause buttons, blinking and title according to the
 * PlaybackState, and then redraws the list. A position broadcast moves the seek bar and the
 * elapsed-time text. A text broadcast replaces the title, and an error broadcast puts the message
 * in the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40971AudioServiceReceiver extends BroadcastReceiver
{

    final Audio40971 activity;

    public Audio40971AudioServiceReceiver(Audio40971 audio40971)
    {
        super();
        activity = audio40971;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // All actions are ignored unless the activity reports that it can seek, so broadcasts that
        // arrive before then change nothing on screen.
        if (activity.canSeek())
        {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action))
            {
                String stateStr = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                int nPlayerType = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant: Enum.valueOf
                // throws NullPointerException for a missing extra and IllegalArgumentException for
                // any other text.
                switch (PlaybackState.valueOf(stateStr))
                {
                case Preparing:
                    // Preparing takes the title from the service when it is bound, shows the pause
                    // button, and resets the position to 0 and "0:00" before the new track reports
                    // any progress.
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.startBlinking();
                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;

                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    // Stopped blanks the title, except when it already holds the no_track text, so
                    // that message stays visible.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    activity.updateViews();
                    activity.updatePlayPauseButtons(true);
                    activity.startBlinking();
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressDisplay();
                    break;

                default:
                    break;
                }
                // Every state change ends by asking the list to re-bind its rows, so they are
                // drawn again against the new player state.
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
            } else
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    int progress = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);
                    activity.setTimeText(TimeFormatter.formatTime(progress));
                }
            } else
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingStr = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. A real text is still
                // blanked when the bound service is Stopped and the title is not already no_track,
                // which matches the Stopped branch above.
                if (nowPlayingStr == null || nowPlayingStr.length() == 0)
                {
                    nowPlayingStr = activity.getString(R.string.no_track);
                } else
                if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    nowPlayingStr = "";
                }
                activity.setTrackTitle(nowPlayingStr);
            } else
            if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action) && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action))
            {
                String errorMsg = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                if (errorMsg != null)
                {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
