/*
 * On click, opens on About35412 the URL given at construction; the field is final, so every click
 * opens the same URL.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class LinkClickListener implements View.OnClickListener {
    final About35412 about;
    final String url;

    LinkClickListener(About35412 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        about.openUrl(url);
    }
}
