package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog
{
    static AlertDialog createAboutDialog(Context paramContext)
    {
        // The title resource is formatted with the application name as its only argument.
        String str1 = paramContext.getString(R.string.about_dialog_title, new Object[]{paramContext.getString(R.string.app_name)});
        // The same themed wrapper is used for inflating the content and for the builder, so the
        // content and the dialog frame pick up one style.
        ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(paramContext, R.style.AboutDialog);
        View localView = View.inflate(localContextThemeWrapper, R.layout.about_dialog, null);
        TextView localTextView1 = (TextView) localView.findViewById(R.id.app_version);
        // Each view lookup is null-checked, so a layout variant that lacks any of these ids still
        // produces a dialog.
        if (localTextView1 != null)
        {
            // The version text goes through Html.fromHtml so that markup in the resource string
            // renders; if the package lookup fails, the version argument is an empty string.
            String str9 = paramContext.getString(R.string.about_dialog_app_version, new Object[]{getAppVersionName(paramContext)});
            localTextView1.setText(Html.fromHtml(str9));
        }
        TextView localTextView2 = (TextView) localView.findViewById(R.id.app_developer);
        if (localTextView2 != null)
        {
            // The movement method lets the anchor in the HTML developer text respond to taps;
            // without it the link renders but does nothing.
            localTextView2.setMovementMethod(LinkMovementMethod.getInstance());
            String str8 = paramContext.getString(R.string.about_dialog_developed_by, new Object[]{"<b><a href=\"http://www.studio.example\">Sample Studio</a></b>"});
            localTextView2.setText(Html.fromHtml(str8));
            localTextView2.setVisibility(0);
        }
        TextView localTextView3 = (TextView) localView.findViewById(R.id.build_version);
        if (localTextView3 != null)
        {
            String str7 = paramContext.getString(R.string.about_dialog_build_version, new Object[]{"4.4.3/326"});
            localTextView3.setText(str7);
        }
        TextView localTextView4 = (TextView) localView.findViewById(R.id.copyright);
        if (localTextView4 != null)
        {
            String str6 = paramContext.getString(R.string.about_dialog_copyright, new Object[]{"2015"});
            localTextView4.setText(str6);
        }
        View localView1 = localView.findViewById(R.id.about_separator);
        if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
        View localView2 = localView.findViewById(R.id.about_andromo);
        if (localView2 != null)
            localView2.setVisibility(View.GONE);
        View localView3 = localView.findViewById(R.id.andromo_logo);
        if (localView3 != null)
            localView3.setVisibility(View.GONE);
        View localView4 = localView.findViewById(R.id.andromo_banner);
        if (localView4 != null)
            localView4.setVisibility(View.GONE);
        TextView localTextView5 = (TextView) localView.findViewById(R.id.custom_text);
        if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        // Analytics is initialised before shouldShowNotice and logEvent below are called.
        Analytics.init(paramContext);
        View localView5 = localView.findViewById(R.id.analytics_notice);
        if (localView5 != null)
        {
            localView5.setVisibility(Analytics.shouldShowNotice(paramContext) ? View.VISIBLE : View.GONE);
        }
        Analytics.logEvent("About Dialog", "Shown");
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(localContextThemeWrapper);
        // A null listener on the OK button means pressing it only dismisses the dialog.
        return localBuilder.setTitle(str1).setView(localView).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    static AlertDialog create(Context paramContext) { return createAboutDialog(paramContext); }

    static void updateAnalyticsNotice(Dialog paramDialog)
    {
        // When analytics is disabled, the notice keeps whatever visibility it already had.
        if (Analytics.isEnabled())
        {
            View localView = paramDialog.findViewById(R.id.analytics_notice);
            if (localView != null)
            {
                localView.setVisibility(Analytics.shouldShowNotice(paramDialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    static void prepare(Dialog paramDialog) { updateAnalyticsNotice(paramDialog); }

    /**
     * Returns the installed package's versionName. If the package is not found, the empty catch
     * leaves the result at the empty string instead of throwing.
     */
    static String getAppVersionName(Context paramContext)
    {
        String str = "";
        try
        {
            str = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 128).versionName;
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
        }
        return str;
    }
}
