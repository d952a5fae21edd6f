/*
 * Checks Facebook sign-in from the phone login screen and from the tablet settings screen, with
 * Facebook started beside Host in setUp and forgotten in tearDown. Facebook.logIn takes the
 * activity, an id, a display name and a username, and returns a token; the app must then log in to
 * the reader server and keep the Facebook fields and the server's account in the stored user data
 * read by userLogin(). The static lockUI flag on DetailAccountLoginActivity is checked after both
 * outcomes because, being static, it outlives the activity.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.Session;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.host.Facebook;
import stubs.host.Host;

/** Facebook sign-in: Facebook's login and Graph API are the stand-ins, the reader server's login follows. */
@RunWith(RobolectricTestRunner.class)
public class DetailAccountLoginFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Facebook.start();
        AccountSteps.startSession();
    }

    @After
    public void tearDown() {
        // The SDK may report an opened session twice, and the second server login's answer must land in
        // this test: the fragment keeps its views in static fields that the next test's fragment takes over.
        Host.run(2000);
        Facebook.forget();
        Host.forgetDatabase();
    }

    @Test
    public void facebookLoginSignsInToTheServerAndOpensTheStore() throws Exception {
        Activity login = Robolectric.buildActivity(DetailAccountLoginActivity.class).setup().get();

        login.findViewById(R.id.btn_fb_login).performClick();
        // The returned token is kept so it can be compared with what the app stored as
        // facebookAccessToken.
        String token = Facebook.logIn(login, "10150001", "Kim Facebook", "kim.facebook");

        assertAsksFor(StoreFragmentActivity.class);
        assertEquals("10150001", userLogin().getString("facebookId", null));
        assertEquals("kim.facebook", userLogin().getString("facebookUsername", null));
        assertEquals(token, userLogin().getString("facebookAccessToken", null));
        // The reader server's account for that Facebook id.
        assertEquals("Facebook user", userLogin().getString("firstName", null));
        // Ending unlocked matters because lockUI is static: a true value left here would still be
        // in place for the next screen or test.
        assertFalse(DetailAccountLoginActivity.lockUI);
    }

    @Test
    public void refusedServerLoginClosesTheFacebookSessionAndUnlocksTheScreen() throws Exception {
        // The next user/login/ call gets 403, so the Facebook step succeeds but the server step
        // fails; the app must then close the Facebook session, hide the loading overlay and clear
        // lockUI.
        Host.reader.refuseNext("user/login/", 403);
        Activity login = Robolectric.buildActivity(DetailAccountLoginActivity.class).setup().get();

        login.findViewById(R.id.btn_fb_login).performClick();
        Facebook.logIn(login, "10150002", "Lou Facebook", "lou.facebook");

        awaitToast("Login failed");
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(View.GONE, login.findViewById(R.id.layoutLoadingView).getVisibility());
        assertFalse(DetailAccountLoginActivity.lockUI);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void facebookLoginFromTheTabletSettingsOpensTheStore() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

        settings.findViewById(R.id.btn_fb_login).performClick();
        // On a tablet the same button sits in the settings activity, so the login is driven on
        // settings and must still end with the store asked for.
        Facebook.logIn(settings, "10150003", "Max Facebook", "max.facebook");

        assertAsksFor(StoreFragmentActivity.class);
        assertEquals("10150003", userLogin().getString("facebookId", null));
        assertEquals("Facebook user", userLogin().getString("firstName", null));
    }
}
