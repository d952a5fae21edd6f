/*
 * Builds the settings side panel: rows for the user account, sharing by email, Facebook and
 * Twitter, terms of use and privacy policy, each recoloured to show which one is selected or
 * pressed. On tablets (the is_tablet flag), a row click replaces the fragment in main_panel with
 * the matching detail and records it in the static previouslyDisplayedFragment.
 * onSaveInstanceState stores that value and onActivityCreated replays it by clicking the same row.
 * On phones, touch listeners tint a row while it is pressed and start an activity or a share on
 * release. onActivityCreated loads the single UserSettings row through a lazily opened ORMLite
 * helper that onDestroy releases, and creates the Facebook lifecycle helper that the other
 * lifecycle methods forward to.
 */
package com.welrelia.mauread.promoking.activities.Setting;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginFragment;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailFragment;
import com.welrelia.mauread.promoking.activities.Setting.Account.Profile.DetailAccountProfileActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Profile.ProfileFragment;
import com.welrelia.mauread.promoking.activities.Setting.Account.Register.CreateAccountFragment;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadFragment;
import com.welrelia.mauread.promoking.activities.Setting.Share.DetailShareAppFragment;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

/**
 * On tablets every detail replaces the view with id main_panel in the host activity's fragment
 * manager, so the host layout must contain that container. On phones the same rows instead open
 * separate detail activities or share directly.
 */
public class SidePanelFragment extends Fragment {
    /**
     * Request code for the storage permission asked in publishTwitter. The settings activity's
     * result handler matches on it.
     */
    static final int REQUEST_CODE = 17;
    /**
     * Opened on the first getHelper call and released in onDestroy. A null value means no helper
     * is held, so onDestroy releases one only when getHelper actually took it.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * Root view inflated in onCreateView. Every findViewById in the activate methods searches it,
     * so those methods only work after onCreateView has returned.
     */
    private View layout;

    /**
     * Static and shared with other classes. It is set in onActivityCreated and set again by the
     * tablet account click when the user is not signed in.
     */
    public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    /**
     * The row whose userSettingsId equals UserSettings.SETTINGS_ID, passed to every
     * Utils.ShareApp.shareAppList call here. Being static, it holds whatever the most recent query
     * from any instance returned.
     */
    public static UserSettings userSettings;
    /**
     * Created in onActivityCreated and forwarded onResume, onPause and onDestroy; the settings
     * activity hands it onActivityResult. Because the field is static, those calls reach the helper
     * of the latest instance.
     */
    public static UiLifecycleHelper uiHelper;

    private ImageView imgTwitterIcon;
    private ImageView imgEmailIcon;
    private ImageView imgFacebookIcon;
    private ImageView imgTermOfUse;
    private ImageView imgPrivacyPolicy;
    private RelativeLayout layoutFacebookShare;
    private RelativeLayout layoutEmailShare;
    private RelativeLayout layoutTwitterShare;
    private TextView txtTwitter;
    private TextView txtFacebook;
    private TextView txtMaureadAccount;
    private TextView txtEmail;
    private TextView txtShareLabel;
    private TextView txtPrivacyPolicy;
    private TextView txtTermOfUse;
    private ImageView imgMaureadAccountIcon;
    private Drawable resTwitterOnState;
    private Drawable resTwitterOffState;
    private Drawable resFacebookOnState;
    private Drawable resFacebookOffState;
    private Drawable resEmailOnState;
    private Drawable resEmailOffState;
    private Drawable resMaureadTermOfUseOnState;
    private Drawable resMaureadTermOfUseOffState;
    private Drawable resMaureadPrivacyOnState;
    private Drawable resMaureadPrivacyOffState;
    private ImageView btnArrowShareFacebook;
    private ImageView btnArrowShareEmail;
    private ImageView btnArrowShareTwitter;
    private ImageView btnArrowPrivacyPolicy;
    private ImageView btnMaureadAccount;
    private RelativeLayout layoutMaureadAccount;
    private ImageView btnArrowTermOfUse;
    private RelativeLayout layoutTermOfUse;
    private RelativeLayout layoutPrivacyPolicy;
    private Drawable resLoveMaureadOnState;
    private Drawable resLoveMaureadOffState;
    private Drawable resHowWorksOnState;
    private Drawable resHowWorksOffState;
    private Drawable resRightArrowOffState;
    private Drawable resRightArrowOnState;
    private Drawable resMaureadAccountOffState;
    private Drawable resMaureadAccountOnState;

    private View btnBack;

