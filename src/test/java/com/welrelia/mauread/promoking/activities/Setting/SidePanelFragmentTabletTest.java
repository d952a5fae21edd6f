/*
 * Runs the settings screen with the sw600dp qualifier, where tapping a row replaces the fragment
 * in main_panel instead of starting an activity, and checks which fragment and which text each row
 * puts there. A second test taps each share page's share button and checks the mail chooser, the
 * Facebook feed dialog, and the Twitter send intent, whose attached image must equal the banner
 * bytes SettingsScreen.serveBanner serves locally. tearDown signs out of Facebook and clears
 * lockUI because both live for the whole process and would otherwise carry into other tests.
 */
package com.welrelia.mauread.promoking.activities.Setting;

import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.started;
import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.widget.WebDialog;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginFragment;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadFragment;
import com.welrelia.mauread.promoking.activities.Setting.Share.DetailShareAppFragment;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** The settings' side panel on a tablet: each row's page shows beside it, in main_panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class SidePanelFragmentTabletTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        SettingsScreen.signOutOfFacebook();
        DetailAccountLoginActivity.lockUI = false;
        Host.forgetDatabase();
    }

    @Test
    public void rowsShowTheirPagesInTheMainPanelUnderTheirTitles() throws Exception {
        Activity settings = SettingsScreen.open();
        // At start, before any row is tapped, the panel is visible and already holds the account
        // login page.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.main_panel).getVisibility());
        assertTrue(mainPanel(settings) instanceof DetailAccountLoginFragment);

        tap(settings.findViewById(R.id.layoutTermOfUse));
        assertTrue(mainPanel(settings) instanceof DetailTermsConditionsMaureadFragment);
        // The page's words are looked for in the whole settings activity's text, since the
        // fragment lives inside that activity rather than in its own screen.
        String screen = Host.screen(settings);
        assertTrue(screen, screen.contains("TERMS OF USE") && screen.contains("Catalogues are provided by the shops"));

        tap(settings.findViewById(R.id.layoutPrivacyPolicy));
        assertTrue(mainPanel(settings) instanceof DetailPrivacyPolicyMaureadFragment);
        screen = Host.screen(settings);
        assertTrue(screen, screen.contains("Privacy Policy") && screen.contains("We keep your account details"));

        tap(settings.findViewById(R.id.layoutTwitterShare));
        assertTrue(mainPanel(settings) instanceof DetailShareAppFragment);
        screen = Host.screen(settings);
        assertTrue(screen, screen.contains("settings") && screen.contains("SHARE THE KING'S BARGAIN VIA TWITTER"));

        // None of these taps may have started an intent, which shows the tablet layout never
        // leaves for a separate page activity.
        assertTrue(started().isEmpty());
    }

    @Test
    public void shareAppPagesShareByEmailFacebookAndTwitter() throws Exception {
        // The banner server and Ion's redirect are set up before the app opens, so each banner
        // request the app makes goes to the local server.
        byte[] banner = SettingsScreen.serveBanner(RuntimeEnvironment.getApplication());
        Activity settings = SettingsScreen.open();
        // Drains the intents left by start-up so that the first share's chooser is the only intent
        // seen below.
        started();

        tap(settings.findViewById(R.id.layoutEmailShare));
        assertTrue(Host.screen(settings).contains("SHARE THE KING'S BARGAIN VIA EMAIL"));
        tap(settings.findViewById(R.id.frameShare));
        // The share starts a chooser that wraps the mail intent, so the mail intent is read from
        // the chooser's EXTRA_INTENT.
        Intent mail = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("https://www.example.com/catalogues/share", mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(settings.findViewById(R.id.layoutFacebookShare));
        assertTrue(Host.screen(settings).contains("SHARE THE KING'S BARGAIN VIA FACEBOOK"));
        // The feed dialog needs an open Facebook session, so sign-in happens on this page before
        // its share button is tapped.
        SettingsScreen.signInWithFacebook();
        tap(settings.findViewById(R.id.frameShare));
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        // Dismissed so the following taps reach the settings screen rather than the dialog.
        ShadowDialog.getLatestDialog().dismiss();

        tap(settings.findViewById(R.id.layoutTwitterShare));
        tap(settings.findViewById(R.id.frameShare));
        final Intent[] tweet = new Intent[1];
        // The Twitter share first fetches the banner and writes it to a file, so started intents
        // are polled for up to 60000 ms; the one-slot array lets the anonymous callable hand the
        // intent out.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Intent> intents = started();
                tweet[0] = intents.isEmpty() ? null : intents.get(0);
                return tweet[0] != null;
            }
        }, 60000));
        assertEquals(Intent.ACTION_SEND, tweet[0].getAction());
        // The stream URI's path names the written file; reading it back and comparing bytes shows
        // the shared image is the banner exactly as served.
        File image = new File(((Uri) tweet[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(banner, Files.readAllBytes(image.toPath()));
    }

    private static Object mainPanel(Activity settings) {
        // Returns whatever fragment the support manager holds in main_panel, or null if there is
        // none; the cast holds because the settings screen is a FragmentActivity.
        return ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(R.id.main_panel);
    }
}
