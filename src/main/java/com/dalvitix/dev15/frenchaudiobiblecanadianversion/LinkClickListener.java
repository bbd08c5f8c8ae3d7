package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

/**
 * Anonymous class to handle clicking links to other sites
 *
 */
final class LinkClickListener implements View.OnClickListener {
    /**
     * Opens the given URL through the About screen when its view is clicked.
     */
    final About35412 about;
    final String url;

    LinkClickListener(About35412 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        about.openUrl(url);
    }
}
