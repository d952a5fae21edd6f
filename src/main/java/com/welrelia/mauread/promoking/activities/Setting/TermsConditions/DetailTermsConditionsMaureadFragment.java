/*
 * Renders the user's locally saved terms-of-use text in a WebView. onCreateView inflates the
 * layout and keeps it. Then onActivityCreated styles it for tablets, reads the saved settings row
 * through the OrmLite DAO, and calls activateText. That method wraps the stored HTML in a page
 * whose CSS uses the bundled font. The DAO and settings fields are static, so each creation of
 * this fragment overwrites them for every other reader.
 */
package com.welrelia.mauread.promoking.activities.Setting.TermsConditions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.OrmLiteFragment;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

public class DetailTermsConditionsMaureadFragment extends OrmLiteFragment{
	
	private View layout;
	public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
	private View btnOpenMagazines;
	public static UserSettings userSettings; //keep a reference to the local saved settings of the user
	private FrameLayout frameReview;
	private FrameLayout frameFeedbackAndSupport;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored because onActivityCreated looks up layoutRoot through this view.
		layout = inflater.inflate(R.layout.fragment_detail_terms_conditions_mauread, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Change the background and title on tablets
		Boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
        // Driven by the is_tablet resource boolean; on phones the layout keeps its own background
        // and title.
        if(multiPane){
        	layout.findViewById(R.id.layoutRoot).setBackgroundColor(Color.parseColor("#F5F4E6"));
        	SettingsMainActivity.setTitleBar("TERMS OF USE", SettingsMainActivity.class);
        }
	
		//Get the settings data
		userSettingsDao = getHelper().getUserSettingsRuntimeDao();
		// Expects at least one row with the fixed settings ID; an empty result makes get(0) throw
		// IndexOutOfBoundsException.
		userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0); //read the locally saved settings
		
		activateText();
		activateButtons();
	}
	
	private void activateButtons(){
		
	}


	private void activateText(){
		// Found through the activity's view tree, which already holds this fragment's view by
		// onActivityCreated.
		WebView webTermsConditions = (WebView) getActivity().findViewById(R.id.webTermsConditions);
		webTermsConditions.getSettings().setJavaScriptEnabled(true);
		webTermsConditions.setHorizontalScrollBarEnabled(false);
		
		// With no stored terms nothing is loaded, and the WebView keeps its default background.
		if(userSettings.getSettingsTerms() != null){
			
			// Logs only when the server debug flag is on.
			if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "terms data: " + userSettings.getSettingsTerms());
			
	    	//style the terms text with the bundled font
	    	String head = "<head>" +
			"<style type=\"text/css\"> @font-face {" +
			"font-family: 'verdana';" +
			"src: url('file:///android_asset/MuseoSans_300.otf');" +
			"}" +
			"body {" +
			"font-family: 'verdana' !important; " +
			"color:#4F4F4F !important; " +
			"}" +
			"p{" +
			"font-family: 'verdana' !important; " +
			"color:#4F4F4F !important; " +
			"}" +
			"h{" +
			"font-family: 'verdana' !important; " +
			"color:#4F4F4F !important; " +
			"} </style>" +
			"</head>";
	    	
			// The stored terms are inserted as raw HTML into the body, and the @font-face rule
			// loads the font from the app's assets.
			webTermsConditions.loadDataWithBaseURL(null, "<html>" + head + "<body text-align:center>" + userSettings.getSettingsTerms() + "</body> </html>", "text/html", "utf-8", null);
			// Fully transparent, so the root background, including the tablet color, shows behind
			// the text.
			webTermsConditions.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
