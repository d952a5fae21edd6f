/*
 * Builds the about and feedback page. onActivityCreated loads the single UserSettings row into
 * static fields, then activateText styles the labels, shows the version, renders the stored about
 * HTML in a WebView and sets up the terms and privacy links, and activateButtons attaches the
 * review and feedback clicks. activateText must run after the settings row is loaded, because it
 * reads userSettings. Views are found through getActivity(), so the fragment's layout must already
 * be attached to the activity. Feedback opens an email intent that prefers Gmail and falls back to
 * a chooser, and review opens the Play Store.
 */
package com.welrelia.mauread.promoking.activities.Setting.Feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.OrmLiteFragment;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import java.util.List;

import pt.privotor.TextViewWithLinks.TextViewWithLinks;

public class DetailLoveMaureadFragment extends OrmLiteFragment {
    private View layout;
    private boolean multiPane;
    private FrameLayout frameFeedbackAndSupport;
    private FrameLayout frameReview;
    /**
     * Static, so every instance shares it; the link listener reads it long after onActivityCreated
     * has set it.
     */
    public static UserSettings userSettings;
    public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    private View btnOpenMagazines;

    public DetailLoveMaureadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.fragment_detail_love_mauread, container, false);

        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Define if the view is loading on a multi pane screen
        multiPane = getResources().getBoolean(R.bool.is_tablet);
        // Only tablet layouts get a white root background; phone layouts keep the background from
        // the XML.
        if (multiPane) {
            layout.findViewById(R.id.layoutRoot)
                    .setBackgroundColor(
                            Color.parseColor("#ffffff"));
        }

        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        List<UserSettings> listUserSettings = userSettingsDao
                .queryForEq("userSettingsId",
                        UserSettings.SETTINGS_ID);
        // Expects the settings row to exist; an empty query result throws
        // IndexOutOfBoundsException here.
        userSettings = listUserSettings.get(0);

        activateText();

        activateButtons();

    }

    private void activateButtons() {

        // Found through the activity rather than this.layout, which works because the fragment
        // view is already attached by onActivityCreated.
        frameReview = (FrameLayout) getActivity().findViewById(R.id.frameReview);
        frameReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens playstore, to leave a review
                goToPlayStore(getActivity());
            }

        });

        // Open email client to send us feedback
        frameFeedbackAndSupport = (FrameLayout) getActivity().findViewById(
                R.id.frameFeedbackAndSupport);
        frameFeedbackAndSupport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String emailSndUs = "contact@app.example";
                String subjectSndUs = "Send Us";
                String bodySndUs = "Just want to say something";
                String activityTitleSndUs = "Send us an email";

                // The fixed recipient, subject, body and chooser title are passed straight to the
                // email flow.
                openEmailService(emailSndUs, subjectSndUs, bodySndUs, activityTitleSndUs);
            }
        });

    }

    private void openEmailService(String email, String subject, String body,
                                  String activityTitle) {

        // Prefer Gmail when it is among the apps that can handle the intent
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The MIME type is set before the query below, so only apps that accept text/plain
        // ACTION_SEND are matched.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        final PackageManager pm = getActivity().getPackageManager();
        // Flag 0 lists every activity that can handle the intent, not only the default one.
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // There is no break, so the last match wins; for example, with two Gmail-like entries the
        // second is used. With no match the intent stays implicit.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        // startActivity throws ActivityNotFoundException when nothing resolves the intent; the
        // catch then shows a toast and tries the chooser path.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Gmail is not installed",
                    Toast.LENGTH_SHORT).show();
            openEmailServiceAll(email, subject, body, activityTitle);
        }

    }

    private void openEmailServiceAll(String email, String subject, String body,
                                     String activityTitle) {
        // Fallback: opens a chooser for the Gmail compose screen

        Intent i = new Intent(Intent.ACTION_SEND);
        // This path uses text/html, unlike the text/plain type used by openEmailService.
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        // The intent names the Gmail compose activity explicitly before it is wrapped in a chooser
        // titled activityTitle.
        i.setClassName("com.google.android.gm",
                "com.google.android.gm.ComposeActivityGmail");
        try {
            startActivity(Intent.createChooser(i, activityTitle));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
        // The slide animation is applied whether or not the chooser opened.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

    }

    private void activateText() {

        Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_700.otf");
        Typeface fontMuseo300 = Typeface.createFromAsset(getActivity().getAssets(),
                "MuseoSans_300.otf");

        TextView txtFeedbackAndSupport = (TextView) getActivity().findViewById(R.id.txtFeedbackAndSupport);
        txtFeedbackAndSupport.setTypeface(fontMuseo300);

        TextView txtReview = (TextView) getActivity().findViewById(R.id.txtReview);
        txtReview.setTypeface(fontMuseo300);

        TextView txtAboutVersion = (TextView) getActivity().findViewById(R.id.txtAboutVersion);
        txtAboutVersion.setTypeface(fontMuseo300);
        try {
            // Reads versionName from the installed package; if the lookup fails, the version
            // string resource is shown instead.
            txtAboutVersion.setText("Version "
                    + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtAboutVersion.setText("Version " + getResources().getString(R.string.version));
        }

        WebView txtAboutDescription = (WebView) getActivity().findViewById(R.id.txtAboutDescription);
        txtAboutDescription.setHorizontalScrollBarEnabled(false);
        txtAboutDescription.setVerticalScrollbarOverlay(false);
        // When no about text is stored, nothing is loaded and the WebView keeps its layout
        // contents.
        if (userSettings.getSettingsAbout() != null) {
            String newAboutText = userSettings.getSettingsAbout();
            // Removes opening and closing font tags and any tag with a b at most one character
            // after the bracket, so <b>, </b> and also <br> and <body> are dropped, leaving the
            // CSS below to set font and colour.
            newAboutText = newAboutText.replaceAll("<.?font.*?>|<.?b.*?>", "");
            // Declares the MuseoSans 300 asset under the family name 'verdana' and forces that
            // family and colour #4F4F4F with !important on body, span, font and p.
            String head = "<head>" +
                    "<style type=\"text/css\"> @font-face {" +
                    "font-family: 'verdana';" +
                    "src: url('file:///android_asset/MuseoSans_300.otf');" +
                    "}" +
                    "body {" +
                    "font-family: 'verdana' !important; " +
                    "color:#4F4F4F !important; " +
                    "}" +
                    "span {" +
                    "font-family: 'verdana' !important; " +
                    "color:#4F4F4F !important; " +
                    "}" +
                    "font {" +
                    "font-family: 'verdana' !important; " +
                    "color:#4F4F4F !important; " +
                    "}" +
                    "p {" +
                    "font-family: 'verdana' !important; " +
                    "color:#4F4F4F !important; " +
                    "}" +
                    "</style>" +
                    "</head>";
            // The base URL and history URL are null, and the page is given as UTF-8 HTML.
            txtAboutDescription.loadDataWithBaseURL(null, "<html>" + head + "<body text-align:center>" + newAboutText + "</body> </html>",
                    "text/html", "utf-8", null);
            // A transparent background lets the surrounding layout show through the page.
            txtAboutDescription.setBackgroundColor(Color.TRANSPARENT);
            // The about text is logged only when BaseServerManager.isDebug is set.
            if (BaseServerManager.isDebug) {
                Log.i("Mauread account text", "about: " + newAboutText);
            }
        }

        TextViewWithLinks linkTextView = (TextViewWithLinks) getActivity().findViewById(R.id.linkTextView);
        // The hrefs "terms" and "privacy" are keys, not real URLs; onLinkClick matches on them.
        linkTextView.setText(Html.fromHtml("See our <font color='#fa6374'> <b><a href=\"terms\">Terms of Use</a></b> & <b><a href=\"privacy\">" +
                "Privacy Policy</a></b></font>"));
        linkTextView.setTypeface(fontMuseo300);
        linkTextView.linkify(new TextViewWithLinks.OnClickLinksListener() {
            @Override
            public void onTextViewClick() {

            }

            @Override
            public void onLinkClick(String url) {
                // Each link opens its page only when the matching settings text is non-null;
                // otherwise the tap does nothing.
                if (url.equals("terms")) {
                    if (userSettings.getSettingsTerms() != null) {
                        BaseUtils.goToActivity(getActivity(), DetailTermsConditionsMaureadActivity.class);
                    }
                } else if (url.equals("privacy")) {
                    if (userSettings.getSettingsPrivacy() != null) {
                        BaseUtils.goToActivity(getActivity(), DetailPrivacyPolicyMaureadActivity.class);
                    }
                }
            }
        });
        // Sets two link colours from the primary colour and dark grey resources.
        linkTextView.setLinkColors(getResources().getColor(R.color.primary_color), getResources().getColor(R.color.mauread_dark_grey));
    }

    protected void returnToSettings() {
    }

    private void goToPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

}
