/*
 * Runs wholly on the tablet layout: a Facebook sign-in from settings, the profile panel shown by a
 * new settings activity, three profile updates, then sign-out. The first update is refused with an
 * errorMessage in the body, the second gets a 200 answer without the new details, and the third
 * succeeds, so the form has to stay usable after each failure. Host and Facebook start in setUp
 * and are forgotten in tearDown. mainPanel and header read the fragment in main_panel and the
 * displayed name, and are called on the second activity only.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.assertAsksFor;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitDialog;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.awaitToast;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.type;
import static com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps.userLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.facebook.Session;
import com.google.gson.JsonObject;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.host.Facebook;
import stubs.host.Host;

/** The tablet profile in the settings screen: a Facebook user completes the details, then signs out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class ProfileFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Facebook.start();
        AccountSteps.startSession();
    }

    @After
    public void tearDown() {
        Facebook.forget();
        Host.forgetDatabase();
    }

    @Test
    public void facebookUserUpdatesTheProfileAndSignsOut() throws Exception {
        FragmentActivity login = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        login.findViewById(R.id.btn_fb_login).performClick();
        // Signs in through Facebook from the first settings activity; the store must be asked for
        // before the profile can be checked.
        Facebook.logIn(login, "10150004", "Ivy Facebook", "ivy.facebook");
        assertAsksFor(StoreFragmentActivity.class);

        // A second settings activity is built after sign-in, so its main panel must now open on
        // the profile rather than the login.
        final FragmentActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        assertTrue(mainPanel(settings) instanceof ProfileFragment);
        // Before any update, the header shows the name the server holds for this Facebook account,
        // not the one passed to logIn.
        assertEquals("Facebook user", header(settings));
        type(settings, R.id.edtxt_name, "Ivy Lee");
        type(settings, R.id.edtxt_street, "4 Hill Lane");
        type(settings, R.id.edtxt_town, "Rose Hill");
        type(settings, R.id.edtxt_phone_number, "+230 5700 0004");
        // A refusal with its message at the top of the body shows the message, then fails the update.
        JsonObject refused = new JsonObject();
        refused.addProperty("errorMessage", "The town is not known");
        // The next user/register/ call gets 400 and this JSON, whose top-level errorMessage is the
        // text the dialog must show.
        Host.reader.refuseNext("user/register/", 400, refused);
        settings.findViewById(R.id.btn_update_profile).performClick();
        Dialog refusal = awaitDialog(60000);
        assertEquals("The town is not known",
                ((TextView) refusal.findViewById(R.id.txtDialogErrorDetails)).getText().toString());
        refusal.dismiss();
        awaitToast("Failed to Update your profile");

        // An answer without the new details fails the update too, and the form can be sent again.
        ShadowToast.reset();
        // The next user/register/ call gets a 200 with no body; the app must still count the
        // update as failed.
        Host.reader.refuseNext("user/register/", 200);
        settings.findViewById(R.id.btn_update_profile).performClick();
        awaitToast("Failed to Update your profile");
        // A third press, with nothing queued, reaches the server normally, showing the form was
        // left usable after two failures.
        settings.findViewById(R.id.btn_update_profile).performClick();

        awaitToast("Profile Successfully updated");
        // The header now shows the new name, and the new town is in the stored user data.
        assertEquals("Ivy Lee", header(settings));
        assertEquals("Rose Hill", userLogin().getString("town", null));

        // Cleared so only sign-out can make the final check pass.
        StoreFragment.refreshFragment = false;
        settings.findViewById(R.id.btn_sign_out).performClick();

        // Sign-out replaces the panel later, so the test polls main_panel for the login fragment
        // with a limit of 60000 and asserts it got there.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mainPanel(settings) instanceof DetailAccountLoginFragment;
            }
        }, 60000));
        assertTrue(userLogin().getAll().isEmpty());
        assertTrue(Session.getActiveSession().isClosed());
        assertTrue(StoreFragment.refreshFragment);
    }

    /** The name over the profile, as the app keeps it. */
    private static String header(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_profile_name)).getText().toString();
    }

    /**
     * findFragmentById returns null when nothing sits in main_panel, which makes the instanceof
     * checks false rather than throwing.
     */
    private static Fragment mainPanel(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_panel);
    }
}
