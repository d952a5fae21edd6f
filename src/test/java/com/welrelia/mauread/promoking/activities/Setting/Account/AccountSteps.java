package com.welrelia.mauread.promoking.activities.Setting.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** Steps the account screens' tests share: the app's session, typing, and what the person sees next. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Starts the app from its launcher until its splash has opened a session and asks for the store. */
    public static void startSession() throws Exception {
        Host.launch();
        assertAsksFor(StoreFragmentActivity.class);
    }

    /** Waits until the app asks for an activity, and checks it is of the class, without starting it. */
    public static void assertAsksFor(Class<? extends Activity> type) throws Exception {
        final Intent[] asked = new Intent[1];
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return asked[0] != null;
            }
        }, 60000);
        assertNotNull("the app asked for no screen", asked[0]);
        assertEquals(type.getName(), asked[0].getComponent().getClassName());
    }

    /** Lets the app run until it shows a dialog, and returns it. */
    public static Dialog awaitDialog(long millis) throws Exception {
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, millis));
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the settings screen run until its main panel holds a fragment of the class. */
    public static boolean awaitPanel(final FragmentActivity settings, final Class<?> type, long millis) throws Exception {
        return Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(settings.getSupportFragmentManager().findFragmentById(R.id.main_panel));
            }
        }, millis);
    }

    /** Lets the app run until it shows the toast. */
    public static void awaitToast(final String text) throws Exception {
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 60000);
        assertEquals(Host.state(), text, ShadowToast.getTextOfLatestToast());
    }

    public static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The signed-in user's details the app keeps. */
    public static SharedPreferences userLogin() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_login", Context.MODE_PRIVATE);
    }
}
