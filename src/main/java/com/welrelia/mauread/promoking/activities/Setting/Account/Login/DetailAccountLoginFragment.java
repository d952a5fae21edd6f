/*
 * Login chooser screen offering Facebook, email and sign-up paths, which also carries out the
 * Facebook login itself. On tablets a button click swaps a fragment into main_panel; on phones it
 * starts a separate activity and finishes this one. Facebook session changes arrive through
 * callback, from onResume and from the helper's activity results. An opened session is stored in
 * shared preferences, the Graph user is fetched, and AccountServerManager is asked to log in with
 * two runnables: one leads to the store on success and the other closes the session on failure.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Register.CreateAccountActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Register.CreateAccountFragment;
import com.welrelia.mauread.promoking.activities.Setting.SidePanelFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * this class is means to login user
  */
public class DetailAccountLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so performClick can reach the buttons without an instance; they hold whichever views
     * activateButtons last found.
     */
    static View btnFbLogin, btnEmailLogin, btnSignUp, loading;
    private boolean multiPane;
    private RelativeLayout layoutLoadingProgress;
    /**
     * Last session whose opening was handled, used to skip repeated handling of the same open
     * session.
     */
    private Session mSession;
    /**
     * Static because DetailAccountLoginActivity forwards its activity results here; it is replaced
     * each time onActivityCreated runs.
     */
    public static UiLifecycleHelper uiHelper; // facebook login helper class
    private View layout;
    private boolean termsAgreed = false;

    private Activity activity;
    boolean isInAppPurchaseLogin;

    private DatabaseHelper databaseHelper = null;
    private UserSettings userSettings;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("login_frag", "log fragment");
        // The layout is inflated without attaching because the framework adds it to container; it
        // is kept for the loading view lookup later.
        layout = inflater.inflate(R.layout.content_login, container, false);
        return layout;
    }

    /**
     * Lazily obtains the OrmLite helper on first use and reuses it afterwards.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setup Instance
        activity = getActivity();
        // Buttons are found through the activity rather than through layout, so they must be in
        // the activity's view hierarchy when this runs.
        activateButtons();

        multiPane = getResources().getBoolean(R.bool.is_tablet);
        if (multiPane) {

            layoutLoadingProgress = (RelativeLayout) getActivity().findViewById(R.id.layoutLoadingView);
            loading = layout.findViewById(R.id.layoutLoadingView);
        } else {
            loading = layout.findViewById(R.id.layoutLoadingView);
        }

        // call facebook login class
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // get user session
        SharedPreferences pref = getActivity().getSharedPreferences("user_login", Activity.MODE_PRIVATE);
        String facebookAccessToken = pref.getString("facebookAccessToken", null);
        String facebookUserName = pref.getString("facebookUserName", "null");

        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        //Read from the database: get the userSettings with SETTINGS_ID from the userSettingsDao
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        //and assign it to my private userSettings property
        userSettings = listUserSettings.get(0);

        isInAppPurchaseLogin = (getActivity().getIntent().hasExtra("isInAppPurchaseLogin")) ? true : false;
    }

    private void activateButtons() {
        try {

            btnFbLogin = getActivity().findViewById(R.id.btn_fb_login);
            btnFbLogin.setOnClickListener(this);

            btnEmailLogin = getActivity().findViewById(R.id.btn_signin);
            btnEmailLogin.setOnClickListener(this);

            btnSignUp = getActivity().findViewById(R.id.btn_signup);
            btnSignUp.setOnClickListener(this);

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnFbLogin) {
            onClickLogin();
            Log.i("promoking_tag", "onClick fb login button");
        }

        if (v == btnEmailLogin) {
            Log.d("prK_tag", "btn sigin click");
            // On tablets the email form replaces the main_panel content, and the choice is
            // recorded so the side panel can restore it through performClick. On phones this
            // activity is finished, which is why LoginEmailActivity relaunches it on back.
            if (multiPane) {
                LoginEmailFragment emailFragment = new LoginEmailFragment();
                SidePanelFragment.previouslyDisplayedFragment = SidePanelFragment.PreviouslyDisplayedFragment.SIGNIN;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_panel, emailFragment)
                        .commit();
            } else {
                activity.startActivity(new Intent(activity, LoginEmailActivity.class));
                activity.finish();
            }
        }

        // Same split as the email button, recording SIGNUP instead.
        if (v == btnSignUp) {
            if (multiPane) {
                CreateAccountFragment createAccountFragment = new CreateAccountFragment();
                SidePanelFragment.previouslyDisplayedFragment = SidePanelFragment.PreviouslyDisplayedFragment.SIGNUP;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_panel, createAccountFragment)
                        .commit();
            } else {
                activity.startActivity(new Intent(activity, CreateAccountActivity.class));
                activity.finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays an already opened or closed active session, such as one that finished opening
        // while this fragment was paused. The mSession check in onSessionStateChange keeps an
        // unchanged open session from triggering a second login.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        // Each lifecycle call is forwarded to uiHelper so the Facebook session follows this
        // fragment's state; onActivityResult completes a login started with this fragment as the
        // requester.
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.i("prK_tag", "Activity Result Fragment: " + responseCode + " data: " + intent);
        uiHelper.onActivityResult(requestCode, responseCode, intent);
    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {

        }
    }

    /**
     * Single entry point for Facebook session changes, used by the lifecycle helper and by the
     * open requests in onClickLogin.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Requires mSession to be non-null. Returns true when state or access token differ, and a null
     * token counts as equal only to another null. For example, an OPENED mSession with a null
     * token against an OPENED session with a token gives true, while the same state with an equal
     * token string gives false.
     */
    private boolean isSessionChanged(Session session) {
        // Check if session state changed
        if (mSession.getState() != session.getState())
            return true;

        // Check if accessToken changed
        if (mSession.getAccessToken() != null) {
            if (!mSession.getAccessToken().equals(session.getAccessToken()))
                return true;
        } else if (session.getAccessToken() != null) {
            return true;
        }

        // Nothing changed
        return false;
    }

    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        // An opened session is acted on only the first time, or when isSessionChanged reports a
        // different state or token.
        if (state.isOpened()) {
            if (mSession == null || isSessionChanged(session)) {
                mSession = session;
                Log.i("Mauread", "Logged in facebook Working...");
                SharedPreferences user_login = getActivity().getSharedPreferences("user_login", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = user_login.edit();
                // The token is written and committed before the Graph request, so it is stored
                // even if fetching the user fails.
                editor.putString("facebookAccessToken", session.getAccessToken());
                editor.commit();

                // Blocks back navigation in DetailAccountLoginActivity until one of the runnables
                // below clears it.
                DetailAccountLoginActivity.lockUI = true;

                Request.executeMeRequestAsync(session,
                        new Request.GraphUserCallback() {

                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                // All server login work happens only when the Graph call returned
                                // a user.
                                if (user != null) {
                                    Log.i("Mauread ", "facebook Username: " + user.getName() + "!");
                                    Log.i("Mauread ", "facebook id: " + user.getId());
                                    Log.i("Mauread ", "facebook accessToken received");
                                    // Failures while writing preferences are ignored so the server
                                    // login still goes ahead.
                                    try {
                                        SharedPreferences pref = getActivity().getSharedPreferences("user_login", Activity.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = pref.edit();

                                        editor.putString("facebookUsername", user.getUsername());
                                        editor.putString("facebookId", user.getId());
                                        editor.putString("facebookAccessToken", mSession.getAccessToken());
                                        // Expiration is stored as milliseconds since the epoch.
                                        editor.putLong("facebookExpiredDate", mSession.getExpirationDate().getTime());

                                        editor.commit();
                                    } catch (Exception ex) {

                                    }
                                    loading.setVisibility(View.VISIBLE);

                                    final AccountServerManager asm = new AccountServerManager(getActivity().getApplicationContext());
                                    // The first runnable handles a successful server login and the
                                    // second a failed one; both are handed to
                                    // AccountServerManager, which decides when they run.
                                    asm.userLoginSession(getActivity(), userSettingsDao, userSettings,
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        // Failures while refreshing store state are only
                                                        // logged, so the move to the store still happens.
                                                        StoreFragmentActivity.refreshLogin();
                                                        StoreFragmentActivity.categoryLast = null;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Unlocking happens before navigation, so back
                                                    // navigation is restored even if the switch to the
                                                    // store throws.
                                                    DetailAccountLoginActivity.lockUI = false;


                                                    final boolean isInAppPurchaseLogin = (activity.getIntent().hasExtra("isInAppPurchaseLogin")) ? true : false;
                                                    try {
                                                        if(BaseServerManager.isDebug) {
                                                            Log.i(BaseUtils.TAG, "Login - in settings ");
                                                        }

                                                        BaseUtils.goToActivityAndFinish(activity,StoreFragmentActivity.class);
                                                        loading.setVisibility(View.VISIBLE);
                                                    } catch (Exception e) {

                                                        e.printStackTrace();
                                                    }
                                                }
                                            }), new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                // if login failed close session
                                                mSession.closeAndClearTokenInformation();
                                                DetailAccountLoginActivity.lockUI = false;
                                                loading.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                return;
                                            }

                                            try {
                                                Toast.makeText(activity, "Login failed", Toast.LENGTH_SHORT).show();
                                            }catch (Exception ex){

                                            }

                                        }
                                    }));
                                }
                            }
                        }
                );
            }
        } else if (state.isClosed()) {
            // A closed session hides the spinner and becomes the active session, or a new session
            // does when none is given, so onClickLogin has one to reopen.
            Log.i("Mauread", "Logged out...");
            if(loading != null){
                loading.setVisibility(View.GONE);
            }
            Session.setActiveSession(session == null ? new Session(getActivity().getApplicationContext()) : session);
        }
    }

    /**
     * Re-triggers the email or sign-up button to restore the screen the side panel last recorded;
     * any other value does nothing. The static buttons must already be set by activateButtons.
     */
    public static void performClick(SidePanelFragment.PreviouslyDisplayedFragment prevFrag) {
        if (prevFrag == SidePanelFragment.PreviouslyDisplayedFragment.SIGNIN) {
            btnEmailLogin.performClick();
        } else if (prevFrag == SidePanelFragment.PreviouslyDisplayedFragment.SIGNUP) {
            btnSignUp.performClick();
        }
    }

    /**
     * Shows the spinner first. A session that is neither opened nor closed is opened for read with
     * the listed permissions; otherwise openActiveSession opens one with login UI allowed. Results
     * come back through callback and onActivityResult.
     */
    private void onClickLogin() {
        Session session = Session.getActiveSession();
        Log.i("facebook", "details" + session.isOpened());
        loading.setVisibility(View.VISIBLE);

        if (!session.isOpened() && !session.isClosed()) {
            Log.i("Mauread", "session no session");
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("user_birthday",
                            "user_friends", "user_hometown", "user_location",
                            "email")).setCallback(callback));
        } else {
            Log.i("Mauread", "session already exist");
            Session.openActiveSession(getActivity(), this, true, callback);
        }
    }
}
