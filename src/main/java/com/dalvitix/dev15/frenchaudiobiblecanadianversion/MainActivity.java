/*
 * Builds the home list from screen_titles. On a click it takes the entry at the same position in
 * screen_classes, so the two arrays must line up index for index. Market24395 is opened through
 * its runIntent, and any other name is started as an activity class.
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start: lists the app's screens (R.array.screen_titles / screen_classes) and opens the chosen one.
 */
public class MainActivity extends SherlockListActivity
{
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.screen_titles)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String screen = getResources().getStringArray(R.array.screen_classes)[position];
		// Market24395 is matched by name before the generic launch.
		if ("Market24395".equals(screen)) {
			new Market24395().runIntent(this);
		} else {
			// The entry is a class name relative to the package, so "Audio40993" starts
			// getPackageName() + ".Audio40993".
			startActivity(new Intent().setClassName(this, getPackageName() + "." + screen));
		}
	}
}
