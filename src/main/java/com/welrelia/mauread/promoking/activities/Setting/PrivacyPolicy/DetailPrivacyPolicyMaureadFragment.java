/*
 * Shows the privacy policy text held in the stored UserSettings row inside a WebView. Once the
 * activity exists, it reads the single settings row through the OrmLite helper into static fields.
 * It then wraps the policy HTML in a page with a bundled font and loads it. On tablets it also
 * tints the root layout and sets the settings title bar.
 */
package com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy;

import android.app.Activity;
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

public class DetailPrivacyPolicyMaureadFragment extends OrmLiteFragment {

	public static UserSettings userSettings;
	public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;

	private FrameLayout frameFeedbackAndSupport;
	private FrameLayout frameReview;
	private View layout, btnOpenMagazines;

	static Activity activity;

	public DetailPrivacyPolicyMaureadFragment() {
		// Empty constructor required for Fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_detail_privacy_policy_mauread,
				container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// is_tablet is a resource flag, so the layout chooses which branch runs without any size
		// checks here.
		Boolean multiPane = getResources().getBoolean(R.bool.is_tablet);
		if (multiPane)
		{
			layout.findViewById(R.id.layoutRoot).setBackgroundColor(
					Color.parseColor("#F5F4E6"));
			SettingsMainActivity.setTitleBar("Privacy Policy",
					SettingsMainActivity.class);
		} 

		userSettingsDao = this.getHelper().getUserSettingsRuntimeDao();
		// Expects a settings row with SETTINGS_ID to exist; with no match, get(0) on the empty
		// list throws and the screen fails to open.
		userSettings = userSettingsDao
				.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);

		// activateText reads userSettings, so the query above must run first.
		activateText();
		activateButtons();
	}

	private void activateButtons() {

	}

	@SuppressWarnings("deprecation")
	private void activateText() {
		// Looked up through the activity rather than layout; this works because the fragment's
		// view is attached by the time onActivityCreated runs.
		WebView webPrivacyPolicy = (WebView) getActivity().findViewById(R.id.webPrivacyPolicy);

		webPrivacyPolicy.setHorizontalScrollBarEnabled(false);

		// With no stored policy the WebView is left empty rather than showing an error.
		if(userSettings.getSettingsPrivacy()!=null) {
			if(BaseServerManager.isDebug)Log.i(BaseUtils.TAG, "privacy data: "+userSettings.getSettingsPrivacy());
			// The @font-face rule maps the name 'verdana' to the bundled MuseoSans asset, and
			// !important makes body, p and h use that font and grey even when the stored HTML sets
			// its own styles.
			String head = "<head><style type=\"text/css\"> @font-face {font-family: 'verdana';"+
					"src: url('file:///android_asset/MuseoSans_300.otf');}"+
					"body {font-family: 'verdana' !important; color:#4F4F4F !important; }"+
					"p{font-family: 'verdana' !important; color:#4F4F4F !important; }"+
					"h{font-family: 'verdana' !important; color:#4F4F4F !important; } </style></head>";

			// With a null base URL, the policy fragment is placed inside the body of the page
			// built here.
			webPrivacyPolicy.loadDataWithBaseURL(null, "<html>"+head+"<body text-align:center>"+userSettings.getSettingsPrivacy()+
					"</body> </html>", "text/html", "utf-8", null);
			// Transparent so the layout background, including the tablet tint, shows through the
			// page.
			webPrivacyPolicy.setBackgroundColor(Color.TRANSPARENT); //0 for trasparent
		}
	}
}
