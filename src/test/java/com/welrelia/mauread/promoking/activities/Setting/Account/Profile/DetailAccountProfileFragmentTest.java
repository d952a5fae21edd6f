/*
 * Exercises the account profile once signed in: setUp starts Host and a session, signs in TestUser
 * and asserts the store was asked for, so each test begins with a stored user whose server account
 * is known. The phone test walks settings into the profile activity, edits the town, checks the
 * server and local copies, then signs out; the tablet test places the profile fragment in the
 * settings panel by hand and signs out there. tearDown forgets Host's database.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitPanel;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.Session;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestUser;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginFragment;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubs.host.Host;

/** The phone profile screen: the stored details, an update on the server, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class DetailAccountProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        AccountSteps.startSession();
        TestUser.signIn();
        // If the sign-in failed, the tests stop here instead of later on a missing profile.
        assertAsksFor(StoreFragmentActivity.class);
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void profileShowsTheUserUpdatesTheTownAndSignsOut() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.layoutMaureadAccount).performClick();
        Activity profile = Host.next();
        assertEquals(DetailAccountProfileActivity.class, profile.getClass());
        // The whole screen text is read once, and each check below looks in it for the e-mail,
        // street and town from TestUser's server account.
        String screen = Host.screen(profile);
        assertTrue(screen.contains(TestUser.EMAIL));
        assertTrue(screen.contains("1 Test Street"));
        assertTrue(screen.contains("Port Louis"));

        profile.findViewById(R.id.btnEditTown).performClick();
        type(profile, R.id.txtTown, "Curepipe");
        profile.findViewById(R.id.frameUpdateAccount).performClick();

        // The new town must land in two places: the server account and the stored user read by
        // userLogin().
        awaitToast("Update successful");
        assertEquals("Curepipe", Host.reader.account(TestUser.EMAIL).get("town").getAsString());
        assertEquals("Curepipe", userLogin().getString("town", null));

        // Cleared so that the assertion after signing out shows sign-out itself set the static
        // flag.
        StoreFragment.refreshFragment = false;
        profile.findViewById(R.id.frameSignOut).performClick();

        assertAsksFor(DetailAccountLoginActivity.class);
        assertTrue(profile.isFinishing());
        // Signing out must empty the stored user data, close the active Facebook session and leave
        // lockUI false, even though this user signed in by e-mail.
        assertTrue(userLogin().getAll().isEmpty());
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(StoreFragment.refreshFragment);
        assertFalse(DetailAccountProfileActivity.lockUI);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void signingOutOnATabletShowsTheLoginWithoutTheLoadingOverlay() throws Exception {
        final FragmentActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        // The profile fragment is put in main_panel directly rather than reached through the
        // settings rows, and Host.run gives the transaction and layout time to finish.
        settings.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_panel, new DetailAccountProfileFragment()).commit();
        Host.run(500);
        // The overlay is taken before sign-out because the panel is replaced afterwards; its
        // visibility is read from this reference once the login panel shows.
        View overlay = settings.findViewById(R.id.layoutLoadingView);

        settings.findViewById(R.id.frameSignOut).performClick();

        assertTrue(awaitPanel(settings, DetailAccountLoginFragment.class, 60000));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(DetailAccountProfileActivity.lockUI);
    }
}
