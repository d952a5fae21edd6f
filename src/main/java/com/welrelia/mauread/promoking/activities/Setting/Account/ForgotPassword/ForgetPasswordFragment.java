/*
 * A screen fragment that shows the forgot-password form and sends its email to the account server.
 * onCreateView inflates the layout and finds the form and loading view by id. onActivityCreated
 * stores the activity, sets up the menu and installs the form's listener. A valid click leads to
 * forgetPasswordRequest, which shows the loading view and reads the single UserSettings row. It
 * then hands the email, DAO and row to AccountServerManager. On success the user is sent to email
 * login: single-pane replaces the activity, multi-pane replaces the main panel's fragment. A toast
 * then shows the server's message.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.ContentLoginEmail;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailFragment;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.useraccount.Account;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;

import java.util.List;

public class ForgetPasswordFragment extends Fragment {
    @Bind(R.id.layoutLoadingView) View loading;
    Activity activity;
    @Bind(R.id.forget_password) ContentForgetPassword forgetPassword;
    private UserSettings userSettings;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = null;
    private DatabaseHelper databaseHelper = null;
    private View mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields are assigned here by findViewById, so they are usable before
        // onActivityCreated runs.
        mainLayout = inflater.inflate(R.layout.fragment_forget_password, container, false);
        forgetPassword = (ContentForgetPassword) mainLayout.findViewById(R.id.forget_password);
        loading = mainLayout.findViewById(R.id.layoutLoadingView);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity has to be set before any request, because getHelper and forgetPasswordRequest
        // both pass it on.
        activity = getActivity();
        ButterKnife.bind(activity);
        Utils.activateMenu(activity, "FORGET PASSWORD", LoginEmailFragment.class);
        // The Account that the form builds is not used here; forgetPasswordRequest reads the email
        // from the form again.
        forgetPassword.setAccountButtonListener( new ContentLoginEmail.AccountButtonListener() {
            @Override
            public void onValidInput(Account account) {
                forgetPasswordRequest();
            }

            @Override
            public void onInvalidInput() {

            }
        });
    }

    /**
     * Opens the database helper once and caches it. It depends on activity, so it is only usable
     * after onActivityCreated.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }



    void forgetPasswordRequest(){
        // The loading view is shown first and hidden only by the callbacks below, on error or on
        // the single-pane success path.
        loading.setVisibility(View.VISIBLE);
        AccountServerManager accountServerManager = new AccountServerManager(activity);
        userSettingsDao = getHelper().getUserSettingsRuntimeDao();

        // At least one matching row must exist: get(0) on an empty result throws
        // IndexOutOfBoundsException before any request is sent.
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId",UserSettings.SETTINGS_ID);
        userSettings = listUserSettings.get(0);
        Utils.hideKeyboard(activity);
        accountServerManager.forgetPasswordRequest(activity, forgetPassword.getEmail(), userSettingsDao, userSettings, new AccountServerManager.LoginListener() {
            @Override
            public void onSuccess(JsonObject res) {
                Log.i("prK_tag","forget password response: " + res);
                // In multi-pane layout the login form takes over the main panel inside the same
                // activity.
                if (Utils.isMultiPane(activity)) {
                    LoginEmailFragment loginEmailFragment = new LoginEmailFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_panel, loginEmailFragment).commit();

                } else {
                    // In single-pane layout a new login activity starts and this one finishes, so
                    // the toast below is raised on an activity that is closing.
                    activity.startActivity(new Intent(activity, LoginEmailActivity.class));
                    loading.setVisibility(View.GONE);
                    activity.finish();
                }
                // Expects a body shaped like {"data":{"message":"..."}}. If "data" or "message" is
                // absent, Gson's get returns null and the chained call throws.
                String message = res.get("data").getAsJsonObject().get("message").getAsString();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                // Only hides the loading view; the user gets no message here.
                loading.setVisibility(View.GONE);
            }
        });
    }
}
