/*
 * Shows an email login form, sends the entered credentials to the account server, and after a
 * successful reply stores the returned user details and moves on to a password reset screen or
 * back to the store. onActivityCreated puts a listener on the form, and valid input calls login.
 * login shows a loading overlay, reads the UserSettings row from the local database and gives it,
 * with the request, to AccountServerManager. The success callback runs processLogin, which reads
 * data.user from the response, saves its fields to the user_login SharedPreferences through
 * saveUserInfo, and then chooses the next screen from requireNewPassword.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ResetPasswordActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword.ResetPasswordFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.useraccount.Account;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;
import com.welrelia.mauread.promoking.server.useraccount.UserRegistrationRequest;

import java.util.List;

public class LoginEmailFragment extends Fragment {
    /**
     * Set when this fragment reaches onActivityCreated. login, getHelper and processLogin all read
     * it.
     */
    Activity activity;

    @Bind(R.id.content_email)
    ContentLoginEmail contentLoginEmail;
    @Bind(R.id.layoutLoadingView)
    View loading;
    /**
     * Root view inflated in onCreateView and returned to the framework.
     */
    View mainlayout;
    /**
     * Both are filled in login and handed to AccountServerManager with the request.
     */
    private UserSettings userSettings;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;

    /**
     * Opened on the first getHelper call and reused after that.
     */
    private DatabaseHelper databaseHelper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mainlayout = inflater.inflate(R.layout.fragment_login_email, container, false);
        // Looked up directly so both fields are set before onActivityCreated installs the form
        // listener.
        contentLoginEmail = (ContentLoginEmail) mainlayout.findViewById(R.id.content_email);
        loading = mainlayout.findViewById(R.id.layoutLoadingView);
        return mainlayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before login() or getHelper() is called, because both read this field.
        activity = getActivity();
        ButterKnife.bind(activity);
        Utils.activateMenu(activity, "LOGIN", DetailAccountLoginActivity.class);

        // The form decides whether the input is valid. Only valid input starts a login, and
        // invalid input is only logged.
        contentLoginEmail.setAccountButtonListener(new ContentLoginEmail.AccountButtonListener() {
            @Override
            public void onValidInput(Account account) {
                Log.d("prK_tag", "username " + account.email);
                Log.d("prK_tag", "password entered");
                login(account);
            }

            @Override
            public void onInvalidInput() {
                Log.e("prK_tag", "Login email", new Exception("invalid inputs"));
            }
        });
    }

    void login(Account account) {
        // The overlay is shown before the network call, and each of the two callbacks hides it
        // again.
        loading.setVisibility(View.VISIBLE);
        UserRegistrationRequest userAccountDetails =
                new UserRegistrationRequest(account.email, account.pwd, account.name, account.phone, account.address);
        AccountServerManager accountServerManager = new AccountServerManager(activity);

        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        // queryForEq returns every row whose userSettingsId equals SETTINGS_ID, and get(0) takes
        // the first. An empty result throws IndexOutOfBoundsException before any request is sent.
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        userSettings = listUserSettings.get(0);

        // The keyboard is hidden before the request starts.
        Utils.hideKeyboard(activity);

        // Exactly one of onSuccess or onError is expected to end the loading state started above.
        accountServerManager.userLoginEmailSession(activity, userSettingsDao, userSettings, userAccountDetails, new AccountServerManager.LoginListener() {
            @Override
            public void onSuccess(JsonObject responseObject) {
                Log.i("prK_tag", "login response :" + responseObject.toString());

                // The store activity's static state is reset here, before processLogin may
                // navigate to the store.
                StoreFragmentActivity.refreshLogin();
                StoreFragmentActivity.categoryLast = null;
                processLogin(responseObject);
                // This runs after processLogin, which may already have started another activity
                // and finished this one.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The first call needs activity to be set. ORMLite's OpenHelperManager counts the users of the
     * helper it returns.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    void processLogin(JsonObject responseObject) {
        // The expected shape is {"data":{"user":{...}}}. Gson's get returns null for a missing
        // key, so a reply without data or user throws a NullPointerException here, and nothing in
        // this method catches it.
        JsonObject responseData = responseObject.get("data").getAsJsonObject();
        JsonObject responseUserDetails = responseData.get("user").getAsJsonObject();

        // User details are saved before any navigation, so the next screen can read them from
        // preferences.
        saveUserInfo(responseUserDetails, activity);

        // If requireNewPassword is absent or false, the store view is refreshed and the app
        // returns to the store. If it is true, a reset password screen opens: in multi-pane mode
        // it replaces main_panel inside this activity, otherwise ResetPasswordActivity starts and
        // this activity finishes.
        if (responseUserDetails.has("requireNewPassword")) {
            boolean requireNewPass = responseUserDetails.get("requireNewPassword").getAsBoolean();

            if (requireNewPass) {
                if( Utils.isMultiPane(activity)){
                    Fragment newFragment = new ResetPasswordFragment();
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_panel, newFragment)
                            .commit();

                }else {
                    BaseUtils.goToActivityAndFinish(activity, ResetPasswordActivity.class);
                }

                // The store view is refreshed on the reset path as well, so it is current when the
                // user returns.
                Utils.refreshStoreView(activity);

            } else {
                Utils.refreshStoreView(activity);

//               Go back to store
                BaseUtils.goToActivityAndFinish(activity, StoreFragmentActivity.class);

            }
        } else {
            Utils.refreshStoreView(activity);

//              Go back to store
            BaseUtils.goToActivityAndFinish(activity, StoreFragmentActivity.class);
        }
    }

    /**
     * Static, so any Context can be passed. Each of the five fields defaults to "" when its key is
     * absent, and all five preference keys are always overwritten. For example, a response holding
     * only email stores that email and writes "" to firstName, mobile, address1 and town. A value
     * that getAsString cannot read, such as JSON null, throws before anything is written, and the
     * outer catch logs it.
     */
    public static void saveUserInfo(JsonObject response, Context activity) {
        try {
            String userNumber = "";
            String userName = "";
            String street = "";
            String town = "";
            String email = "";
            if (response.has("firstName")) {
                userName = response.get("firstName").getAsString();
            }
            if (response.has("mobile")) {
                userNumber = response.get("mobile").getAsString();
            }
            if (response.has("address1")) {
                street = response.get("address1").getAsString();
            }
            if (response.has("town")) {
                town = response.get("town").getAsString();
            }
            if (response.has("email")) {
                email = response.get("email").getAsString();
            }

            // With a null context, only a debug line is logged and nothing is stored.
            if (activity != null) {
                try {
                    SharedPreferences sharedpreferences = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();

                    editor.putString("firstName", userName);
                    editor.putString("mobile", userNumber);
                    editor.putString("email", email);
                    editor.putString("address1", street);
                    editor.putString("town", town);

                    // commit writes synchronously before returning, unlike apply.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.d("prK_tag", "activity is null");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("prK_tag", "save login response information error", e);
        }
    }
}
