/*
 * When the view is clicked, opens the URL given at construction through About35412.openLink.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class LinkClickListener2 implements View.OnClickListener {
	final About35412 about;
	final String url;
	LinkClickListener2(final About35412 about,final String url) { this.about = about; this.url = url; }
	@Override
	public final void onClick(final View view) {
		about.openLink(url);
	}
}
