package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.content.Intent;

/**
 * The share menu item's provider (named in the menus' actionProviderClass): ActionBarSherlock's,
 * with the two short names some screens call it by.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    /**
     * Calls setShareHistoryFileName; it is told apart from the share-intent overload below by its
     * argument type.
     */
    public void a(String shareHistoryFileName) { setShareHistoryFileName(shareHistoryFileName); }

    public void a(Intent shareIntent) { setShareIntent(shareIntent); }
}
