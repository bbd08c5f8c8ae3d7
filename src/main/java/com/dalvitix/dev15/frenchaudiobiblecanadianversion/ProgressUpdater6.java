package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * Updates the running time (and the seek bar, when the controls have one) from the service, and
 * repeats every second while playing.
 */
final class ProgressUpdater6 implements Runnable
{
    final Radio62073 activity;

    ProgressUpdater6(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.audioService != null)
        {
            int position = activity.audioService.getPosition();
            if (activity.progressBar != null)
            {
                // The raw position goes to the seek bar even when it is -1. Only the label maps -1
                // to 0:00.
                activity.progressBar.setProgress(position);
            }
            if (position != -1)
            {
                activity.setTimeText(TimeFormatter.format(position));
            }
            else
            {
                activity.setTimeText("0:00");
            }

            // Reposting only while playing ends the loop by itself on pause or stop. It also needs
            // the time view to post on.
            if (activity.audioService.isPlaying() && activity.currentTimeView != null)
            {
                activity.currentTimeView.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
