/*
 * Hosts the email login form. On back it relaunches the login chooser screen before finishing,
 * because on phones the chooser finished itself when it opened this one.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;

public class LoginEmailActivity extends FragmentActivity {

    private FragmentActivity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_login_email);

        activity = this;
    }

    @Override
    public void onBackPressed() {
        // go to last screen
        Intent i = new Intent(activity, DetailAccountLoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);

        activity.finish();
        // Called right after finish so the exit uses the left-to-right slide instead of the
        // default animation.
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
