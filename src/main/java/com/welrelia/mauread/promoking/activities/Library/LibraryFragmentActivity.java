/*
 * Hosts LibraryFragment: locks portrait on devices the resources mark as not a tablet, sets the
 * status bar colour and layout, and fills the fragment's static navigation targets. The fragment
 * is added only on first creation, and back press goes to the store activity.
 */
package com.welrelia.mauread.promoking.activities.Library;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;

public class LibraryFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate so the activity starts in portrait.
		if (!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		BaseUtils.setStatusBarColor(this);
		setContentView(R.layout.activity_mauread_library);
		
		// These must be set before the fragment is created, since its adapter and buttons read
		// them as static fields.
		LibraryFragment.getSettingsActivity = SettingsMainActivity.class;
		LibraryFragment.getPdfReader = MuPDFActivity.class;
		LibraryFragment.getPublicationGridActivity = StoreFragmentActivity.class;
		
		// savedInstanceState is null only on first creation; on recreation the fragment manager
		// restores the fragment, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			LibraryFragment fragmentLibrary = new LibraryFragment();
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.containerFragment, fragmentLibrary).commit();
			}
		}		
	}
	
	/**
	 * Back always returns to StoreFragmentActivity through BaseUtils instead of finishing this
	 * activity the default way.
	 */
	@Override
	public void onBackPressed() {
		BaseUtils.returnToActivity(this,StoreFragmentActivity.class);		
	}	
}
