package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class About35412 extends Activity
{
    static final String DEVELOPER_URL = "http://www.studio.example";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.app_version)).setText(getString(R.string.about_dialog_app_version, AboutDialog.getAppVersionName(this)));
        TextView developer = (TextView) findViewById(R.id.app_developer);
        developer.setText(getString(R.string.about_dialog_developed_by, DEVELOPER_URL));
        developer.setOnClickListener(new LinkClickListener(this, DEVELOPER_URL));
        ((TextView) findViewById(R.id.copyright)).setText(getString(R.string.about_dialog_copyright, "2015"));
    }

    /**
     * openLink only delegates to openUrl, so both routes open the address the same way.
     */
    void openLink(String url)
    {
        openUrl(url);
    }

    void openUrl(String url)
    {
        // startActivity throws ActivityNotFoundException if no installed app can handle a view
        // intent for the parsed URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
