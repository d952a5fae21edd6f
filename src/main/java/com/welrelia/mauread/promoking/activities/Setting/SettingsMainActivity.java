/*
 * Builds the settings screen and routes its navigation and callbacks. onCreate inflates the
 * layout, then shows a one-time instruction overlay tracked in the "instructions" preferences. On
 * phones it hides the main pane and locks portrait, sends brands "1" to "5" to NotificationServer
 * and sets the title bar. It also wires a back button that, like the system back key, returns to
 * the store only when neither account screen has lockUI set. Permission and activity results go on
 * to SidePanelFragment. The static activity reference set in onCreate is what setTitleBar and the
 * back button use.
 */
package com.welrelia.mauread.promoking.activities.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Profile.DetailAccountProfileActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.entities.Brand;
import com.welrelia.mauread.promoking.server.settings.NotificationServer;

import java.util.ArrayList;
import java.util.List;

public class SettingsMainActivity extends FragmentActivity {

    /**
     * Set to the latest instance in onCreate; the static setTitleBar relies on it, so it only
     * works after some instance has been created, and it always targets the most recently created
     * one.
     */
    private static FragmentActivity activity;


    /**
     * Show instruction first time
     */
    public void showInstructionFirstTime() {

        // if first time - show instruction layer
        SharedPreferences settingInstructions = getSharedPreferences("instructions", Context.MODE_PRIVATE);

        // The default of false means the overlay appears on the very first launch.
        final boolean isInstructionAlreadyShown = settingInstructions.getBoolean("settings", false);
        if (!isInstructionAlreadyShown) {

            // The status bar is darkened while the overlay is up, and the overlay's click handler
            // restores status_bar_color.
            BaseUtils.setStatusBarColor(this, R.color.black_opacity_90);

            final RelativeLayout layoutInstruction = (RelativeLayout) findViewById(R.id.layoutInstruction);
            final ImageView imgInstruction = (ImageView) findViewById(R.id.imgInstruction);
            // Chooses the image by device: tablet in landscape gives
            // instruction_setting_ipad_landscape, tablet in portrait gives
            // instruction_setting_ipad, and anything else gives setting. This reads
            // R.bool.is_tablet, which is a different resource from the R.bool.isTablet used for
            // the orientation lock.
            if (getResources().getBoolean(R.bool.is_tablet)) {

                if (getResources().getBoolean(R.bool.isLandscape)) {
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_setting_ipad_landscape));
                } else {
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_setting_ipad));
                }

            } else {
                imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.setting));
            }

            imgInstruction.setVisibility(View.VISIBLE);
            layoutInstruction.setVisibility(View.VISIBLE);
            // A tap anywhere on the overlay hides both the layout and the image.
            layoutInstruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgInstruction.setVisibility(View.GONE);
                    layoutInstruction.setVisibility(View.GONE);
                    BaseUtils.setStatusBarColor(SettingsMainActivity.this, R.color.status_bar_color);
                }
            });

            // The flag is saved as soon as the overlay is shown, not when it is dismissed, so
            // leaving without tapping still stops it from showing again; commit writes
            // synchronously.
            settingInstructions.edit().putBoolean("settings", true).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.setStatusBarColor(this);

        activity = this;

        setContentView(R.layout.activity_settings_main);

        // Must come after setContentView, because its findViewById calls need the inflated layout.
        showInstructionFirstTime();

        //Check Tablet
        boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
        if (!multiPane) {
            hideMainPane();
        }

        // Register brands 1 to 5 as the user's notification preferences
        List<Brand> brands = new ArrayList<Brand>();
        // The loop runs for i = 1 through 5, producing Brand("1") to Brand("5"), and the list is
        // resent on every onCreate.
        for (int i = 1; i < 6; i++) {
            brands.add(new Brand(i + ""));
        }


        // All three callbacks are empty, so success and both error forms are ignored and nothing
        // on screen reacts.
        NotificationServer.getInstance(activity).setUserPreferences(brands, new NotificationServer.ResponseListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onError(int errorCode, Exception exception) {

            }
        });

        Utils.activateMenu(this, "SETTINGS", StoreFragmentActivity.class);


        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setTitleBar("SETTINGS", StoreFragmentActivity.class);

        // this.activity is the static field reached through the instance, the same object as
        // activity.
        View btnMenuBack = this.activity.findViewById(R.id.btnMenuBack);
        btnMenuBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The non-short-circuit & evaluates both flags; navigation happens only when both
                // are false, and otherwise the tap does nothing.
                if (!DetailAccountLoginActivity.lockUI & !DetailAccountProfileActivity.lockUI) {
                    BaseUtils.returnToActivity(SettingsMainActivity.activity, StoreFragmentActivity.class);
                }
            }
        });

    }

    public static void setTitleBar(String title, Class activityClass) {
        Utils.activateMenu(activity, title, activityClass);
    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back never simply finishes this activity; it
        // either returns to the store or does nothing while a lockUI flag is set.
        if (!DetailAccountLoginActivity.lockUI & !DetailAccountProfileActivity.lockUI) {
            BaseUtils.returnToActivity(this, StoreFragmentActivity.class);
        }
    }


    private void hideSidePane() {
        View sidePanel = findViewById(R.id.side_panel);
        if (sidePanel.getVisibility() == View.VISIBLE) {
            sidePanel.setVisibility(View.GONE);
        }
    }

    private void hideMainPane() {
        View mainPanel = findViewById(R.id.main_panel);
        if (mainPanel.getVisibility() == View.VISIBLE) {
            mainPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        switch (permsRequestCode) {

            case SidePanelFragment.REQUEST_CODE:

                // An empty grantResults array counts as not granted, so only an explicit grant of
                // the first permission proceeds.
                boolean writeAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;


                if (writeAccepted) {

                    // The fragment in containerFragment is cast to SidePanelFragment before
                    // publishTwitter is called once permission is granted.
                    SidePanelFragment currentFragment = (SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.containerFragment);
                    currentFragment.publishTwitter();

                }
                break;

        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Every result, whatever its request code, is also passed to the static
        // SidePanelFragment.uiHelper after super has handled it.
        SidePanelFragment.uiHelper.onActivityResult(requestCode, resultCode, returnIntent);
    }


}
