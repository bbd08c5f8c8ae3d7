/*
 * Flips timeCurrent's visibility on each run, using dialogEnabled as the phase flag, so repeated
 * runs make it blink. It does nothing while timeCurrent is null.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

final class PositionTickListener implements Runnable {
    final Audio40983 audioActivity;

    PositionTickListener(Audio40983 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void run() {
        if (audioActivity.timeCurrent == null)
            return;
        if (audioActivity.dialogEnabled)
            audioActivity.timeCurrent.setVisibility(0);
        else
            audioActivity.timeCurrent.setVisibility(4);
        // The flag flips after it is applied: true shows the view (VISIBLE, 0), and the next run
        // hides it (INVISIBLE, 4).
        audioActivity.dialogEnabled = !audioActivity.dialogEnabled;
    }
}
