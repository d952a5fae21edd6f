/*
 * Hosts the privacy policy screen by inflating its layout and wiring the shared menu with the
 * "Privacy Policy" title. The menu's target is SettingsMainActivity, but the back key goes to
 * DetailLoveMaureadActivity instead.
 */
package com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Feedback.DetailLoveMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;

public class DetailPrivacyPolicyMaureadActivity extends FragmentActivity {

    private FragmentActivity activity;

    public DetailPrivacyPolicyMaureadActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_detail_privacy_policy_mauread);
        // Kept so onBackPressed can pass this activity to BaseUtils.returnToActivity.
        activity = this;

        Utils.activateMenu(this, "Privacy Policy", SettingsMainActivity.class);
    }

    public void onBackPressed() {
        // Replaces the default back behaviour, so back does not just finish this screen.
        BaseUtils.returnToActivity(activity, DetailLoveMaureadActivity.class);
    }
}
