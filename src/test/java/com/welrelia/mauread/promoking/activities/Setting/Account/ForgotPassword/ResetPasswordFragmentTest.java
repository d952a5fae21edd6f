/*
 * Follows an e-mail sign-in for an account flagged as needing a new password: the login screen
 * hands over to the reset activity, the new password is saved, and the store is asked for. setUp
 * starts Host and a session, and tearDown forgets Host's database, so the changed password does
 * not reach other tests. The final checks read the account back through Host.reader, so the
 * server's record is tested as well as the screen.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/** An e-mail sign-in whose account must choose a new password goes through the reset screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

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
    public void signInNeedingANewPasswordGoesThroughTheResetScreenToTheStore() throws Exception {
        Activity email = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        type(email, R.id.edtxt_username, "reset@example.com");
        type(email, R.id.edtxt_password, "temporary");
        email.findViewById(R.id.btn_signin).performClick();

        // The reset screen can only appear after the server answers the login, so the test waits
        // for it with a limit instead of reading Host.next() at once; by then the e-mail screen
        // must already be finishing.
        Activity reset = Host.awaitNext(60000);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        assertTrue(email.isFinishing());
        type(reset, R.id.edtxt_new_pwd, "new-secret");
        type(reset, R.id.edtxt_conf_new_pwd, "new-secret");
        // Both fields hold the same value, so the confirmation agrees and the save goes on to the
        // server.
        reset.findViewById(R.id.btn_save_pwd).performClick();

        awaitToast("Your password has been successfully reset");
        assertAsksFor(StoreFragmentActivity.class);
        assertTrue(reset.isFinishing());
        // The server-side record is checked directly: the password is replaced by the typed one
        // and requireNewPassword is now false.
        JsonObject account = Host.reader.account("reset@example.com");
        assertEquals("new-secret", account.get("password").getAsString());
        assertFalse(account.get("requireNewPassword").getAsBoolean());
    }
}
