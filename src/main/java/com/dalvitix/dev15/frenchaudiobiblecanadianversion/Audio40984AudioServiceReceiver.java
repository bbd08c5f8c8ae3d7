/*
 * Maps audio service broadcasts onto the Audio40984 screen, but only while the activity reports
 * that its own playlist is playing. A state change sets the title, play/pause buttons and seek
 * bar, and uses the activity's resumeTimeDisplay and pauseTimeDisplay helpers for the elapsed-time
 * display; the list adapter then redraws. Position changes move the seek bar and time text,
 * now-playing changes set the title, and an error message becomes the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40984AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity fixed at construction whose fields and helpers every branch uses.
     */
    final Audio40984 activity;
    
    public Audio40984AudioServiceReceiver(Audio40984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio40984 activity2;
        String action;
        String state;
        int position;
        String text;
        
        // activity2 and this.activity refer to the same object, and the code below mixes the two.
        activity2 = this.activity;
        action = intent.getAction();
        // When isPlayingThisPlaylist is false, all actions are ignored.
        if (activity2.isPlayingThisPlaylist()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                state = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing:
                        // With no bound service, the title keeps its earlier text.
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeTimeDisplay();
                        if (activity2.seekBar != null) {
                            activity2.seekBar.setProgress(0);
                        }
                        activity2.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Stopped delegates the seek bar reset to the activity and clears the
                        // title only when statusText is non-null and differs from the no-track
                        // string.
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.resumeTimeDisplay();
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity2.refreshSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.resumeTimeDisplay();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the only state that calls pauseTimeDisplay; Preparing, Stopped
                        // and Playing each resume the display.
                        this.activity.pauseTimeDisplay();
                        break;
                    default:
                        break;
                }
                // Redraws list rows after every state, including unmatched ones; a null adapter is
                // skipped.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION gives 0, which sets both the seek bar and the formatted
                // time; nothing happens while the seek bar is null.
                if (activity2.seekBar != null) {
                    position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity2.seekBar.setProgress(position);
                    activity2.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                text = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string; non-empty text is blanked
                // while the service is Stopped and statusText is non-null and differs from that
                // string.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped) {
                    if (this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                this.activity.setTrackTitle(text);
            }
            else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                text = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                // Without an error message, the title is left unchanged.
                if (text != null) {
                    activity2.setTrackTitle(text);
                }
            }
        }
    }


}
