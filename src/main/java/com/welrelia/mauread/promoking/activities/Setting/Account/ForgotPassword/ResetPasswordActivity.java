package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;

/**
 * Phone screen hosting ResetPasswordFragment, opened after a login whose account must choose a new
 * password; its layout declares the fragment. On tablets the fragment sits in the settings screen
 * instead.
 */
public class ResetPasswordActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void onBackPressed() {
        // The e-mail login screen finished when this one opened, so back starts the login chooser.
        Intent i = new Intent(this, DetailAccountLoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
