/*
 * Mirrors audio service broadcasts into an Audio40966 screen. It acts only while isPlaylistPlaying
 * reports that the screen's playlist is the one playing. A state change updates the play/pause
 * control, the progress ticker, the seek bar, the time label and the title, then redraws the list.
 * Position, now-playing text and error broadcasts update only the seek bar, time or title. The
 * receiver reads and writes the activity's fields directly and null-checks most of them.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio40966AudioServiceReceiver extends BroadcastReceiver
{
	final Audio40966 activity;

	public Audio40966AudioServiceReceiver(Audio40966 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Checked before the action, so while another playlist plays, every broadcast, errors
		// included, is dropped.
		if (activity.isPlaylistPlaying()) {
			if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.STATE");
				int playerType = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException if the state extra is missing and
				// IllegalArgumentException for a name that is no PlaybackState constant.
				switch (PlaybackState.valueOf(state)) {
				// Preparing takes the title straight from the service when audioService is set. It
				// resets the bar and the time to 0:00 before any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getTrackName());
					}
					activity.updatePlayPause(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.start();
 						activity.timeCurrent.setVisibility(View.VISIBLE);
 					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPause(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.start();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				// Paused stops the ticker but leaves the seek bar and the time label where they
				// are.
				case Paused:
					activity.updatePlayPause(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.stop();
					}
					break;
				case Stopped:
					// Looks the bar up again when the field is still null, so the reset to zero
					// still reaches the view.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPause(false);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.start();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it is not already the no-track string, so
					// that message survives a stop.
					if (activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// Every state, handled or not, ends here. The cast throws ClassCastException if
				// the list adapter is not a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar the time label is not updated either; one integer drives both
				// the bar and the formatted time.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is blanked when
				// the service has stopped and the title is not already no-track, which matches the
				// Stopped branch.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.dalvitix.dev15.frenchaudiobiblecanadianversion.extra.ERROR_MESSAGE");
				// With no message the current title stays.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
}
