package com.welrelia.mauread.promoking.activities.Setting.Account.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;

/**
 * Phone screen hosting CreateAccountFragment; its layout declares the fragment. On tablets the
 * fragment sits in the settings screen instead.
 */
public class CreateAccountActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        setContentView(R.layout.activity_create_account);
    }

    @Override
    public void onBackPressed() {
        // The login chooser finished itself before opening this screen, so back starts it again.
        Intent i = new Intent(this, DetailAccountLoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
