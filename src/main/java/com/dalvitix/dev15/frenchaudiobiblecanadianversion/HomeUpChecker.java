/*
 * Decides once whether home-as-up should be used and caches the answer. Mode "none" enables it
 * only if ThemeHelper returns an action bar; any other mode, null included, enables it. Every
 * later call returns the cached value, whatever activity or mode it passes, and both wrapper
 * methods share that cache.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Activity;

public final class HomeUpChecker {

    private boolean homeUpChecked;
    private boolean homeUpEnabled;

    public final boolean shouldUseHomeUp(Activity activity, String mode) {
        if (!homeUpChecked) {
            String message = "shouldUseHomeAsUp called from " + activity;
            if ("none".equals(mode)) {
                boolean hasActionBar = false;
                if (ThemeHelper.getActionBar(activity) != null)
                    hasActionBar = true;
                homeUpEnabled = hasActionBar;
            } else {
                homeUpEnabled = true;
            }
            homeUpChecked = true;
        }
        return homeUpEnabled;
    }

    final boolean shouldShowHomeUp(Activity activity, String mode) { return shouldUseHomeUp(activity, mode); }

    final boolean check(Activity activity, String mode) { return shouldUseHomeUp(activity, mode); }
}
