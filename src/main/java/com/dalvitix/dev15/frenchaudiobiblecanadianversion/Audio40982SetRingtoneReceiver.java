/*
 * Broadcast receiver tied to an Audio40982 activity that tells the set-ringtone service's
 * ringtone-set broadcast apart from its error broadcast, but takes no action for either one or for
 * any other action.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio40982SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Given in the constructor; onReceive never reads it.
         */
        final Audio40982 activity;
        
        public Audio40982SetRingtoneReceiver(Audio40982 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.RINGTONE_SET".equals(action)) {
                
            } else if ("com.dalvitix.dev15.frenchaudiobiblecanadianversion.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }
    }
