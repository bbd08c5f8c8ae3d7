/*
 * Forwards user drags on the seek bar to the audio service and keeps the activity's elapsed time
 * label in step with the bar.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class Audio40992SeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio40992SeekListener(Audio40992 audio40992)
    {
        activity = audio40992;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only react to changes made by the user
        if(flag && activity.audioService != null)
        {
            // The service only seeks when it plays this activity's playlist; the label updates
            // either way, and nothing happens with no service.
            if(activity.isServicePlayingPlaylist())
                activity.audioService.seekTo(i);
            Audio40992.setCurrentTime(activity, Audio40992.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio40992 activity;
}