    /**
     * Detail most recently placed in main_panel on a tablet. The share, terms, privacy, sign-in
     * and sign-up paths write it, and so does the first tablet start (PROFILE); the account click
     * listener does not. onSaveInstanceState reads it on tablets, so it must be set before then.
     */
    public static PreviouslyDisplayedFragment previouslyDisplayedFragment;
    /**
     * getString returns the constant's declared name, because the enum does not override toString.
     * The value saved under "fragment" and the tag given to replace are therefore exactly the
     * strings the restore switch compares: SHARE_FB becomes "SHARE_FB".
     */
    public enum PreviouslyDisplayedFragment{
        PROFILE,SIGNIN,SIGNUP,SHARE_FB,SHARE_TW,SHARE_EMAIL,TERMS,PRIVACY;
        public String getString(){
            return this.toString();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.fragment_side_panel, container, false);
        // These three share rows are looked up here, ahead of activateShareButtons.
        // activateButtons runs first and, on phones, setOnTouchForPhone attaches touch listeners
        // to these fields. Without these lookups the fields would still be null at that point.
        layoutFacebookShare = (RelativeLayout) layout.findViewById(R.id.layoutFacebookShare);
        layoutEmailShare= (RelativeLayout) layout.findViewById(R.id.layoutEmailShare);
        layoutTwitterShare= (RelativeLayout) layout.findViewById(R.id.layoutTwitterShare);


        return layout;
    }

