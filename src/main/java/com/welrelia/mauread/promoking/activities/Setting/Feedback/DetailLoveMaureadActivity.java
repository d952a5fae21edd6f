/*
 * Hosts the "Love Mauread" settings page: it colours the status bar, sets the layout, turns on the
 * menu with that title pointing back to SettingsMainActivity, and sends the back button to that
 * same settings screen.
 */
package com.welrelia.mauread.promoking.activities.Setting.Feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;

public class DetailLoveMaureadActivity extends FragmentActivity {
    private FragmentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_detail_love_mauread);
        // Kept in a field so onBackPressed can pass this activity to BaseUtils.
        activity = this;


        Utils.activateMenu(this, "LOVE MAUREAD", SettingsMainActivity.class);

    }

    /**
     * Overriding back without calling super replaces the default finish with a return to
     * SettingsMainActivity.
     */
    @Override
    public void onBackPressed() {
        BaseUtils.returnToActivity(activity, SettingsMainActivity.class);
    }


}
