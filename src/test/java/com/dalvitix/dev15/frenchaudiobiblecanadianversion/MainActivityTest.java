package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storeEntryOfTheLauncherOpensTheStoreLink() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = (ListView) launcher.findViewById(android.R.id.list);
        // The store row is taken to be the last one, and its index is checked against
        // screen_classes, so the list and that array must stay in the same order.
        int store = list.getAdapter().getCount() - 1;
        assertEquals("Market24395", app.getResources().getStringArray(R.array.screen_classes)[store]);

        // performItemClick is given the row view that the adapter builds for that position.
        list.performItemClick(list.getAdapter().getView(store, null, list), store, store);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://" + app.getString(R.string.Market24395_sublink), started.getDataString());
    }
}
