package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {

    private static final String SUBLINK = "details?id=com.dalvitix.dev15.frenchaudiobiblecanadianversion";

    @Test
    public void opensTheMarketLinkOfTheSublink() {
        Application app = RuntimeEnvironment.getApplication();
        // Pins the resource value, so the expected URIs below are built from the same sublink.
        assertEquals(SUBLINK, app.getString(R.string.Market24395_sublink));

        new Market24395().runIntent(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://" + SUBLINK, started.getDataString());
    }

    @Test
    public void opensTheWebLinkWhenNoAppTakesTheMarketLink() {
        final List<Intent> started = new ArrayList<>();
        // A context whose startActivity throws ActivityNotFoundException for market-scheme
        // intents, as when no store app is present, and records every other intent.
        ContextWrapper noStore = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                if ("market".equals(intent.getScheme()))
                    throw new ActivityNotFoundException();
                started.add(intent);
            }
        };

        new Market24395().runIntent(noStore);

        // Only the web intent is recorded, because the market attempt threw before it could be
        // added.
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("http://play.google.com/store/apps/" + SUBLINK, started.get(0).getDataString());
    }
}
