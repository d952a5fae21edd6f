/*
 * A screen fragment that shows the reset-password form and sends the new password to the account
 * server. onCreateView inflates the layout and finds the form and loading view by id.
 * onActivityCreated stores the activity, sets up the menu and installs the form's listener, which
 * calls resetPassword on valid input. resetPassword shows the loading view, reads the single
 * UserSettings row and calls changePasswordRequest with the new password. On success it refreshes
 * the login and store state, moves to the store activity and confirms with a toast. On error it
 * hides the loading view and shows a failure toast.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.app.Activity;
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
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.useraccount.Account;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;

import java.util.List;

import javax.annotation.Nullable;

public class ResetPasswordFragment extends Fragment {
    @Bind(R.id.layoutLoadingView) View loading;
    @Bind(R.id.reset_password) ContentResetPassword resetPassword;
    Activity activity;
    private View mainLayout;
    private UserSettings userSettings;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = null;
    private DatabaseHelper databaseHelper = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("prK_tag", "on reset pwd on create view");
        mainLayout = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The form and loading view are set here from the inflated layout, so the null checks
        // below only log and do not recover.
        resetPassword = (ContentResetPassword) mainLayout.findViewById(R.id.reset_password);
        loading = mainLayout.findViewById(R.id.layoutLoadingView);
        if (resetPassword == null) Log.d("prK_tag","on reset pwd on view created reset password is null");
        if (mainLayout == null) Log.d("prK_tag","main layout is null");

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("prK_tag", "on reset pwd on activity created ");
        // getHelper and resetPassword both rely on activity, so this assignment has to come before
        // any save click.
        activity = getActivity();
        ButterKnife.bind(mainLayout);
        Utils.activateMenu(activity, "RESET PASSWORD", DetailAccountLoginActivity.class);
        if (resetPassword == null) Log.d("prK_tag","on reset pwd on activity created reset password is null");
        // This throws if the form view was not found in onCreateView; the log line above only
        // records that case.
        resetPassword.setAccountButtonListener(new ContentLoginEmail.AccountButtonListener() {
            @Override
            public void onValidInput(Account account) {
                // The Account built by the form is ignored; resetPassword reads the new password
                // from the form itself.
                ResetPasswordFragment.this.resetPassword();
            }

            @Override
            public void onInvalidInput() {

            }
        });

    }

    void resetPassword() {
        loading.setVisibility(View.VISIBLE);
        Log.i("prK_tag", "activity button reset password clicked");
        AccountServerManager accountServerManager = new AccountServerManager(activity);
        // The lazily created helper needs activity, which is set in onActivityCreated.
        userSettingsDao = getHelper().getUserSettingsRuntimeDao();

        // get(0) assumes at least one matching settings row; an empty result throws before the
        // server call.
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        userSettings = listUserSettings.get(0);
        Utils.hideKeyboard(activity);
        // Only the first password field is sent. The email and confirmation stay in the form's
        // Account, which this call does not receive.
        accountServerManager.changePasswordRequest(activity, resetPassword.getNewPassword(), userSettingsDao, userSettings, new AccountServerManager.LoginListener() {
            @Override
            public void onSuccess(JsonObject res) {
                Log.i("prK_tag","reset password response: " + res);
                // Login state is refreshed before the store view is rebuilt and the activity is
                // swapped, so the store opens with the new session.
                StoreFragmentActivity.refreshLogin();
                Utils.refreshStoreView(activity);
                BaseUtils.goToActivityAndFinish(activity, StoreFragmentActivity.class);
                loading.setVisibility(View.GONE);
                Toast.makeText(activity, "Your password has been successfully reset", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                loading.setVisibility(View.GONE);
                Toast.makeText(activity, "Failed to reset password", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens the helper once per fragment and caches it in databaseHelper; later calls reuse it.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }


}
