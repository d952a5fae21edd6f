package com.welrelia.mauread.promoking;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** The stand-in reader server's test user, signed in through the app's own email sign-in screen. */
public final class TestUser {

    public static final String EMAIL = "test@example.com";
    public static final String PASSWORD = "secret";

    private TestUser() {
    }

    /**
     * Signs in as a person would (after the app has started a session). The app then asks for the store,
     * which the caller takes with Host.next().
     */
    public static void signIn() throws Exception {
        Activity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtxt_username)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.edtxt_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_signin).performClick();
        if (!Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isSignedIn();
            }
        }, 60000)) {
            throw new AssertionError("sign-in did not complete\n" + Host.state());
        }
    }

    public static boolean isSignedIn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_login", Context.MODE_PRIVATE)
                .getString("firstName", null) != null;
    }
}
