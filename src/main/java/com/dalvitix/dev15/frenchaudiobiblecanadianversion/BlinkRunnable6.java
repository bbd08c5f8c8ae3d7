/*
 * Flips timeCurrent's visibility on each run, using autoPlayEnabled as the phase flag, so repeated
 * runs make it blink. It does nothing while timeCurrentView is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class BlinkRunnable6 implements Runnable {
    final Audio40982 audioActivity;

    BlinkRunnable6(Audio40982 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.timeCurrentView == null)
            return;
        if (audioActivity.autoPlayEnabled)
            audioActivity.timeCurrentView.setVisibility(0);
        else
            audioActivity.timeCurrentView.setVisibility(4);
        // The flag flips after it is applied: true shows the view (VISIBLE, 0), and the next run
        // hides it (INVISIBLE, 4).
        audioActivity.autoPlayEnabled = !audioActivity.autoPlayEnabled;
    }
}
