/*
 * Runs the registration screen: it inflates the form and a loading overlay, and hands the form's
 * validated input to a server signup call. onActivityCreated must run first, because it stores the
 * host activity that the database helper, the server manager and the toasts all use. createAccount
 * shows the overlay, builds a UserRegistrationRequest, reads the single UserSettings row and calls
 * AccountServerManager.userEmailSignup. On success it saves the returned user, resets the store
 * state and moves to StoreFragmentActivity; on error it hides the overlay and shows a toast.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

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
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.useraccount.Account;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;
import com.welrelia.mauread.promoking.server.useraccount.UserRegistrationRequest;

import java.util.List;

public class CreateAccountFragment extends Fragment {
    @Bind(R.id.create_account)
    ContentCreateAccount createAccount;
    @Bind(R.id.layoutLoadingView)
    View loading;
    /**
     * Created lazily by getHelper and then reused for the life of this fragment instance.
     */
    private DatabaseHelper databaseHelper = null;
    View mainLayout;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    private UserSettings userSettings;
    Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up by hand here, so both fields are set before onActivityCreated
        // adds the listener.
        mainLayout = inflater.inflate(R.layout.fragment_create_account, container, false);
        createAccount = (ContentCreateAccount) mainLayout.findViewById(R.id.create_account);
        loading = mainLayout.findViewById(R.id.layoutLoadingView);

        return mainLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        ButterKnife.bind(activity);

        Utils.activateMenu(activity, "NEW PROFILE", DetailAccountLoginActivity.class);

        // Valid input from the form goes to createAccount; invalid input only shows a toast, and
        // no request is sent.
        createAccount.setAccountButtonListener(new ContentLoginEmail.AccountButtonListener() {
            @Override
            public void onValidInput(Account account) {
                createAccount(account);
            }

            @Override
            public void onInvalidInput() {
                Toast.makeText(activity, "Invalid inputs", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * The first call gets the helper from OpenHelperManager using the stored activity, so it must
     * come after onActivityCreated has set activity.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    void createAccount(Account account) {

        // The overlay stays visible until one of the two callbacks below hides it.
        loading.setVisibility(View.VISIBLE);

        UserRegistrationRequest userAccountDetails = new UserRegistrationRequest(account.email, account.pwd,
                account.name, account.phone, account.address);


        AccountServerManager accountServerManager = new AccountServerManager(activity);


        userSettingsDao = getHelper().getUserSettingsRuntimeDao();

        // Settings are kept as one row keyed by UserSettings.SETTINGS_ID; get(0) expects that row
        // to exist and throws IndexOutOfBoundsException on an empty result.
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        userSettings = listUserSettings.get(0);

        Log.d("prK_tag", "create account button clicked");

        Utils.hideKeyboard(activity);

        accountServerManager.userEmailSignup(activity, userAccountDetails, userSettingsDao, userSettings, new AccountServerManager.LoginListener

                () {


            @Override
            public void onSuccess(JsonObject response) {
                // Expects a response shaped like {"data":{"user":{...}}}; a missing member makes
                // get return null and the chained call throw.
                JsonObject userObject = response.get("data").getAsJsonObject().get("user").getAsJsonObject();

                LoginEmailFragment.saveUserInfo(userObject, activity);
                StoreFragmentActivity.refreshLogin();

                // Clearing the remembered category, together with the refresh calls, makes the
                // store rebuild for the newly logged-in user.
                StoreFragmentActivity.categoryLast = null;

                // The overlay is hidden before the screen is left, so it is not showing if this
                // fragment is shown again.
                loading.setVisibility(View.GONE);

                Utils.refreshStoreView(activity);
                BaseUtils.goToActivityAndFinish(activity, StoreFragmentActivity.class);

                Toast.makeText(activity, "Your account has been successfully created", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                loading.setVisibility(View.GONE);
                Toast.makeText(activity, "Failed to create acccout", Toast.LENGTH_SHORT).show();

            }

        });
    }
}
