/*
 * Updates the Audio40978 playback screen from audio-service broadcasts, but only while the service
 * is playing this activity's playlist. State changes switch the play indicator, time display, seek
 * bar and title, then refresh the list. Position changes move the seek bar and time label, and
 * now-playing text and error messages set the title.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio40978AudioServiceReceiver extends BroadcastReceiver {
	final Audio40978 activity;
	
	public Audio40978AudioServiceReceiver(Audio40978 activity) {
		super();
		this.activity = activity;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Every action, errors included, is dropped unless this activity's playlist is the one
        // playing.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
                // The player type extra is read but its value is not used.
                intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
                
                // valueOf throws if the state extra is missing or names no PlaybackState constant.
                switch (PlaybackState.valueOf(state)) {
                case Preparing:
                    if (activity.audioService != null) {
                        // The title comes from the service only when one is bound; otherwise the
                        // old title stays.
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                    }
                    Audio40978.showPlaying(activity, true);
                    Audio40978.resumeTimeDisplay(activity);
                    if (activity.seekBar != null) {
                        // A preparing track starts from zero, so the bar and the label are reset
                        // together, to 0 and "0:00".
                        activity.seekBar.setProgress(0);
                    }
                    Audio40978.showCurrentTime(activity, "0:00");
                    break;
                    
                case Stopped:
                    Audio40978.resetProgress(activity);
                    Audio40978.showPlaying(activity, false);
                    Audio40978.resumeTimeDisplay(activity);
                    // The title is blanked only when the status text exists and is not the
                    // no-track string, so a no-track message survives the stop.
                    if (activity.statusText != null 
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                    
                case Playing:
                    Audio40978.isSeekLogEnabled();
                    activity.updateSeekBar();
                    Audio40978.showPlaying(activity, true);
                    Audio40978.resumeTimeDisplay(activity);
                    break;
                    
                case Paused:
                    Audio40978.showPlaying(activity, false);
                    // Pausing freezes the time display rather than resetting it as the stopped
                    // case does.
                    Audio40978.pauseTimeDisplay(activity);
                    break;
                    
                default:
                    break;
                }
                
                // The list is refreshed after any state change, including states with no case of
                // their own.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates need the seek bar; without one, the position extra is not read
                // at all.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Audio40978.showCurrentTime(activity, Audio40978.formatTime(position));
                } else {
                    Audio40978.isPositionLogEnabled();
                }
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio40978.isNowPlayingLogEnabled();
                String text = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. Non-empty text becomes an empty
                // title when the service is stopped and the status text is set to something other
                // than no-track. For example, "Chapter 2" arriving after a stop, with a track name
                // in the status text, clears the title.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null 
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)
                    && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
                // Only ERROR broadcasts reach here, because an ERROR action always passes the
                // TRACK_CHANGED exclusion. A missing message leaves the title unchanged.
                String message = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
