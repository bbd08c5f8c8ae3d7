package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.widget.Toast;

/**
 * Posted when there is no track to show info for; closes the "getting track info" dialog.
 */
final class ShowNoItemRunnable implements Runnable
{
    final Radio62073 activity;

    ShowNoItemRunnable(Radio62073 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Dialog 3 is removed rather than dismissed, so it is built anew next time; the pending
        // item and task are left as they are.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
