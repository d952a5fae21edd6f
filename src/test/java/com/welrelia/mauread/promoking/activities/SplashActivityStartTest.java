/*
 * Follows app start-up against the reader server stub: the splash gets or validates a session
 * token, stores the about, terms and privacy texts and the brand list in the ORMLite database, and
 * then opens the store, sometimes after a start message, an offline warning or a forced update
 * dialog. Tests change the server through Host.reader and put its defaults back in finally blocks,
 * so later tests see the usual server. The static StoreFragmentActivity.brandLoaded is cleared in
 * setUp and the database forgotten in tearDown, so each test starts like a fresh install.
 */
package com.welrelia.mauread.promoking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** The start: splash, session, texts and brands, then the store, the start message, offline and forced update. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityStartTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Each test is a new install: the brands fetched in this process by earlier tests are forgotten.
        StoreFragmentActivity.brandLoaded.clear();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    private static DatabaseHelper db() {
        // OpenHelperManager gives the helper for the application context, so these reads look at
        // the same database the app writes to.
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    private static UserSettings settings() {
        // Reads the single settings row by its fixed id; this is null if start-up has not created
        // the row yet.
        return db().getUserSettingsRuntimeDao().queryForId(UserSettings.SETTINGS_ID);
    }

    /** Waits for the next dialog the app shows and returns it. */
    private static Dialog awaitDialog(final Dialog before) throws Exception {
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A dialog counts as new only if it is not the one seen before and is showing;
                // with before null, any dialog that is showing will do.
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 60000);
        // The result of runUntil is not checked, so on timeout this returns whatever dialog is
        // latest, possibly the old one, and the caller's assertions fail instead.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startStoresSessionTextsAndBrandsThenOpensTheStore() throws Exception {
        Host.launch();
        Activity store = Host.awaitNext(60000);

        assertTrue(store instanceof StoreFragmentActivity);
        // The store's list is filled after the store opens, so the looper runs for two seconds
        // before its text is read.
        Host.run(2000);
        assertTrue(Host.screen(store), Host.screen(store).contains("ALL CATALOGS"));
        // The three texts are fetched beside the brand list, so they may land after the store opens.
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                UserSettings stored = settings();
                return stored.getSettingsAbout() != null && stored.getSettingsTerms() != null
                        && stored.getSettingsPrivacy() != null;
            }
        }, 60000);
        UserSettings settings = settings();
        String token = settings.getSettingsToken();
        assertTrue(token != null && token.length() > 0);
        assertTrue(settings.getSettingsAbout().contains("About this app"));
        assertTrue(settings.getSettingsTerms().contains("Terms and conditions"));
        assertTrue(settings.getSettingsPrivacy().contains("Privacy policy"));
        // The server stub's list is expected to give exactly four brands; looking one up by its
        // code shows the brands were stored with their names.
        List<Category> brands = db().getCategoryListRuntimeDao().queryForAll();
        assertEquals(4, brands.size());
        assertEquals("Fresh Mart", db().getCategoryListRuntimeDao().queryForEq("code", "freshmart").get(0).getName());

        // The next start validates the stored token rather than asking for a new one.
        Host.launch();
        assertTrue(Host.awaitNext(60000) instanceof StoreFragmentActivity);
        assertEquals(token, settings().getSettingsToken());
    }

    @Test
    public void startMessageIsShownAndItsButtonOpensTheStore() throws Exception {
        // A non-empty start message makes the splash open the message screen before the store; the
        // message's tags must not appear in the shown text.
        Host.reader.setStartMessage("<b>Summer sale</b> starts Monday");
        try {
            Host.launch();
            Activity message = Host.awaitNext(60000);

            assertTrue(message instanceof StartMessageActivity);
            assertTrue(Host.screen(message), Host.screen(message).contains("Summer sale starts Monday"));
            message.findViewById(R.id.btnGoToMain).performClick();
            assertTrue(Host.next() instanceof StoreFragmentActivity);
            assertTrue(message.isFinishing());
        } finally {
            // An empty message restores the default, under which start-up goes straight to the
            // store.
            Host.reader.setStartMessage("");
        }
    }

    @Test
    public void offlineStartWarnsThenOpensTheStoreFromWhatIsStored() throws Exception {
        Host.launch();
        Activity online = Host.awaitNext(60000);
        // The first, online start fills the database; only after that is the network removed, so
        // the offline start has stored data to show.
        Host.run(3000);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Remembering the latest dialog lets awaitDialog wait for the warning instead of returning
        // a dialog left over from the first start.
        Dialog before = ShadowDialog.getLatestDialog();
        Host.launch();
        Dialog warning = awaitDialog(before);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.offlinemode),
                text(warning, R.id.txtDialogErrorDetails));
        warning.findViewById(R.id.btnDialogErrorConfirm).performClick();
        Activity store = Host.awaitNext(60000);

        assertTrue(store instanceof StoreFragmentActivity);
        Host.run(2000);
        // This catalogue text must come from the data stored during the first start, since the app
        // now treats itself as offline.
        assertTrue(Host.screen(store), Host.screen(store).contains("Fresh Mart: Weekly deals"));
    }

    @Test
    public void forcedUpdateSendsToTheMarketAndClosesTheSplash() throws Exception {
        // A minimum version above the app's own makes start-up demand an update; finally puts it
        // back to 1.0.
        Host.reader.setMinimumVersion("2.0");
        try {
            Activity splash = Host.launch();
            Dialog update = awaitDialog(null);

            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_force_update_description),
                    text(update, R.id.txtDialogErrorDetails));
            update.findViewById(R.id.btnDialogErrorConfirm).performClick();
            Host.run(200);
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(market);
            assertEquals("market://details?id=com.welrelia.mauread.promoking", market.getDataString());
            assertTrue(splash.isFinishing());
            // After three more seconds no further activity has been started, so closing the splash
            // does not go on to open the store.
            Host.run(3000);
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            Host.reader.setMinimumVersion("1.0");
        }
    }
}
