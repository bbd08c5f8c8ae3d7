/*
 * Turns user drags of a seek bar into seeks on the bound audio service of an Audio40989 activity
 * and keeps its position label in step.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.SeekBar;

final class AudioSeekBarListener2
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user-made changes (flag true) act, and only while a service is bound; progress set
        // from code is ignored.
        if(flag && activity.audioService != null)
        {
            if(activity.isSeekEnabled())
                activity.audioService.seekTo(i);
            // The label is updated even when seeking is disabled, so it still shows the dragged
            // position.
            activity.updatePositionLabel(Audio40989.formatTime(i));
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

    AudioSeekBarListener2(Audio40989 audioactivity)
    {
        activity = audioactivity;
    }

    final Audio40989 activity;
}
