package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in a store. Which store the app was built for is a setting of the app
 * builder, which is not part of this build: this build is for Google Play, so isAmazon and
 * isSamsung are false and the Amazon and Samsung id lookups hand the sub-link back unchanged.
 */
final class StoreLauncher {

    static boolean isAmazon() {
        return false;
    }

    static boolean isSamsung() {
        return false;
    }

    static String getAmazonAppId(String sublink) {
        return sublink;
    }

    static String getSamsungAppId(Context context, String sublink) {
        return sublink;
    }

    /**
     * Tries the store URI first and opens the web URL only if no app handles it. NEW_TASK lets a
     * non-activity context start either one.
     */
    static void openStoreLink(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
