/*
 * Forwards a click on a view to About35412.openLink with the string given at construction, so each
 * link view that gets its own instance opens its own target text.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.view.View;

// Referenced classes of package com.dalvitix.dev15.frenchaudiobiblecanadianversion:
//            About35412

final class AboutLinkClickListener
    implements android.view.View.OnClickListener
{

    final About35412 about;
    final String text;

    @Override
    public final void onClick(View view)
    {
        about.openLink(text);
    }

    AboutLinkClickListener(About35412 about1, String s)
    {
        about = about1;
        text = s;
    }
}
