package com.welrelia.mauread.promoking.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.database.entities.UserSettings;

/**
 * Helpers of the settings and account screens: the title bar, the keyboard, form checks and
 * sharing. Everything here is static.
 */
public class Utils {

    /**
     * The address shared for a publication (Facebook link, SMS body, mail subject, Messenger
     * text). Null until it is filled from the session's share URL.
     */
    public static String shareURL;

    /**
     * Kinds of text a form field is checked for.
     */
    public enum EditTextInputType {
        /** Any text that is not blank. */
        STRING
    }

    /**
     * Sets the title bar of the activity to title and makes its back control return to target.
     * For an activity target the back control goes there with BaseUtils.returnToActivity. A
     * fragment target means the screen was reached from that fragment: in the two-pane settings
     * screen a new instance of it replaces main_panel, and a phone host is simply closed, which
     * uncovers the screen that opened it. A host without a title bar is left as it is.
     */
    public static void activateMenu(final Activity activity, String title, final Class<?> target) {
        TextView txtMenuTitle = (TextView) activity.findViewById(R.id.txtMenuTitle);
        if (txtMenuTitle != null) {
            txtMenuTitle.setText(title);
        }

        View btnMenuBack = activity.findViewById(R.id.btnMenuBack);
        if (btnMenuBack != null) {
            btnMenuBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnTo(activity, target);
                }
            });
        }
    }

    private static void returnTo(Activity activity, Class<?> target) {
        if (Fragment.class.isAssignableFrom(target)) {
            if (isMultiPane(activity) && activity instanceof FragmentActivity
                    && activity.findViewById(R.id.main_panel) != null) {
                Fragment fragment = Fragment.instantiate(activity, target.getName());
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_panel, fragment)
                        .commit();
            } else {
                activity.finish();
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        } else {
            BaseUtils.returnToActivity(activity, target);
        }
    }

    /**
     * Hides the soft keyboard of the focused view, if any view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Same as BaseUtils.isMultiPane: true on layouts with two panes (is_tablet).
     */
    public static boolean isMultiPane(Activity activity) {
        return BaseUtils.isMultiPane(activity);
    }

    /**
     * Called after the signed-in account changed (login, sign-up, password reset, logout): the
     * store reloads its lists from the server when it shows again.
     */
    public static void refreshStoreView(Activity activity) {
        StoreFragmentActivity.refreshLogin();
    }

    /**
     * Checks the field's text for the given type. On bad input the warning view is shown and false
     * is returned; on good input the warning is hidden. warning may be null.
     */
    public static boolean validateNumberEdiText(Context context, EditText editText, View warning, EditTextInputType type) {
        String text = editText.getText() == null ? "" : editText.getText().toString();
        boolean valid;
        switch (type) {
            case STRING:
                valid = text.trim().length() > 0;
                break;
            default:
                valid = false;
                break;
        }
        showWarning(warning, !valid);
        return valid;
    }

    /**
     * Checks that email looks like an e-mail address, e.g. "name@host.com". The warning view is
     * shown when it does not and hidden when it does; it may be null.
     */
    public static boolean isEmailValid(String email, View warning) {
        boolean valid = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
        showWarning(warning, !valid);
        return valid;
    }

    private static void showWarning(View warning, boolean show) {
        if (warning != null) {
            warning.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reports a form button tapped before its screen set the listener. Nothing is sent.
     */
    public static void nullAccountButtonException() {
        Log.e("prK_tag", "account button listener cannot be null",
                new IllegalStateException("setAccountButtonListener was not called"));
    }

    /**
     * Sharing of the app itself.
     */
    public static class ShareApp {

        /**
         * Shares the session's share URL (UserSettings.getShareURL) through one app: "mail" offers
         * the mail apps, "facebook" and "twitter" send it to that app. A missing app shows a
         * message instead.
         */
        public static void shareAppList(Activity activity, UserSettings settings, String app) {
            String url = settings.getShareURL();
            String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);

            String missingAppMessage;
            if ("mail".equals(app)) {
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                intent = Intent.createChooser(intent, null);
                missingAppMessage = "Please install a mail App to share.";
            } else if ("facebook".equals(app)) {
                intent.setPackage("com.facebook.katana");
                missingAppMessage = "Please install Facebook App to share.";
            } else if ("twitter".equals(app)) {
                intent.setPackage("com.twitter.android");
                missingAppMessage = "Please install Twitter App to share.";
            } else {
                Log.e("prK_tag", "no share target named " + app);
                return;
            }

            try {
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, missingAppMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
