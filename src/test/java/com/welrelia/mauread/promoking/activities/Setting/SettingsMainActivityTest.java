/*
 * Opens the settings screen from the store in the phone layout and checks its rows, the screens
 * each row starts, its back button, and the terms and privacy pages. One test also asks the reader
 * server directly over HTTP, through notificationBrands, whether the token stored in
 * SidePanelFragment.userSettings has notification preferences saved for the brands. tearDown
 * resets the static DetailAccountLoginActivity.lockUI, because backStaysWhileAnAccountRequestRuns
 * sets it and a leftover true would block Back in later tests run in the same process.
 */
package com.welrelia.mauread.promoking.activities.Setting;

import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.started;
import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.Host;

/** The settings screen on a phone: its rows, the screens they open, Back, and the texts pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        DetailAccountLoginActivity.lockUI = false;
        Host.forgetDatabase();
    }

    @Test
    public void settingsFromStoreShowsRowsOpensTheirScreensAndSendsNotificationPreferences() throws Exception {
        final Activity settings = SettingsScreen.open();

        String screen = Host.screen(settings);
        for (String row : new String[]{"SETTINGS", "My account", "Share the app", "E-mail", "Facebook", "Twitter",
                "Terms of use", "Privacy policy"}) {
            assertTrue(screen, screen.contains(row));
        }
        // On a phone the page area beside the rows stays hidden and each row starts its own
        // activity, unlike the sw600dp layout, where main_panel is shown.
        assertEquals(View.GONE, settings.findViewById(R.id.main_panel).getVisibility());
        // The preferences are sent in the background after start, so the server is polled until it
        // reports at least one brand, for up to 60000 ms; the result of runUntil is asserted, so a
        // timeout fails here.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !notificationBrands(SidePanelFragment.userSettings.getSettingsToken()).isEmpty();
            }
        }, 60000));
        // The list keeps the order in which brandId fields appear in the server's answer, and
        // toString formats it in this bracketed form.
        assertEquals("[1, 2, 3, 4, 5]",
                notificationBrands(SidePanelFragment.userSettings.getSettingsToken()).toString());

        tap(settings.findViewById(R.id.layoutMaureadAccount));
        assertTrue(Host.next() instanceof DetailAccountLoginActivity);
        tap(settings.findViewById(R.id.layoutTermOfUse));
        assertTrue(Host.next() instanceof DetailTermsConditionsMaureadActivity);
        tap(settings.findViewById(R.id.layoutPrivacyPolicy));
        assertTrue(Host.next() instanceof DetailPrivacyPolicyMaureadActivity);

        // The menu back button both starts the store and finishes the settings screen; both
        // effects are checked.
        settings.findViewById(R.id.btnMenuBack).performClick();
        assertTrue(Host.next() instanceof StoreFragmentActivity);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void backStaysWhileAnAccountRequestRuns() throws Exception {
        Activity settings = SettingsScreen.open();
        // As the login screen sets it while its request to the server runs.
        DetailAccountLoginActivity.lockUI = true;

        // With lockUI true, the system Back and the menu back button are both ignored: no intent
        // is started and the activity does not begin finishing.
        settings.onBackPressed();
        settings.findViewById(R.id.btnMenuBack).performClick();
        assertTrue(started().isEmpty());
        assertTrue(!settings.isFinishing());

        DetailAccountLoginActivity.lockUI = false;
        // Once the flag is cleared, the same Back press leaves for the store, so the block depends
        // on the flag alone.
        settings.onBackPressed();
        assertTrue(Host.next() instanceof StoreFragmentActivity);
    }

    @Test
    public void termsAndPrivacyPagesShowTheTextsTheSessionStored() throws Exception {
        Activity settings = SettingsScreen.open();

        tap(settings.findViewById(R.id.layoutTermOfUse));
        // The page shows the text start-up stored in the session's settings, so these checks hold
        // only if that text was stored before the page opened.
        String terms = Host.screen(Host.next());
        assertTrue(terms, terms.contains("Terms of Use"));
        assertTrue(terms, terms.contains("Terms and conditions Catalogues are provided by the shops"));

        tap(settings.findViewById(R.id.layoutPrivacyPolicy));
        String privacy = Host.screen(Host.next());
        assertTrue(privacy, privacy.contains("Privacy Policy"));
        assertTrue(privacy, privacy.contains("Privacy policy We keep your account details"));
    }

    /** The brands the reader server keeps notification preferences for, for the session's token. */
    private static List<String> notificationBrands(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.reader.url()
                + "user/notification/list/promoking").openConnection();
        // setDoOutput makes the connection send the JSON body as a POST; the token is spliced into
        // the JSON without escaping, so a quote in it would break the body.
        connection.setDoOutput(true);
        OutputStream body = connection.getOutputStream();
        body.write(("{\"token\":\"" + token + "\"}").getBytes("UTF-8"));
        body.close();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one string.
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        List<String> brands = new ArrayList<String>();
        // The answer is scanned with a regular expression rather than parsed, so only brandId
        // values written as quoted strings are collected, in order; a numeric brandId would not
        // match.
        Matcher brand = Pattern.compile("\"brandId\":\"([^\"]*)\"").matcher(answer);
        while (brand.find()) {
            brands.add(brand.group(1));
        }
        return brands;
    }
}
