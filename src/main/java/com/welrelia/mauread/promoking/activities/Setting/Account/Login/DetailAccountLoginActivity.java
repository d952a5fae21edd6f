/*
 * Hosts the login screen layout and its fragment, forwards activity results to the fragment's
 * Facebook helper, and blocks back navigation while a login request is in flight. lockUI is shared
 * static state: the fragment sets and clears it during login, and this activity reads it on back
 * press.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.server.BaseServerManager;

public class DetailAccountLoginActivity extends FragmentActivity {

    private FragmentActivity activity;
    private boolean isInAppPurchaseLogin;
    public static boolean lockUI = false; // Under control of DetailAccountLoginFragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        // Window features must be requested before setContentView adds content, which happens at
        // the end of this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lockUI = false;
        // Only the presence of the extra matters, not its value.
        isInAppPurchaseLogin = (getIntent().hasExtra("isInAppPurchaseLogin")) ? true
                : false;
        activity = this;
        Boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
        if (BaseServerManager.isDebug) {
            Log.i(BaseUtils.TAG,(!isInAppPurchaseLogin) ? "is not from in-app purchase"
                    : "is not from in-app purchase");
        }

        setContentView(R.layout.activity_detail_account_login);
    }

    // Forward the result to the Facebook lifecycle helper
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.i("prK_tag", "Activity Result FragmentActivity: " + responseCode + " data: " + intent);
        // Relies on the login fragment's onActivityCreated having already created the static
        // uiHelper.
        DetailAccountLoginFragment.uiHelper.onActivityResult(requestCode, responseCode, intent);
    }


    @Override
    public void onBackPressed() {
        // Back to Settings Activity
        if(!lockUI){
            BaseUtils.returnToActivity(activity, SettingsMainActivity.class);
            lockUI = false;
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }
}
