/*
 * Tests account creation on phone and tablet: a good form signs the new user in and opens the
 * store, a bad form shows each field's warning, and an e-mail already held by TestUser's account
 * is refused by the server. setUp starts Host and a session and tearDown forgets Host's database,
 * so the accounts made here do not outlive a test. The fill helper types the same phone number and
 * street into every form, and the checks read the server's copy through Host.reader.account as
 * well as the stored user through userLogin().
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestUser;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** Create an account: the form's checks, sign-up and the new user signed in, a used e-mail refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountFragmentTest {

    /**
     * Shared by the phone and tablet success tests, which must both show this exact text.
     */
    private static final String CREATED = "Your account has been successfully created";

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
    public void newAccountIsCreatedSignedInAndTheStoreOpened() throws Exception {
        // Starts from the login chooser, so its sign-up button is checked to open
        // CreateAccountActivity.
        Activity login = Robolectric.buildActivity(DetailAccountLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_signup).performClick();
        Activity create = Host.next();
        assertEquals(CreateAccountActivity.class, create.getClass());

        fill(create, "Nia Ray", "nia-secret", "nia@example.com");
        create.findViewById(R.id.btn_done).performClick();

        awaitToast(CREATED);
        assertAsksFor(StoreFragmentActivity.class);
        assertEquals("Nia Ray", userLogin().getString("firstName", null));
        assertEquals("nia@example.com", userLogin().getString("email", null));
        // The server record must keep what fill typed: the password, the phone number as mobile
        // and the street as address1.
        JsonObject account = Host.reader.account("nia@example.com");
        assertEquals("nia-secret", account.get("password").getAsString());
        assertEquals("+230 5700 0009", account.get("mobile").getAsString());
        assertEquals("9 Sea Road", account.get("address1").getAsString());
        // The form has no town, so the street is not sent as one.
        assertNull(account.get("town"));
    }

    @Test
    public void invalidFormAndUsedEmailGetTheirMessages() throws Exception {
        final Activity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Only the passwords are typed, and "short" has five characters, one fewer than the six
        // the warning asks for; name and e-mail stay empty, so three warnings are expected.
        type(create, R.id.edtxt_pwd, "short");
        type(create, R.id.edtxt_conf_pwd, "short");
        create.findViewById(R.id.btn_done).performClick();

        awaitToast("Invalid inputs");
        String screen = Host.screen(create);
        assertTrue(screen.contains("Please enter your name"));
        assertTrue(screen.contains("The password needs at least 6 characters"));
        assertTrue(screen.contains("Please enter a valid e-mail"));

        // A valid form with TestUser's e-mail, which the server already holds, so sign-up gets
        // past the form and is refused by the server.
        fill(create, "Tess Two", "tess-secret", TestUser.EMAIL);
        create.findViewById(R.id.btn_done).performClick();
        // The refusal dialog appears only after the server answers, so the test waits for any
        // dialog before reading the latest one.
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }, 60000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This email address is already registered",
                ((TextView) dialog.findViewById(R.id.txtDialogErrorDetails)).getText().toString());
        // The dialog is confirmed before the failure toast and the loading overlay are checked.
        dialog.findViewById(R.id.btnDialogErrorConfirm).performClick();

        awaitToast("Failed to create acccout");
        assertEquals(View.GONE, create.findViewById(R.id.layoutLoadingView).getVisibility());
        // The existing account's first name is still "Test", so the refused sign-up did not
        // overwrite it.
        assertEquals("Test", Host.reader.account(TestUser.EMAIL).get("firstName").getAsString());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletSignUpInTheSettingsPanelOpensTheStore() throws Exception {
        // On a tablet, sign-up opens inside settings, so the heading text is checked and the form
        // is filled on settings itself.
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.btn_signup).performClick();
        Host.run(200);
        assertTrue(Host.screen(settings).contains("NEW PROFILE"));

        fill(settings, "Oli Tab", "oli-secret", "oli@example.com");
        settings.findViewById(R.id.btn_done).performClick();

        awaitToast(CREATED);
        assertAsksFor(StoreFragmentActivity.class);
        assertEquals("Oli Tab", userLogin().getString("firstName", null));
        // The name is checked on both the stored user and the server account.
        assertEquals("Oli Tab", Host.reader.account("oli@example.com").get("firstName").getAsString());
    }

    /**
     * Types the same password into both password fields so they match, plus a fixed phone number
     * and street, which the first test reads back from the server.
     */
    private static void fill(Activity activity, String name, String password, String email) {
        type(activity, R.id.edtxt_name, name);
        type(activity, R.id.edtxt_pwd, password);
        type(activity, R.id.edtxt_conf_pwd, password);
        type(activity, R.id.edtxt_email, email);
        type(activity, R.id.edtxt_phone_number, "+230 5700 0009");
        type(activity, R.id.edtxt_address, "9 Sea Road");
    }
}
