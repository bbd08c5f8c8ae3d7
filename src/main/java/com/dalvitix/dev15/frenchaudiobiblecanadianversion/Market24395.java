package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the Google Play Store app, Amazon Store, or the Samsung App Store.
 * 
 * Please specify an <b>App</b> or <b>Author page link</b> as the sub-link to take the visitor directly to your store.
 * 
 * <i>How to find the sub-link:</i>
 * <ul>
 *  <li>Go to the Store >> App page</li>
 *  <li>Take the portion of the link after <b>http://play.google.com/store/</b> (Google Play) or <b>http://www.amazon.com/</b> (amazon)</li>
 *  <li>Hint:  It will always appear after the <b>/</b> after the url</li>
 * </ul>
 * 
 * <b>Be sure to remove the beginning part of the link, that is: </b><i>https://play.google.com/store/apps/</i> (Google Play)<br />
 * <b>or: </b><i>http://www.amazon.com/gp/mas/dl/</i> (amazon)
 */
public class Market24395 {
	public void runIntent(Context context) {
		// The sub-link is the part of a store URL after the store prefix, and each branch builds
		// its own scheme and web fallback from it.
		String sublink = context.getApplicationContext().getResources().getString(R.string.Market24395_sublink);
		
		if (StoreLauncher.isAmazon()) {
			sublink = StoreLauncher.getAmazonAppId(sublink);
			// An empty Amazon id cannot form a link, so the user is told with a short toast.
			if (sublink.length() > 0) {
				String marketUrl = "amzn://apps/" + sublink;
				StoreLauncher.openStoreLink(context, marketUrl, "http://www.amazon.com/gp/mas/dl/" + sublink);

				Analytics.logEvent("Market", marketUrl, null);
				Analytics.logProvider("Market", "Amazon", null);
				Analytics.endSession();
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (StoreLauncher.isSamsung()) {
			sublink = StoreLauncher.getSamsungAppId(context, sublink);
			// Unlike the Amazon branch, a missing Samsung id opens nothing and shows no message.
			if (sublink != null && !sublink.equals("")) {
				// The Samsung id is used as both the store link and the fallback link.
				StoreLauncher.openStoreLink(context, sublink, sublink);

				Analytics.logEvent("Market", sublink, null);
				Analytics.logProvider("Market", "Samsung Apps", null);
				Analytics.endSession();
			}
		}
		else {
			String marketUrl = "market://" + sublink;
			// Sub-links starting with details? or developer? belong under the apps path of the web
			// fallback; any other sub-link goes under store.
			StoreLauncher.openStoreLink(context, marketUrl, (sublink.startsWith("details?") || sublink.startsWith("developer?") ? "http://play.google.com/store/apps/" : "http://play.google.com/store/") + sublink);
	
			Analytics.logEvent("Market", marketUrl, null);
			Analytics.logProvider("Market", "Google Play", null);
			Analytics.endSession();
		}
		
		
		// Logged on every call, even when no store link was opened.
		Analytics.logScreen("Market");
		Analytics.dispatch();
	}
}
