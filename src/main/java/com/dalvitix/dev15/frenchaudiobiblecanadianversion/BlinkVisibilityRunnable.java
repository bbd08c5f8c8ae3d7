/*
 * Each run applies one of two visibility values to the activity's current-time view, chosen by
 * blinkVisible. It then flips the flag, so repeated runs make the view blink. It does nothing
 * while the view is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class BlinkVisibilityRunnable implements Runnable
{
    final Audio40977 activity;

    BlinkVisibilityRunnable(Audio40977 paramAudio40977)
    {
        this.activity = paramAudio40977;
    }

    @Override
    public final void run()
    {
        if (this.activity.currentTimeView != null)
        {
            if (this.activity.blinkVisible)
                this.activity.currentTimeView.setVisibility(0);
            else
                this.activity.currentTimeView.setVisibility(4);
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
