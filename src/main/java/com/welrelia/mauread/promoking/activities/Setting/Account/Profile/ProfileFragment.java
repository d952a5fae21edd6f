/*
 * Shows the signed-in user's profile, sends edits to it to the server, and signs the user out.
 * onCreateView stores the hosting activity and the loading overlay in static fields. The static
 * signout, refreshStoreView and clearUserInfo methods use those fields, so a view must have been
 * created before they run. onActivityCreated wires the ContentProfile listener and fills the form
 * from the user_login shared preferences. Both listener actions read the single UserSettings row,
 * show the overlay, and call AccountServerManager with a success and a failure callback that hide
 * it again; sign-out also wipes stored user data and moves to the login screen.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.Session;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PurchasedProduct;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.useraccount.Account;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;
import com.welrelia.mauread.promoking.server.useraccount.UserRegistrationRequest;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    /**
     * Carries the bind annotation, but onCreateView also assigns it directly from the inflated
     * layout.
     */
    @Bind(R.id.profile)
    ContentProfile profile;
    LayoutInflater _inflater;
    View mainLayout;
    /**
     * Static, so every instance and the static methods share it; it holds the activity of the most
     * recently created view.
     */
    static Activity activity;
    /**
     * Loading overlay of the most recently created view; shown while a server call runs and hidden
     * from that call's callbacks.
     */
    static View loading;

    private DatabaseHelper databaseHelper = null;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    private UserSettings userSettings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mainLayout = _inflater.inflate(R.layout.activity_profile, container, false);
        activity  = getActivity();

        ButterKnife.bind(mainLayout);
        profile = (ContentProfile) mainLayout.findViewById(R.id.profile);
        loading = mainLayout.findViewById(R.id.layoutLoadingView);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Activate the menu button as Profile
        Utils.activateMenu(activity, "PROFILE", DetailAccountLoginActivity.class);
        // ADJUST_PAN shifts the window to keep the focused field visible instead of resizing the
        // layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setUpProfile();
        updateFields();
    }

    /**
     * Registers the update and sign-out actions on the profile view; each reads the UserSettings
     * row and passes it to AccountServerManager along with a success Runnable and a failure
     * Runnable.
     */
    void setUpProfile(){
        profile.setProfileActionLitener(new ContentProfile.ProfileActionListener() {
            @Override
            public void updateProfile(Account account) {

                loading.setVisibility(View.VISIBLE);

                // Only email, name as first name, town, phone as mobile and address as first
                // address line go into the request.
                UserRegistrationRequest userAccountDetails = new UserRegistrationRequest();
                userAccountDetails.setEmail(account.email);
                userAccountDetails.setFirstname(account.name);
                userAccountDetails.setTown(account.town);
                userAccountDetails.setMobile(account.phone);
                userAccountDetails.setAddress1(account.address);
                AccountServerManager accountServerManager = new AccountServerManager(activity);

                userSettingsDao  = getHelper().getUserSettingsRuntimeDao();
                // The settings row with id UserSettings.SETTINGS_ID must exist: an empty list
                // makes get(0) throw before any server call is made.
                List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
                userSettings = listUserSettings.get(0);

                accountServerManager.userRegisterSession(activity, userAccountDetails,userSettingsDao, userSettings,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the form from the user_login preferences, then hides the
                                // overlay and confirms the update.
                                updateFields();
                                loading.setVisibility(View.GONE);
                                Toast.makeText(activity, "Profile Successfully updated",Toast.LENGTH_SHORT).show();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                Toast.makeText(activity, "Failed to Update your profile",Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void signout(Account account) {

                loading.setVisibility(View.VISIBLE);
                userSettingsDao  = getHelper().getUserSettingsRuntimeDao();
                List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
                userSettings = listUserSettings.get(0);

                Utils.hideKeyboard(activity);

                AccountServerManager accountServerManager = new AccountServerManager(activity);
                accountServerManager.userLogOutSession(activity,userSettingsDao, userSettings,
                        new Runnable() {
                            @Override
                            public void run() {

                                // Stored user data and the Facebook session are cleared before the
                                // login screen is shown.
                                clearUserInfo();

                                try {
                                    // Two-pane layouts swap the login fragment into main_panel;
                                    // otherwise the login activity replaces this one, and
                                    // overridePendingTransition comes right after startActivity
                                    // and finish so the slide animation applies to that switch.
                                    if (Utils.isMultiPane(activity)) {
                                        DetailAccountLoginFragment detailAccountLoginFragment = new DetailAccountLoginFragment();
                                        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.main_panel, detailAccountLoginFragment).commit();
                                    }
                                    else{
                                        activity.startActivity(new Intent(activity, DetailAccountLoginActivity.class));
                                        activity.finish();
                                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    }

                                    // Inside the try, so an exception during navigation leaves the
                                    // overlay visible and skips the store refresh; the exception
                                    // is only printed.
                                    loading.setVisibility(View.GONE);

                                    // Notifies the store screens of the sign-out and clears
                                    // StoreFragmentActivity.categoryLast.
                                    StoreFragmentActivity.refreshLogin();
                                    Utils.refreshStoreView(activity);
                                    StoreFragmentActivity.categoryLast = null;
                                }
                                catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.GONE);
                                Toast.makeText(activity, "Sign Out failed", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Signs out without a server call. User data is cleared on the calling thread, and navigation,
     * store flags and the overlay are handled through runOnUiThread, so it can be called from a
     * background thread, as refreshStoreView does.
     */
    static void signout(){

        ProfileFragment.clearUserInfo();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isMultiPane(activity)) {
                    DetailAccountLoginFragment detailAccountLoginFragment = new DetailAccountLoginFragment();
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.main_panel, detailAccountLoginFragment).commit();
                }
                else{
                    activity.startActivity(new Intent(activity, DetailAccountLoginActivity.class));
                    activity.finish();
                    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }

                // brandLoaded gets a fresh empty list, and both StoreFragment refresh flags are
                // set to true.
                StoreFragmentActivity.brandLoaded = new ArrayList<>();
                StoreFragment.refreshPublicationActivity = true ;
                StoreFragment.refreshFragment = true ;

                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On a new thread, drops and recreates the Publication table, signs out, then drops and
     * recreates the PurchasedProduct table. Each table has its own try, so a failure in one step
     * does not stop the other, but a failure in the Publication step skips signout.
     */
    static void refreshStoreView(final Activity activity) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    RuntimeExceptionDao<Publication, Integer> dao = BaseServerManager.getHelper(activity).getNewspaperRuntimeDao();
                    // ignoreErrors is false, so a failed drop throws and jumps to the catch before
                    // createTable and signout.
                    TableUtils.dropTable(dao.getConnectionSource(), Publication.class, false);
                    TableUtils.createTable(dao.getConnectionSource(), Publication.class);

                    // signout posts its UI work to the main thread and returns, so the
                    // PurchasedProduct reset below can run while that work is pending.
                    signout();

                } catch (Exception exc){
                    exc.printStackTrace();
                }

                try{
                    RuntimeExceptionDao<PurchasedProduct, Integer> dao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
                    TableUtils.dropTable(dao.getConnectionSource(), PurchasedProduct.class, false);
                    TableUtils.createTable(dao.getConnectionSource(), PurchasedProduct.class);

                } catch (Exception exc){
                    exc.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Creates the helper lazily through OpenHelperManager.
     */
    protected DatabaseHelper getHelper() {
        // The helper is fetched from OpenHelperManager once per fragment and reused on later
        // calls.
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Empties the user_login preferences and ends the Facebook session; any Exception, including
     * one from a null static activity, is logged and swallowed.
     */
    public static void clearUserInfo(){


        try {
            SharedPreferences sharedPref = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("firstName");
            editor.remove("mobile");
            editor.remove("email");
            editor.remove("address1");
            editor.remove("town");
            editor.remove("facebookAccessToken");
            editor.remove("facebookUserName");
            editor.remove("facebookId");
            // clear() removes every key in the file, including ones not named above such as
            // lastName or dateOfBirth; apply writes the change in the background.
            editor.clear();
            editor.apply();

            ProfileFragment.facebookLogoutClearSession(activity);
        }catch (Exception exc){
            Log.e("prK_tag", "save login response information error", exc);
        }

    }

    void updateFields(){
        // Keys missing from user_login come back as null and are passed to the profile setters as
        // null.
        SharedPreferences sharedPref = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String facebookAccessToken   = sharedPref.getString("facebookAccessToken", null);
        String email                 = sharedPref.getString("email", null);
        String firstName             = sharedPref.getString("firstName", null);
        String lastName              = sharedPref.getString("lastName", null);
        String address1              = sharedPref.getString("address1", null);
        String dateOfBirth           = sharedPref.getString("dateOfBirth", null);
        String country               = sharedPref.getString("country", null);
        String town                  = sharedPref.getString("town", null);
        String mobile                = sharedPref.getString("mobile", null);

        profile.setEmail(email);
        // The first name fills both the profile name field and the header.
        profile.setProfileName(firstName);
        profile.setHeaderProfileName(firstName);
        profile.setStreet(address1);
        profile.setTown(town);
        profile.setPhoneNumber(mobile);

        try{
            Utils.hideKeyboard(activity);
        }catch (Exception exc){exc.printStackTrace();}
    }

    /**
     * Used to clear the users session at the facebook level
     */
    private static void facebookLogoutClearSession(Activity activity){
        // An open active session is closed and its token cleared, and a closed one is left alone.
        // With no active session, a new one is created for the activity and made active so that
        // closeAndClearTokenInformation can clear any stored token information.
        Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }

        } else {

            session = new Session(activity);
            Session.setActiveSession(session);

            session.closeAndClearTokenInformation();
        }
    }
}
