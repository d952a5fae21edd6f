/*
 * A title-less activity that shows the profile layout. Back navigation returns to the settings
 * screen unless the static lockUI flag is set.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;

public class DetailAccountProfileActivity extends FragmentActivity{
    /**
     * Static, so it is shared by all instances. While it is true, the back button does nothing.
     */
    public static boolean lockUI = false;
    private Activity activity;
    private boolean isInAppPurchaseLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_detail_account_profile);
        this.activity = this;
    }

    @Override
    public void onBackPressed() {
        if (!lockUI) {
            BaseUtils.returnToActivity(activity, SettingsMainActivity.class );
        }
    }
}
