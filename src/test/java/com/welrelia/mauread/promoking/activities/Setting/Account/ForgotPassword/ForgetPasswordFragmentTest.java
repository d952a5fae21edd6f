/*
 * Drives the forgot-password flow through Robolectric against the Host stubs, once as a phone
 * activity and once inside the tablet settings panel. Each test starts Host and an account session
 * in setUp, and tearDown drops Host's database, so accounts and requests from one test do not
 * carry into the next. Both tests wait for the SENT toast, which ties the request to the server's
 * answer before the next screen is checked.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitPanel;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailFragment;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import stubs.host.Host;

/** Forgot password: the e-mail check, the request, the server's message, back to the sign-in form. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {

    /**
     * The address inside this text matches the one both tests type, so changing either address
     * means changing this string too.
     */
    private static final String SENT = "Instructions to reset your password have been sent to ana@example.com.";

    @Before
    public void setUp() throws Exception {
        Host.start();
        AccountSteps.startSession();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void forgottenPasswordIsRequestedAndTheSignInFormShown() throws Exception {
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        email.findViewById(R.id.txt_forget_pwd).performClick();
        Activity forget = Host.next();
        assertEquals(ForgetPasswordActivity.class, forget.getClass());

        // "ana.example.com" has no at sign, so the form must refuse it with a warning; the
        // assertNull on Host.next() checks that no further activity was asked for.
        type(forget, R.id.edtxt_email, "ana.example.com");
        forget.findViewById(R.id.btn_send_pwd).performClick();
        Host.run(500);
        assertTrue(Host.screen(forget).contains("Please enter a valid e-mail"));
        assertNull(Host.next());

        // The same field is corrected, so sending again must reach the server, show SENT, ask for
        // the e-mail sign-in screen and finish the forgot-password activity.
        type(forget, R.id.edtxt_email, "ana@example.com");
        forget.findViewById(R.id.btn_send_pwd).performClick();

        awaitToast(SENT);
        assertAsksFor(LoginEmailActivity.class);
        assertTrue(forget.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletForgottenPasswordReturnsToTheSignInFormInTheSettingsPanel() throws Exception {
        // With the sw600dp qualifier, sign-in and forgot-password open as panels inside the
        // settings activity rather than as new activities, so every view is looked up on settings
        // and the heading text confirms which panel is showing.
        final FragmentActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.btn_signin).performClick();
        Host.run(200);
        settings.findViewById(R.id.txt_forget_pwd).performClick();
        Host.run(200);
        assertTrue(Host.screen(settings).contains("FORGET PASSWORD"));

        type(settings, R.id.edtxt_email, "ana@example.com");
        settings.findViewById(R.id.btn_send_pwd).performClick();

        awaitToast(SENT);
        // awaitPanel returns whether the sign-in form replaced the forgot-password panel within
        // the 60000 limit.
        assertTrue(awaitPanel(settings, LoginEmailFragment.class, 60000));
    }
}
