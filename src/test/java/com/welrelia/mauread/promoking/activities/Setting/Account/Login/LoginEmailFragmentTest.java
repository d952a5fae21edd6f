/*
 * Covers the e-mail sign-in form on phone and tablet: field warnings, a successful login, an
 * answer the app must reject, and an account that needs a new password. Unlike the other account
 * tests, setUp only starts Host; each test that reaches the server calls
 * AccountSteps.startSession() itself, and the test that sends nothing skips it. tearDown forgets
 * Host's database. Success is judged by userLogin(), the stored user data, and by the static
 * StoreFragment.refreshFragment flag.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitDialog;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitPanel;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestUser;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ResetPasswordFragment;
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

/** Sign-in with e-mail: the form's checks, the server login, the user kept, and a required new password. */
@RunWith(RobolectricTestRunner.class)
public class LoginEmailFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void emailSignInKeepsTheUserAndReloadsTheStore() throws Exception {
        AccountSteps.startSession();
        // Starts from the login chooser, so the test also checks that its sign-in button opens
        // LoginEmailActivity.
        FragmentActivity login = Robolectric.buildActivity(DetailAccountLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_signin).performClick();
        FragmentActivity email = (FragmentActivity) Host.next();
        assertEquals(LoginEmailActivity.class, email.getClass());
        // Cleared before sign-in so the later assertTrue can only pass if this sign-in sets the
        // flag again; being static, it may still be true from earlier work.
        StoreFragment.refreshFragment = false;

        type(email, R.id.edtxt_username, TestUser.EMAIL);
        type(email, R.id.edtxt_password, TestUser.PASSWORD);
        email.findViewById(R.id.btn_signin).performClick();

        assertAsksFor(StoreFragmentActivity.class);
        assertTrue(email.isFinishing());
        // The stored first name and town come from the server's account for TestUser, since the
        // form only holds the e-mail and password.
        assertEquals("Test", userLogin().getString("firstName", null));
        assertEquals(TestUser.EMAIL, userLogin().getString("email", null));
        assertEquals("Port Louis", userLogin().getString("town", null));
        assertTrue(StoreFragment.refreshFragment);
    }

    @Test
    public void signInAnsweredWithoutATokenShowsAnErrorAndStopsLoading() throws Exception {
        AccountSteps.startSession();
        final FragmentActivity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        // A 200 given through refuseNext makes this login answer look successful; going by the
        // test's name it carries no token, and the app must show an error dialog instead of
        // signing in.
        Host.reader.refuseNext("user/login/", 200);

        type(email, R.id.edtxt_username, TestUser.EMAIL);
        type(email, R.id.edtxt_password, TestUser.PASSWORD);
        email.findViewById(R.id.btn_signin).performClick();

        // The dialog is dismissed before the overlay is checked, and the short run gives the app
        // time to hide it; nothing may have been stored as firstName.
        awaitDialog(60000).dismiss();
        Host.run(500);
        assertEquals(View.GONE, email.findViewById(R.id.layoutLoadingView).getVisibility());
        assertNull(userLogin().getString("firstName", null));
    }

    @Test
    public void invalidInputShowsTheWarningsAndSendsNothing() throws Exception {
        FragmentActivity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();

        // Both fields are empty, so both warnings must show at once.
        email.findViewById(R.id.btn_signin).performClick();
        assertTrue(Host.screen(email).contains("Please enter your e-mail"));
        assertTrue(Host.screen(email).contains("Please enter your password"));

        // "test.example.com" has no at sign, so only the e-mail warning stays; the password
        // warning must go because a password is now typed.
        type(email, R.id.edtxt_username, "test.example.com");
        type(email, R.id.edtxt_password, TestUser.PASSWORD);
        email.findViewById(R.id.btn_signin).performClick();
        Host.run(1000);

        assertTrue(Host.screen(email).contains("Please enter your e-mail"));
        assertFalse(Host.screen(email).contains("Please enter your password"));
        assertEquals(View.GONE, email.findViewById(R.id.layoutLoadingView).getVisibility());
        // After the wait, still no activity asked for and no user stored, showing the bad address
        // stopped the request before the server.
        assertNull(Host.next());
        assertNull(userLogin().getString("firstName", null));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSignInNeedingANewPasswordResetsItInTheSettingsPanel() throws Exception {
        AccountSteps.startSession();
        // On a tablet, btn_signin first opens the e-mail form inside settings; the second click on
        // the same id then hits the form's own button.
        final FragmentActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.btn_signin).performClick();
        Host.run(200);
        type(settings, R.id.edtxt_username, "reset@example.com");
        type(settings, R.id.edtxt_password, "temporary");
        settings.findViewById(R.id.btn_signin).performClick();

        awaitPanel(settings, ResetPasswordFragment.class, 60000);
        assertTrue(Host.screen(settings).contains("RESET PASSWORD"));
        // The user is already stored once the login answers, before the new password is chosen.
        assertEquals("Reset", userLogin().getString("firstName", null));
        type(settings, R.id.edtxt_new_pwd, "new-secret");
        type(settings, R.id.edtxt_conf_new_pwd, "new-secret");
        settings.findViewById(R.id.btn_save_pwd).performClick();

        awaitToast("Your password has been successfully reset");
        assertAsksFor(StoreFragmentActivity.class);
        // The reset is confirmed on the server record as well as by the toast and the store
        // request.
        assertEquals("new-secret", Host.reader.account("reset@example.com").get("password").getAsString());
    }
}
