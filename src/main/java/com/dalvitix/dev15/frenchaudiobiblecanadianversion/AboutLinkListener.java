/*
 * Forwards each click on its view to openLink on the held About35412 object, passing the URL
 * captured when the listener was built.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

final class AboutLinkListener implements View.OnClickListener {
    final About35412 about;
    final String url;

    AboutLinkListener(About35412 about, String url) {
        this.about = about;
        this.url = url;
    }

    public final void onClick(View v)
    {
        this.about.openLink(this.url);
    }
}
