/*
 * Builds the About dialog from a layout inflated with the AboutDialog theme. It fills in the app
 * version and a tappable credits link, shows the separator, hides three branding views, and shows
 * the analytics notice only when analytics is enabled for the context. Each view is changed only
 * if the layout has its id, so a layout without some of these ids still builds. Building the
 * dialog also reports an "About Dialog"/"Shown" analytics event. refreshAnalyticsNotice applies
 * the same notice rule again to a dialog that already exists.
 */
package com.mivorio.dev86290.app271088;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {
    static AlertDialog createAboutDialog(Context context) {
        // Create the alert dialog first
        final String title = String.format(
                "About %s",
                context.getString(R.string.app_name)
        );
        // The same themed context inflates the view and later builds the AlertDialog, so the
        // content and the dialog frame share the AboutDialog style.
        ContextThemeWrapper dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View aboutView = View.inflate(dialogContext, R.layout.about_dialog, null);

        // Version
        TextView versionText = (TextView) aboutView.findViewById(R.id.app_version);

        if (null != versionText) {
            // getAppVersion returns an empty string when the package lookup fails, so the version
            // line is then formatted with an empty version instead of failing.
            versionText.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_app_version,
                    getAppVersion(context)
            )));
        }

        // Developed by...
        TextView creditsText = (TextView) aboutView.findViewById(R.id.app_developer);

        if (null != creditsText) {
            // LinkMovementMethod makes links in the HTML text respond to taps; setting the text
            // alone only renders them.
            creditsText.setMovementMethod(LinkMovementMethod.getInstance());
            creditsText.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            creditsText.setVisibility(View.VISIBLE);
        }

        View separatorBar = aboutView.findViewById(R.id.about_separator);

        if (null != separatorBar) {
            separatorBar.setVisibility(View.VISIBLE);
        }

        // Platform branding
        View proText = aboutView.findViewById(R.id.about_mivorio);

        if (null != proText) {
            proText.setVisibility(View.GONE);
        }


        View logoView = aboutView.findViewById(R.id.mivorio_logo);

        if (null != logoView) {
            logoView.setVisibility(View.GONE);
        }


        View bannerView = aboutView.findViewById(R.id.mivorio_banner);

        if (null != bannerView) {
            bannerView.setVisibility(View.GONE);
        }

        // Analytics
        View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);

        if (null != analyticsNotice) {
            // This visibility is decided once, when the dialog is built; refreshAnalyticsNotice
            // decides it again later.
            final int state = Analytics.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE;
            analyticsNotice.setVisibility(state);
        }

        // The event is reported when the dialog is built, before and whether or not it is shown.
        Analytics.reportEvent("About Dialog", "Shown", null);

        // The OK button has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setView(aboutView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }


    static void refreshAnalyticsNotice(Dialog dialog) {
        // When Analytics.isAnyEnabled() is false the notice is not touched and keeps whatever
        // visibility it already had.
        if (Analytics.isAnyEnabled()) {
            View noticeView = dialog.findViewById(R.id.analytics_notice);

            if (null != noticeView) {
                final int state = Analytics.isAnalyticsEnabled(dialog.getContext())
                        ? View.VISIBLE
                        : View.GONE;
                noticeView.setVisibility(state);
            }
        }
    }


    /**
     * Returns this app's own versionName, or an empty string if the package manager cannot find
     * the package name.
     */
    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
            ).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            // Fall back to an empty version
        }

        return "";
    }
}