    /**
     * Opens the ORMLite helper for the host activity on first use and reuses it afterwards.
     * getActivity must be non-null, so this may only be called while the fragment is attached.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {

            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);

        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs the single OpenHelperManager acquisition with one release. Clearing the field lets
        // a later getHelper acquire again instead of reusing a released helper.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

        // uiHelper is static, so this destroys the helper created by the most recent
        // onActivityCreated of any instance.
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // callback is a field initialiser that runs at construction, so it is ready here. Each
        // activity creation replaces the static helper with a new one.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // Get the database instance and the UserSettings Dao
        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        // queryForEq returns every matching row. get(0) requires at least one, so an empty table
        // throws IndexOutOfBoundsException here, before any view is wired.
        List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
        userSettings = listUserSettings.get(0);

        // These three calls find the views and load the drawables and listeners that
        // resetButtonStates and the performClick calls below rely on. Moving the restore block
        // above them would dereference null fields.
        activateText();
        activateButtons();
        activateShareButtons();
        // True when the tablet resources are in use. Only then is a detail restored or opened
        // automatically.
        boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
        if(multiPane){
            // On a fresh tablet start the account detail opens. performClick calls the account
            // click listener directly, and that listener chooses the profile or the login fragment
            // from the stored first name.
            if(savedInstanceState == null) {
                Log.i("saveInstance", "saveInstance is null");
                previouslyDisplayedFragment = PreviouslyDisplayedFragment.PROFILE;
                layoutMaureadAccount.performClick();
            } else{
                // The key "fragment" holds an enum name written by onSaveInstanceState. If the key
                // is missing, or the name has no case below, nothing is opened here.
                String previousFragment =  savedInstanceState.getString("fragment");
                if(previousFragment !=null){
                    Log.i("saveInstance", "saveInstance is previous fragment: "+previousFragment);
                    // Each case clicks the row that produced that detail, which also recolours the
                    // row. For example, a saved "PRIVACY" runs the privacy row's click listener;
                    // performClick calls the click listener and bypasses the touch listener on
                    // that row.
                    switch (previousFragment) {
                        case "PROFILE":
                            layoutMaureadAccount.performClick();
                            break;
                        case "SHARE_FB":
                            layoutFacebookShare.performClick();
                            break;
                        case "SHARE_TW":
                            layoutTwitterShare.performClick();
                            break;
                        case "TERMS":
                            layoutTermOfUse.performClick();
                            break;
                        case "PRIVACY":
                            layoutPrivacyPolicy.performClick();
                            break;
                        case "SHARE_EMAIL":
                            layoutEmailShare.performClick();
                            break;
                        // The account click commits its own fragment first. The email login
                        // fragment then replaces it, and the assignment keeps SIGNIN recorded for
                        // the next save.
                        case "SIGNIN":
                            layoutMaureadAccount.performClick();
                            LoginEmailFragment emailFragment = new LoginEmailFragment();
                            previouslyDisplayedFragment = PreviouslyDisplayedFragment.SIGNIN;
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.main_panel, emailFragment).commit();
                            break;
                        // As for SIGNIN, the account click highlights the row and commits its own
                        // fragment first. The assignment and replace that follow must stay after
                        // it, so that SIGNUP and CreateAccountFragment are what remain.
                        case "SIGNUP":
                            layoutMaureadAccount.performClick();
                            CreateAccountFragment createAccountFragment = new CreateAccountFragment();
                            previouslyDisplayedFragment = PreviouslyDisplayedFragment.SIGNUP;
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    replace(R.id.main_panel, createAccountFragment).commit();
                            break;
                    }
                }
            }
        }

    }
    @Override
    public void onSaveInstanceState(Bundle outState){
        // On tablets this saves the enum name under "fragment" for the restore switch in
        // onActivityCreated. On phones nothing is saved, so a phone restart never replays a
        // detail.
        super.onSaveInstanceState(outState);
        boolean multiPane = getActivity().getResources().getBoolean(R.bool.isTablet);
        if(multiPane){
            outState.putString("fragment",previouslyDisplayedFragment.getString());
        }
    }
    private void onSessionStateChange(Session session, SessionState sessionState, Exception e) {

    }

    /**
     * Finds the share rows' icons and arrows, then wires them according to layout. On phones only
     * the arrow images get click listeners, while the rows rely on the touch listeners from
     * setOnTouchForPhone. On tablets the rows get click listeners that highlight the row and show
     * a detail, and the terms and privacy rows are wired here too.
     */
    private void activateShareButtons() {
        imgTwitterIcon = (ImageView) layout.findViewById(R.id.imgTwitterIcon);
        imgFacebookIcon = (ImageView) layout.findViewById(R.id.imgFacebookIcon);
        imgEmailIcon = (ImageView) layout.findViewById(R.id.imgEmailIcon);
        layoutEmailShare = (RelativeLayout) layout.findViewById(R.id.layoutEmailShare);
        layoutFacebookShare = (RelativeLayout) layout.findViewById(R.id.layoutFacebookShare);
        layoutTwitterShare = (RelativeLayout)layout.findViewById(R.id.layoutTwitterShare);
        btnArrowShareEmail = (ImageView) layout.findViewById(R.id.btnArrowShareEmail);
        layoutEmailShare = (RelativeLayout) layout.findViewById(R.id.layoutEmailShare);
        btnArrowShareFacebook = (ImageView) layout.findViewById(R.id.btnArrowShareFacebook);
        layoutFacebookShare = (RelativeLayout) layout.findViewById(R.id.layoutFacebookShare);
        btnArrowShareTwitter = (ImageView) layout.findViewById(R.id.btnArrowShareTwitter);
        layoutTwitterShare = (RelativeLayout) layout.findViewById(R.id.layoutTwitterShare);

        boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
        if(!multiPane){
            // Phone arrow buttons each open the share list for one channel, using the keys "mail",
            // "facebook" and "twitter". The tablet email detail receives "gmail" instead.
            btnArrowShareEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseServerManager.isDebug)
                        Log.i(BaseUtils.TAG, "open library");
                    Utils.ShareApp.shareAppList(getActivity(), userSettings, "mail");
                }
            });
            btnArrowShareFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseServerManager.isDebug)
                        Log.i(BaseUtils.TAG, "open library");
                    Utils.ShareApp.shareAppList(getActivity(), userSettings, "facebook");
                }
            });
            btnArrowShareTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (BaseServerManager.isDebug)
                        Log.i(BaseUtils.TAG, "open library");
                    Utils.ShareApp.shareAppList(getActivity(), userSettings, "twitter");
                }
            });
        }else{
            // Not gated by the lockUI flags, unlike the Facebook, Twitter and account rows. It
            // sets the title bar and resets every row before highlighting this one.
            layoutEmailShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
                    SettingsMainActivity.setTitleBar("settings", StoreFragmentActivity.class);
                    resetButtonStates();
                    if(multiPane) {
                        imgEmailIcon.setImageDrawable(resEmailOnState);
                        layoutEmailShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtEmail.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowShareEmail.setImageDrawable(resRightArrowOffState);

                        // The email detail gets shareApp="gmail" and the tag SHARE_EMAIL. The
                        // restore switch's SHARE_EMAIL case reopens it through this same listener.
                        DetailShareAppFragment fragmentDetailShareApp = new DetailShareAppFragment();
                        Bundle args = new Bundle();
                        args.putString("shareApp", "gmail");
                        fragmentDetailShareApp.setArguments(args);
                        previouslyDisplayedFragment = PreviouslyDisplayedFragment.SHARE_EMAIL;
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_panel,fragmentDetailShareApp,previouslyDisplayedFragment.getString()).commit();
                    }else{
                        imgEmailIcon.setImageDrawable(resEmailOffState);
                        layoutEmailShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtEmail.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowShareEmail.setImageDrawable(resRightArrowOffState);
                        Utils.ShareApp.shareAppList(getActivity(), userSettings, "mail");
                    }
                }
            });
            layoutFacebookShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("prK_tag", "layout facebook on click");
                    SettingsMainActivity.setTitleBar("settings", StoreFragmentActivity.class);
                    // Both lockUI flags are set by the login and profile activities. The
                    // non-short-circuit & evaluates both and is true only when both are false. If
                    // login is locked, !true & !false = false, so the click only updates the title
                    // bar above.
                    boolean unlockUI = !DetailAccountLoginActivity.lockUI & !DetailAccountProfileActivity.lockUI;
                    if(unlockUI) {
                        boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
                        if(multiPane) {
                            resetButtonStates();
                            imgFacebookIcon.setImageDrawable(resFacebookOnState);
                            layoutFacebookShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                            txtFacebook.setTextColor(Color.parseColor("#FFFFFF"));
                            btnArrowShareFacebook.setImageDrawable(resRightArrowOffState);

                            // DetailShareAppFragment reads its channel from the shareApp argument.
                            // The tag equals the enum name, so the fragment manager can find the
                            // detail as "SHARE_FB".
                            DetailShareAppFragment fragmentDetailShareApp = new DetailShareAppFragment();
                            previouslyDisplayedFragment = PreviouslyDisplayedFragment.SHARE_FB;
                            Bundle args = new Bundle();
                            args.putString("shareApp", "facebook");
                            fragmentDetailShareApp.setArguments(args);
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.main_panel, fragmentDetailShareApp, previouslyDisplayedFragment.getString()).commit();
                        }else{
                            Log.d("prK_tag", "layout facebook on click is not multiPane");
                            imgFacebookIcon.setImageDrawable(resFacebookOnState);
                            layoutFacebookShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                            txtFacebook.setTextColor(Color.parseColor("#FFFFFF"));
                            btnArrowShareFacebook.setImageDrawable(resRightArrowOffState);
                        }
                    }
                }
            });
            // Same lockUI gate as the Facebook row. When the tablet flag is true it shows the
            // share detail with shareApp="twitter" and records SHARE_TW; otherwise it does nothing
            // after the title bar update.
            layoutTwitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsMainActivity.setTitleBar("settings", StoreFragmentActivity.class);
                    boolean unlockUI = !DetailAccountLoginActivity.lockUI & !DetailAccountProfileActivity.lockUI;
                    if(unlockUI) {
                        boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
                        if(multiPane) {
                            resetButtonStates();
                            imgTwitterIcon.setImageDrawable(resTwitterOnState);
                            layoutTwitterShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                            txtTwitter.setTextColor(Color.parseColor("#FFFFFF"));
                            btnArrowShareTwitter.setImageDrawable(resRightArrowOffState);
                            DetailShareAppFragment fragmentDetailShareApp = new DetailShareAppFragment();
                            previouslyDisplayedFragment = PreviouslyDisplayedFragment.SHARE_TW;
                            Bundle args = new Bundle();
                            args.putString("shareApp", "twitter");
                            fragmentDetailShareApp.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.main_panel, fragmentDetailShareApp,previouslyDisplayedFragment.getString())
                                    .commit();
                        }
                    }
                }
            });
            // Not gated by lockUI and does not touch the title bar. It resets every row,
            // highlights this one, records TERMS and replaces main_panel with the terms detail
            // tagged "TERMS".
            layoutTermOfUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
                    resetButtonStates();
                    if(multiPane) {
                        imgTermOfUse.setImageDrawable(resMaureadTermOfUseOnState);
                        layoutTermOfUse.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtTermOfUse.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowTermOfUse.setImageDrawable(resRightArrowOffState);
                        previouslyDisplayedFragment = PreviouslyDisplayedFragment.TERMS;
                        DetailTermsConditionsMaureadFragment termsConditionsMaureadFragment = new DetailTermsConditionsMaureadFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_panel, termsConditionsMaureadFragment,previouslyDisplayedFragment.getString())
                                .commit();
                    }else{
                        imgTermOfUse.setImageDrawable(resMaureadTermOfUseOnState);
                        layoutTermOfUse.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtTermOfUse.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowTermOfUse.setImageDrawable(resRightArrowOffState);
                        BaseUtils.goToActivity(getActivity(), DetailTermsConditionsMaureadActivity.class);
                    }
                }
            });
            // activateButtons also gives this row a touch listener that returns true, so a real
            // tap is handled there and never reaches this listener. The restore switch's
            // performClick is what calls this listener.
            layoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
                    resetButtonStates();
                    if(multiPane) {
                        resetButtonStates();
                        imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOnState);
                        layoutPrivacyPolicy.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtPrivacyPolicy.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOffState);
                        previouslyDisplayedFragment = PreviouslyDisplayedFragment.PRIVACY;
                        DetailPrivacyPolicyMaureadFragment privacyPolicyMaureadFragment = new DetailPrivacyPolicyMaureadFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_panel, privacyPolicyMaureadFragment,previouslyDisplayedFragment.getString())
                                .commit();
                    }else{
                        imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOnState);
                        layoutPrivacyPolicy.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtPrivacyPolicy.setTextColor(Color.parseColor("#FFFFFF"));
                        btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOffState);
                        BaseUtils.goToActivity(getActivity(), DetailPrivacyPolicyMaureadActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Finds the row labels that every highlight, touch and reset path recolours. It must run
     * before any of those paths executes, or the label fields are null.
     */
    private void activateText(){
        Typeface tfBold = Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_700.otf");
        Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "MuseoSans_300.otf");
        txtMaureadAccount = (TextView) layout.findViewById(R.id.txtMaureadAccount);
        txtShareLabel = (TextView) layout.findViewById(R.id.txtShareLabel);
        txtEmail= (TextView) layout.findViewById(R.id.txtEmail);
        txtFacebook= (TextView) layout.findViewById(R.id.txtFacebook);
        txtTwitter = (TextView) layout.findViewById(R.id.txtTwitter);
        txtTermOfUse = (TextView) layout.findViewById(R.id.txtTermOfUse);
        txtPrivacyPolicy = (TextView) layout.findViewById(R.id.txtPrivacyPolicy);
    }

    /**
     * Finds the account, terms and privacy views and loads every state drawable once; all
     * listeners and resetButtonStates share these instances. It then installs the account click
     * listener, the phone touch listeners and the privacy touch listener.
     */
    private void activateButtons() {

        layoutTermOfUse = (RelativeLayout) layout.findViewById(R.id.layoutTermOfUse);
        btnArrowTermOfUse = (ImageView) layout.findViewById(R.id.btnArrowTermOfUse);
        btnArrowPrivacyPolicy = (ImageView) layout.findViewById(R.id.btnArrowPrivacyPolicy);
        layoutPrivacyPolicy = (RelativeLayout) layout.findViewById(R.id.layoutPrivacyPolicy);
        imgTermOfUse= (ImageView) layout.findViewById(R.id.imgTermOfUseIcon);
        imgPrivacyPolicy = (ImageView) layout.findViewById(R.id.imgPrivacyPolicyIcon);
        imgMaureadAccountIcon = (ImageView) layout.findViewById(R.id.imgMaureadAccountIcon);
        layoutMaureadAccount = (RelativeLayout) layout.findViewById(R.id.layoutMaureadAccount);
        btnMaureadAccount = (ImageView) layout.findViewById(R.id.btnMaureadAccount);

        resLoveMaureadOnState =  getResources().getDrawable(R.drawable.mauread_setting_lovemauread_icon);
        resLoveMaureadOffState = getResources().getDrawable(R.drawable.mauread_setting_love_mauread_icon_offstate);
        resHowWorksOnState = getResources().getDrawable(R.drawable.mauread_setting_howitworks_icon);
        resHowWorksOffState = getResources().getDrawable(R.drawable.mauread_setting_howitworks_icon_offstate);
        resRightArrowOnState = getResources().getDrawable(R.drawable.mauread_setting_rightarrow);
        resRightArrowOffState = getResources().getDrawable(R.drawable.mauread_setting_rightarrow_offstate);
        resMaureadAccountOffState = getResources().getDrawable(R.drawable.promoking_setting_userprofile_offstate_icn);
        resMaureadAccountOnState = getResources().getDrawable(R.drawable.promoking_setting_userprofile_onstate_icn);
        resFacebookOffState = getResources().getDrawable(R.drawable.promoking_setting_fb_offstate_icon);
        resFacebookOnState = getResources().getDrawable(R.drawable.promoking_setting_fb_onstate_icon);
        resTwitterOffState = getResources().getDrawable(R.drawable.promoking_setting_twi_offstate_icn);
        resTwitterOnState = getResources().getDrawable(R.drawable.promoking_setting_twi_onstate_icn);
        resEmailOffState = getResources().getDrawable(R.drawable.promoking_setting_email_offstate_icn);
        resEmailOnState = getResources().getDrawable(R.drawable.promoking_setting_email_onstate_icn);
        resMaureadTermOfUseOffState = getResources().getDrawable(R.drawable.termsofuse);
        resMaureadTermOfUseOnState = getResources().getDrawable(R.drawable.termsofuse_onstate);
        resMaureadPrivacyOffState = getResources().getDrawable(R.drawable.privacypolicy);
        resMaureadPrivacyOnState = getResources().getDrawable(R.drawable.privacypolicy_onstate);


        // Read once and captured by the listeners below, so each later event uses the value from
        // when the listeners were created.
        final boolean multiPane = getResources().getBoolean(R.bool.is_tablet);

        layoutMaureadAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean unlockUI = !DetailAccountLoginActivity.lockUI & !DetailAccountProfileActivity.lockUI;
                if(unlockUI) {
                    // A first name stored in the "user_login" preferences marks the user as signed
                    // in. Non-null opens the profile; null opens the login.
                    String firstName = getActivity().getSharedPreferences("user_login",Activity.MODE_PRIVATE).getString("firstName",null);
                    if(BaseServerManager.isDebug) Log.i("Mauread","first name" + firstName);
                    if (multiPane) {
                        SettingsMainActivity.setTitleBar("settings", StoreFragmentActivity.class);
                        resetButtonStates();
                        layoutMaureadAccount.setBackgroundColor(getResources().getColor(R.color.primary_color));
                        txtMaureadAccount.setTextColor(Color.parseColor("#FFFFFF"));
                        imgMaureadAccountIcon.setImageDrawable(resMaureadAccountOnState);
                        btnMaureadAccount.setImageDrawable(resRightArrowOffState);
                        imgEmailIcon.setImageDrawable(resEmailOffState);
                        imgFacebookIcon.setImageDrawable(resFacebookOffState);
                        imgTwitterIcon.setImageDrawable(resTwitterOffState);

                        if (firstName!=null) {
                            ProfileFragment profileFragment = new ProfileFragment();
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.main_panel, profileFragment).commit();
                        } else {
                            // Get the database instance and the UserSettings Dao
                            userSettingsDao = getHelper().getUserSettingsRuntimeDao();
                            // Re-reads the settings row before showing the login fragment, so the
                            // static copy reflects changes made since onActivityCreated. It has
                            // the same requirement that at least one row exist.
                            List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
                            userSettings = listUserSettings.get(0);
                            DetailAccountLoginFragment fragmentDetailAccountLogin = new DetailAccountLoginFragment();

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.main_panel, fragmentDetailAccountLogin).commit();
                        }
                    } else {
                        // On phones the account row opens a full-screen activity instead of
                        // replacing main_panel. Its colours are handled by the touch listener from
                        // setOnTouchForPhone.
                        if (firstName!=null) {
                            BaseUtils.goToActivity(getActivity(), DetailAccountProfileActivity.class);
                        } else {
                            BaseUtils.goToActivity(getActivity(), DetailAccountLoginActivity.class);
                        }
                    }
                }
            }
        });
        // On phones, touch listeners tint a row only while it is pressed. On tablets the click
        // listeners leave the selected row tinted to mark the detail shown.
        if(!multiPane){
            setOnTouchForPhone();
        }

        // Installed in both layouts. Returning true consumes every event, so navigation happens on
        // ACTION_UP instead of through a click. resetButtonStates runs on every event, including
        // moves, which clears any other row's highlight as soon as this row is touched.
        layoutPrivacyPolicy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resetButtonStates();

                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    layoutPrivacyPolicy.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtPrivacyPolicy.setTextColor(Color.parseColor("#FFFFFF"));
                    imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOnState);
                    btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOffState);

                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    // After release on a tablet the background stays the primary colour while the
                    // text and icons return to idle colours. On phones the background returns to
                    // the idle shade.
                    layoutPrivacyPolicy.setBackgroundColor(multiPane ? getResources().getColor(R.color.primary_color) : Color.parseColor("#f8f6f0"));
                    txtPrivacyPolicy.setTextColor(Color.parseColor("#464646"));
                    imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOffState);
                    btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOnState);

                    // Tablet: the privacy detail replaces main_panel and PRIVACY is recorded for
                    // restore. Phone: a separate privacy activity opens.
                    if(multiPane) {
                        DetailPrivacyPolicyMaureadFragment privacyPolicyMaureadFragment = new DetailPrivacyPolicyMaureadFragment();
                        previouslyDisplayedFragment = PreviouslyDisplayedFragment.PRIVACY;
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_panel, privacyPolicyMaureadFragment,previouslyDisplayedFragment.getString())
                                .commit();
                    } else {
                        BaseUtils.goToActivity(getActivity(), DetailPrivacyPolicyMaureadActivity.class);
                    }
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutPrivacyPolicy.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtPrivacyPolicy.setTextColor(Color.parseColor("#464646"));
                    imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOffState);
                    btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOnState);
                }
                return true;
            }
        });

    }

    /**
     * Phone-only touch handling. Each listener tints its row on ACTION_DOWN, restores the idle
     * look on ACTION_UP and ACTION_CANCEL, and does its action on ACTION_UP. The multiPane read
     * here is captured by the terms listener.
     */
    private void setOnTouchForPhone() {
        final boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
        layoutMaureadAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    layoutMaureadAccount.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtMaureadAccount.setTextColor(Color.parseColor("#FFFFFF"));
                    imgMaureadAccountIcon.setImageDrawable(resMaureadAccountOnState);
                    btnMaureadAccount.setImageDrawable(resRightArrowOffState);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    layoutMaureadAccount.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtMaureadAccount.setTextColor(Color.parseColor("#464646"));
                    imgMaureadAccountIcon.setImageDrawable(resMaureadAccountOffState);
                    btnMaureadAccount.setImageDrawable(resRightArrowOnState);
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutMaureadAccount.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtMaureadAccount.setTextColor(Color.parseColor("#464646"));
                    imgMaureadAccountIcon.setImageDrawable(resMaureadAccountOffState);
                    btnMaureadAccount.setImageDrawable(resRightArrowOnState);
                }
                // Returning false lets the view continue its own handling, so the account click
                // listener from activateButtons still runs on release. The other listeners here
                // return true and do their own work.
                return false;
            }
        });

        layoutFacebookShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("prK_tag", "layout facebook on touch");
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    Log.d("prK_tag", "layout facebook on touch action down");
                    layoutFacebookShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtFacebook.setTextColor(Color.parseColor("#FFFFFF"));
                    imgFacebookIcon.setImageDrawable(resFacebookOnState);
                    btnArrowShareFacebook.setImageDrawable(resRightArrowOffState);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    Log.d("prK_tag", "layout facebook on touch action up");
                    layoutFacebookShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtFacebook.setTextColor(Color.parseColor("#464646"));
                    imgFacebookIcon.setImageDrawable(resFacebookOffState);
                    btnArrowShareFacebook.setImageDrawable(resRightArrowOnState);

                    // Uses the native share dialog when the installed Facebook app supports it,
                    // and the web feed dialog otherwise. trackPendingDialogCall lets the static
                    // uiHelper match the dialog's result when the host activity passes it
                    // onActivityResult.
                    if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                                .setName("Promo King")
                                .setLink("http://deals-app.example")
                                .setDescription("Hey guys, I’m using Promo King to find out what the best prices out there are. It saves me time and money when I shop. Check it out.")
                                .setPicture("http://s14.postimg.org/51lcheem9/promoking_banner.png")
                                .build();
                        uiHelper.trackPendingDialogCall(shareDialog.present());
                    }
                    else {
                        SidePanelFragment.publishFeedDialog(getActivity());

                    }

                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutFacebookShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtFacebook.setTextColor(Color.parseColor("#464646"));
                    imgFacebookIcon.setImageDrawable(resFacebookOffState);
                    btnArrowShareFacebook.setImageDrawable(resRightArrowOnState);
                }
                return true;
            }
        });

        layoutTwitterShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    layoutTwitterShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtTwitter.setTextColor(Color.parseColor("#FFFFFF"));
                    imgTwitterIcon.setImageDrawable(resTwitterOnState);
                    btnArrowShareTwitter.setImageDrawable(resRightArrowOffState);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    layoutTwitterShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtTwitter.setTextColor(Color.parseColor("#464646"));
                    imgTwitterIcon.setImageDrawable(resTwitterOffState);
                    btnArrowShareTwitter.setImageDrawable(resRightArrowOnState);
                    // Runs on every release, so each tap downloads the banner again before the
                    // tweet composer opens.
                    publishTwitter();
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutTwitterShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtTwitter.setTextColor(Color.parseColor("#464646"));
                    imgTwitterIcon.setImageDrawable(resTwitterOffState);
                    btnArrowShareTwitter.setImageDrawable(resRightArrowOnState);
                }
                return true;
            }
        });
        layoutEmailShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    layoutEmailShare.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtEmail.setTextColor(Color.parseColor("#FFFFFF"));
                    imgEmailIcon.setImageDrawable(resEmailOnState);
                    btnArrowShareEmail.setImageDrawable(resRightArrowOffState);

                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    layoutEmailShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtEmail.setTextColor(Color.parseColor("#464646"));
                    imgEmailIcon.setImageDrawable(resEmailOffState);
                    btnArrowShareEmail.setImageDrawable(resRightArrowOnState);
                    // The row itself shares by mail on release. The arrow image's click listener
                    // from activateShareButtons makes the same call.
                    Utils.ShareApp.shareAppList(getActivity(),userSettings,"mail");
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutEmailShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtEmail.setTextColor(Color.parseColor("#464646"));
                    imgEmailIcon.setImageDrawable(resEmailOffState);
                    btnArrowShareEmail.setImageDrawable(resRightArrowOnState);
                }
                return true;
            }
        });

        // Unlike the tablet click path for this row, this listener does not record TERMS in
        // previouslyDisplayedFragment.
        layoutTermOfUse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    layoutTermOfUse.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    txtTermOfUse.setTextColor(Color.parseColor("#FFFFFF"));
                    imgTermOfUse.setImageDrawable(resMaureadTermOfUseOnState);
                    btnArrowTermOfUse.setImageDrawable(resRightArrowOffState);

                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    layoutTermOfUse.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtTermOfUse.setTextColor(Color.parseColor("#464646"));
                    imgTermOfUse.setImageDrawable(resMaureadTermOfUseOffState);
                    btnArrowTermOfUse.setImageDrawable(resRightArrowOnState);

                    if(multiPane) {
                        DetailTermsConditionsMaureadFragment termsConditionsMaureadFragment = new DetailTermsConditionsMaureadFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_panel,termsConditionsMaureadFragment)
                                .commit();
                    }else
                    {
                        BaseUtils.goToActivity(getActivity(), DetailTermsConditionsMaureadActivity.class);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    layoutTermOfUse.setBackgroundColor(Color.parseColor("#f8f6f0"));
                    txtTermOfUse.setTextColor(Color.parseColor("#464646"));
                    imgTermOfUse.setImageDrawable(resMaureadTermOfUseOffState);
                    btnArrowTermOfUse.setImageDrawable(resRightArrowOnState);
                }
                return true;
            }
        });

    }

    /**
     * SDK_INT > 22 means API 23 and up, where storage access needs a runtime grant; it is asked for
     * only while not granted, since the settings activity calls this again on the grant.
     * requestPermissions returns at once, so the share stops there and waits for that second call.
     * The result arrives tagged with REQUEST_CODE.
     */
    public void publishTwitter(){
        if (Build.VERSION.SDK_INT > 22 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_CODE);
            return;
        }
        // The banner is written to a file named Promo_King_Icon at the root of external storage,
        // replacing any earlier copy. If the file cannot be opened, a toast is shown and the share
        // stops.
        final File fileImage = new File( Environment.getExternalStorageDirectory()
                + File.separator + "Promo_King_Icon" );
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileImage);
        } catch (FileNotFoundException e1) {
            Toast.makeText(getActivity(),"Twitter share failed.",Toast.LENGTH_SHORT).show();
            e1.printStackTrace();
            return;
        }
        // Ion downloads asynchronously and writes the body into fos. The callback runs later with
        // e non-null on any download or write failure.
        Ion.with(getActivity())
                .load("http://s14.postimg.org/51lcheem9/promoking_banner.png")
                .write(fos).setCallback(new FutureCallback<FileOutputStream>() {
            @Override
            public void onCompleted(Exception e, FileOutputStream file) {
                if(e==null)
                {
                    try{
                        File myImageFile = new File(fileImage.getAbsolutePath());
                        TweetComposer.Builder builder=null;

                        // With the downloaded file present, the composer attaches it as an image.
                        // Otherwise the tweet carries the link and text only.
                        if(myImageFile!=null && myImageFile.exists()) {
                            builder = new TweetComposer.Builder(getActivity())
                                    .url(new URL("http://deals-app.example"))
                                    .text("Hey guys, I'm using Promo King to find out what the best prices out there are.")
                                    .image(Uri.fromFile(myImageFile));

                        } else {
                            builder = new TweetComposer.Builder(getActivity())
                                    .url(new URL("http://deals-app.example"))
                                    .text("Hey guys, I'm using Promo King to find out what the best prices out there are.");

                        }

                        builder.show();
                    } catch(Exception e1) {
                        Toast.makeText(getActivity(),"Twitter share failed.",Toast.LENGTH_SHORT).show();
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(),"Twitter share failed.",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static so the phone touch path can call it with only an activity. It builds a web feed
     * dialog with the same name, description, link and picture as the native share, passing the
     * active Facebook session. Any exception from building or showing it is printed, and the user
     * sees no message.
     */
    public static void publishFeedDialog(final Activity activity) {
        Bundle params = new Bundle();
        params.putString("name", "Promo King");
        params.putString("description", "Hey guys, I’m using Promo King to find out what the best prices out there are. It saves me time and money when I shop. Check it out.");
        params.putString("link", "http://deals-app.example");
        params.putString("picture", "http://s14.postimg.org/51lcheem9/promoking_banner.png");
        try{
            WebDialog feedDialog = new WebDialog.FeedDialogBuilder(activity,
                    Session.getActiveSession(),
                    params)
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            // With no error, a missing post_id means the dialog closed without
                            // posting. A FacebookOperationCanceledException means it was
                            // dismissed, and any other error is reported as a failure to post.
                            if (error == null) {
                                // When the story is posted, echo the success
                                // and the post Id.
                                final String postId = values.getString("post_id");
                                if (postId != null) {
                                    Toast.makeText(activity,
                                            "Posted story, id: "+postId,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // User clicked the Cancel button
                                    Toast.makeText(activity,
                                            "Publish cancelled",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else if (error instanceof FacebookOperationCanceledException) {
                                // User clicked the "x" button
                                Toast.makeText(activity,
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Generic, ex: network error
                                Toast.makeText(activity,
                                        "Error posting story",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    })
                    .build();
            feedDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initialised at construction, before onActivityCreated hands it to UiLifecycleHelper. Every
     * session state change is routed to onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Returns every row to its idle look: #f8f6f0 background, #464646 text, the icon's off-state
     * drawable and the arrow drawable named OnState. A highlighted row uses the inverse: primary
     * colour, white text, on-state icon and OffState arrow. Every view and drawable field must be
     * set, so this only works after all three activate methods.
     */
    private void resetButtonStates(){
        Log.d("reset_buttons","resetall buttons");
        imgEmailIcon.setImageDrawable(resEmailOffState);
        imgFacebookIcon.setImageDrawable(resFacebookOffState);
        imgTwitterIcon.setImageDrawable(resTwitterOffState);
        layoutMaureadAccount.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtMaureadAccount.setTextColor(Color.parseColor("#464646"));
        imgMaureadAccountIcon.setImageDrawable(resMaureadAccountOffState);
        btnMaureadAccount.setImageDrawable(resRightArrowOnState);
        layoutEmailShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtEmail.setTextColor(Color.parseColor("#464646"));
        btnArrowShareEmail.setImageDrawable(resRightArrowOnState);
        layoutFacebookShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtFacebook.setTextColor(Color.parseColor("#464646"));
        btnArrowShareFacebook.setImageDrawable(resRightArrowOnState);
        layoutTwitterShare.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtTwitter.setTextColor(Color.parseColor("#464646"));
        btnArrowShareTwitter.setImageDrawable(resRightArrowOnState);
        layoutTermOfUse.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtTermOfUse.setTextColor(Color.parseColor("#464646"));
        imgTermOfUse.setImageDrawable(resMaureadTermOfUseOffState);
        btnArrowTermOfUse.setImageDrawable(resRightArrowOnState);
        layoutPrivacyPolicy.setBackgroundColor(Color.parseColor("#f8f6f0"));
        txtPrivacyPolicy.setTextColor(Color.parseColor("#464646"));
        imgPrivacyPolicy.setImageDrawable(resMaureadPrivacyOffState);
        btnArrowPrivacyPolicy.setImageDrawable(resRightArrowOnState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The Facebook lifecycle helper expects each resume to be forwarded. Because the field is
        // static, a destroyed instance's onDestroy and this call may act on different helpers.
        uiHelper.onResume();
        try {
            // On phones every row is forced back to idle on return, in case a press left one
            // tinted. Tablets keep the highlight that marks the detail shown. Any exception from
            // the reset is printed and ignored.
            if(!getResources().getBoolean(R.bool.is_tablet)) {

                resetButtonStates();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwarded after the fragment's own pause so the Facebook helper pauses with it.
        uiHelper.onPause();
    }

}
