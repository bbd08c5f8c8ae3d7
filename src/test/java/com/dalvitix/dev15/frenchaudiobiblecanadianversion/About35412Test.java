/*
 * Opens the About screen from the launcher and checks that it shows the app name and the version.
 * It also checks that tapping the developer entry starts a view intent for
 * About35412.DEVELOPER_URL.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class About35412Test {

    @Test
    public void showsNameAndVersionAndOpensTheDeveloperLink() {
        About35412 about = ScreenTestSupport.openFromLauncher(About35412.class);
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.title_text)).getText().toString());
        // The expected text is the about_dialog_app_version format filled with "1.0", so this
        // fails if the version name changes.
        assertEquals(about.getString(R.string.about_dialog_app_version, "1.0"), ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        about.findViewById(R.id.app_developer).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(About35412.DEVELOPER_URL, view.getDataString());
    }
}
