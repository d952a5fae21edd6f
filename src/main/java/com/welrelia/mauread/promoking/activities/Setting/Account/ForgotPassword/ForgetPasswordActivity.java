package com.welrelia.mauread.promoking.activities.Setting.Account.ForgotPassword;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;

/**
 * Phone screen hosting ForgetPasswordFragment; its layout declares the fragment. On tablets the
 * fragment sits in the settings screen instead.
 */
public class ForgetPasswordActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void onBackPressed() {
        // The e-mail login screen stays open under this one, so closing returns to it.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
