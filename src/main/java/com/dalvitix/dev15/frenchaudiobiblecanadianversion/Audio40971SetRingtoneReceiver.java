/*
 * Broadcast receiver tied to one Audio40971 activity through a final field; onReceive reads the
 * intent action and compares it with the set-ringtone service's RINGTONE_SET and ERROR actions.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40971SetRingtoneReceiver extends BroadcastReceiver
{

    final Audio40971 activity;

    public Audio40971SetRingtoneReceiver(Audio40971 audio40971)
    {
        super();
        activity = audio40971;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action) && "com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action));
    }
}
