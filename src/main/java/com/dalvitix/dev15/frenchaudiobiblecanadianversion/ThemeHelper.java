/*
 * Static helpers that screens call to set up the action bar, add the shared menu, handle its items
 * and get the app title. Most methods are aliases that forward to one of a few core methods, so
 * changing a core method changes every alias. The theme-related methods ignore their themeId,
 * because the only core bar-theme method does nothing.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar and the menu items that every screen shares. The app has one theme, AppTheme,
 * which the manifest gives every screen, so its theme id is 0 and theming the bar changes nothing.
 */
final class ThemeHelper {

    /**
     * Every screen opens its About dialog under this id.
     */
    private static final int DIALOG_ABOUT = 0;

    /**
     * Always 0; getThemeIndex and getSourceId return the same value.
     */
    static int getThemeId(Context context) {
        return 0;
    }
    static int getThemeIndex(Context context) { return getThemeId(context); }
    static int getSourceId(Context context) { return getThemeId(context); }

    /**
     * Empty, so this method and its nine aliases below leave the bar unchanged whatever themeId
     * is.
     */
    static void applyActionBarTheme(ActionBar bar, int themeId) {
    }
    static void updateActionBar(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void applyTheme(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void applyBarTheme(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void styleActionBar(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void setActionBarTheme(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void applyBarStyle(ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }

    static void applyTheme(Activity activity, ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void applyThemeToActionBar(Activity activity, ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }
    static void applyActionBarTheme(Activity activity, ActionBar bar, int themeId) { applyActionBarTheme(bar, themeId); }

    /**
     * Sets whether the bar shows the logo and the home-as-up affordance; the three aliases below
     * forward the same flags.
     */
    static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
        bar.setDisplayUseLogoEnabled(useLogo);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }
    static void applyActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) { setupActionBar(bar, useLogo, homeAsUp); }
    static void configureActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) { setupActionBar(bar, useLogo, homeAsUp); }
    static void applyActionBarStyle(ActionBar bar, boolean useLogo, boolean homeAsUp) { setupActionBar(bar, useLogo, homeAsUp); }

    /**
     * Inflates R.menu.theme_menu into the given menu, adding to any items it already holds; six
     * aliases follow.
     */
    static void addMenuItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.theme_menu, menu);
    }
    static void applyMenuTheme(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }
    static void inflateMenu(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }
    static void addCommonMenuItems(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }
    static void inflateThemeMenu(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }
    static void applyThemeToMenu(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }
    static void addThemeMenuItems(MenuInflater inflater, Menu menu) { addMenuItems(inflater, menu); }

    /**
     * Returns true when it consumed the item: home finishes the activity, and the about item shows
     * dialog DIALOG_ABOUT. Any other id returns false so the caller can handle it.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home acts like back here: the screen closes rather than launching a parent.
            activity.finish();
            return true;
        }
        if (item.getItemId() == R.id.about) {
            activity.showDialog(DIALOG_ABOUT);
            return true;
        }
        return false;
    }
    static boolean onMenuItemSelected(Activity activity, MenuItem item) { return handleMenuItem(activity, item); }
    static boolean handleOptionsItem(Activity activity, MenuItem item) { return handleMenuItem(activity, item); }
    static boolean handleThemeItem(Activity activity, MenuItem item) { return handleMenuItem(activity, item); }
    static boolean onThemeItemSelected(Activity activity, MenuItem item) { return handleMenuItem(activity, item); }

    /**
     * themeId is ignored; this method and its seven aliases all return the app_name string.
     */
    static String getAppName(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }
    static String getTitle(Context context, int themeId) { return getAppName(context, themeId); }
    static String getThemeName(Context context, int themeId) { return getAppName(context, themeId); }
    static String getAppTitle(Context context, int themeId) { return getAppName(context, themeId); }
    static String getThemeLabel(Context context, int themeId) { return getAppName(context, themeId); }
    static String getThemeTitle(Context context, int themeId) { return getAppName(context, themeId); }
    static String getAlbumTitle(Context context, int themeId) { return getAppName(context, themeId); }
    static String getSourceName(Context context, int themeId) { return getAppName(context, themeId); }

    /**
     * Returns the platform action bar from the Activity, not the ActionBarSherlock one the other
     * methods take. It is null when the activity has no platform action bar.
     */
    static android.app.ActionBar getActionBar(Activity activity) {
        return activity.getActionBar();
    }
}
