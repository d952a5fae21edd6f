/*
 * Shows the terms-of-use screen: it colors the status bar, inflates its layout and sets up the
 * menu titled "Terms of Use" with the settings activity. Back presses are routed to the feedback
 * activity.
 */
package com.welrelia.mauread.promoking.activities.Setting.TermsConditions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Feedback.DetailLoveMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;

public class DetailTermsConditionsMaureadActivity extends FragmentActivity {
	private FragmentActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.setStatusBarColor(this);
		
		setContentView(R.layout.activity_detail_terms_conditions_mauread);
		// Kept so onBackPressed can pass this activity to the navigation helper.
		activity = this;
		Utils.activateMenu(this, "Terms of Use", SettingsMainActivity.class);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back always goes through returnToActivity
		// instead of finishing normally.
		BaseUtils.returnToActivity(activity, DetailLoveMaureadActivity.class);
	} 
}
