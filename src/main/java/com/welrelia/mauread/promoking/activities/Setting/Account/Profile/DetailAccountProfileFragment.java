/*
 * Shows the signed-in user's profile, read from the "user_login" shared preferences, and lets the
 * user unlock address and mobile fields for editing, send the edited details to the server, or
 * sign out. onCreateView inflates the layout. onActivityCreated wires the buttons, fills the
 * fields, picks the loading overlay and loads the single UserSettings row that each server call
 * receives. Before each call, the click handlers show the overlay and set the static
 * DetailAccountProfileActivity.lockUI flag. Each call is given two Runnable-wrapped Thread
 * callbacks, and every one of them clears that flag again.
 */
package com.welrelia.mauread.promoking.activities.Setting.Account.Profile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.OrmLiteFragment;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.useraccount.AccountServerManager;
import com.welrelia.mauread.promoking.server.useraccount.UserRegistrationRequest;
import com.welrelia.mauread.promoking.views.Typography;

import java.util.List;

public class DetailAccountProfileFragment extends OrmLiteFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener{
	private View layout;
	/**
	 * Taken from the is_tablet boolean resource. It chooses the loading overlay, the styling, and
	 * whether a successful sign-out swaps a fragment in place or opens the login activity.
	 */
	private boolean multiPane;
	private TextView lblEmail;
	private Activity activity;
	private TextView txtEmail;
	private TextView txtName;
	private EditText txtStreetNumber;
	private EditText txtStreetName;
	private EditText txtTown;
	private EditText txtCountry;
	private EditText txtMobile;
	/**
	 * This overlay belongs to the host activity, not to this fragment's layout. Its view id
	 * differs between tablet and phone.
	 */
	private RelativeLayout layoutLoadingProgress;
	private EditText txtSelectedDate;
	private UserSettings userSettings;
	private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
	/**
	 * Set from the presence of the launching intent's extra. While true, only the in-app frame is
	 * shown for submitting.
	 */
	boolean isInAppPurchaseLogin;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_detail_account_profile, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be assigned before activateButtons and activateEditTexts, because both look up
		// views through this field. By this point the fragment's view is attached, so the
		// activity's findViewById can reach it.
		activity = getActivity();
		activateButtons();
		activateEditTexts();
		multiPane = getResources().getBoolean(R.bool.is_tablet);
		if (multiPane) {
			layoutLoadingProgress = (RelativeLayout) getActivity().findViewById(R.id.layoutLoadingView);
			// On tablets the profile sits inside a panel, so it gets a white background and its
			// own visible title.
			layout.findViewById(R.id.layoutRoot).setBackgroundColor(Color.parseColor("#ffffff"));
			layout.findViewById(R.id.txtProfileTitle).setVisibility(View.VISIBLE);
		} else {
			layoutLoadingProgress = (RelativeLayout) getActivity().findViewById(R.id.layoutLoadingProgressPhoneOverlay);
		}

		userSettingsDao = getHelper().getUserSettingsRuntimeDao();
		List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
		// The query is expected to return at least one row. An empty result makes get(0) throw
		// IndexOutOfBoundsException.
		userSettings = listUserSettings.get(0);

		SharedPreferences prefs = getActivity().getSharedPreferences("user_login", Context.MODE_PRIVATE);

	}

	private void activateButtons() {
		// hasExtra tests only that the key exists, so the extra's value does not matter.
		isInAppPurchaseLogin = getActivity().getIntent().hasExtra("isInAppPurchaseLogin");
		activity.findViewById(R.id.btnEditStreetNumber).setOnClickListener(this);
		activity.findViewById(R.id.btnEditStreetName).setOnClickListener(this);
		activity.findViewById(R.id.btnEditTown).setOnClickListener(this);
		activity.findViewById(R.id.btnEditCountry).setOnClickListener(this);
		activity.findViewById(R.id.btnEditMobile).setOnClickListener(this);
		activity.findViewById(R.id.frameSignOut).setOnClickListener(this);
		activity.findViewById(R.id.frameUpdateAccount).setOnClickListener(this);
		activity.findViewById(R.id.frameInApp).setOnClickListener(this);

		// In in-app mode, sign-out and the normal update are hidden and replaced by the in-app
		// frame. Its handler closes the activity once the server answers.
		if (isInAppPurchaseLogin) {
			activity.findViewById(R.id.frameSignOut).setVisibility(View.GONE);
			activity.findViewById(R.id.frameInApp).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.frameUpdateAccount).setVisibility(View.GONE);
		}
	}

	private void activateEditTexts() {
		// Every value defaults to null when its key is missing. TextView.setText(null) shows an
		// empty field.
		SharedPreferences prefs = getActivity().getSharedPreferences("user_login", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("facebookAccessToken", null);
		String email = prefs.getString("email", null);
		String firstName = prefs.getString("firstName", null);
		String lastName = prefs.getString("lastName", null);
		String address1 = prefs.getString("address1", null);
		String address2 = prefs.getString("address2", null);
		String dob = prefs.getString("dateOfBirth", null);
		String country = prefs.getString("country", null);
		String town = prefs.getString("town", null);
		String mobile = prefs.getString("mobile", null);

		txtEmail = (TextView)activity.findViewById(R.id.txtEmailField);
		txtEmail.setTypeface(Typography.getTypefaceMuseo(activity, 300), Typeface.ITALIC);
		txtEmail.setText(email);

		txtName = (TextView)activity.findViewById(R.id.txtName);
		txtName.setTypeface(Typography.getTypefaceMuseo(activity, 300), Typeface.ITALIC);
		// Plain string concatenation turns a missing part into the word "null". For example,
		// firstName "Ann" with no lastName displays "Ann null".
		txtName.setText(firstName+" "+lastName);

		txtMobile = (EditText)activity.findViewById(R.id.txtMobile);
		txtMobile.setTypeface(Typography.getTypefaceMuseo(activity, 300));
		txtMobile.setText(mobile);

		txtStreetNumber = (EditText)activity.findViewById(R.id.txtStreetNumber);
		txtStreetNumber.setTypeface(Typography.getTypefaceMuseo(activity, 300));
		txtStreetNumber.setText(address1);

		txtStreetName = (EditText)activity.findViewById(R.id.txtStreetName);
		txtStreetName.setTypeface(Typography.getTypefaceMuseo(activity, 300));
		txtStreetName.setText(address2);

		txtTown = (EditText)activity.findViewById(R.id.txtTown);
		txtTown.setTypeface(Typography.getTypefaceMuseo(activity, 300));
		txtTown.setText(town);

		txtCountry = (EditText)activity.findViewById(R.id.txtCountry);
		txtCountry.setTypeface(Typography.getTypefaceMuseo(activity, 300));
		txtCountry.setText(country);
	}

	@Override
	public void onClick(View v) {
		// The five edit buttons each flip the enabled state of one field, so a first press unlocks
		// it and a second locks it again.
		switch (v.getId()){
			case R.id.btnEditStreetNumber:
				if (!txtStreetNumber.isEnabled())
					txtStreetNumber.setEnabled(true);
				else
					txtStreetNumber.setEnabled(false);
				break;
			case R.id.btnEditStreetName:
				if (!txtStreetName.isEnabled())
					txtStreetName.setEnabled(true);
				else
					txtStreetName.setEnabled(false);
				break;
			case R.id.btnEditTown:
				if (!txtTown.isEnabled())
					txtTown.setEnabled(true);
				else
					txtTown.setEnabled(false);
				break;
			case R.id.btnEditCountry:
				if (!txtCountry.isEnabled())
					txtCountry.setEnabled(true);
				else
					txtCountry.setEnabled(false);
				break;
			case R.id.btnEditMobile:
				if (!txtMobile.isEnabled())
					txtMobile.setEnabled(true);
				else
					txtMobile.setEnabled(false);
				break;

			case R.id.frameUpdateAccount:
				// The overlay and lock are set before the request starts. Both callbacks undo
				// them, whichever way the request ends.
				layoutLoadingProgress.setVisibility(View.VISIBLE);
				DetailAccountProfileActivity.lockUI = true;

				// Text is read from every field at click time, including fields that are still
				// locked. The sixth argument is passed as null.
				UserRegistrationRequest userAccountDetails = new UserRegistrationRequest(
										txtStreetNumber.getText().toString(),
										txtStreetName.getText().toString(),
										txtTown.getText().toString(),
										txtCountry.getText().toString(),
										txtMobile.getText().toString(),
										null);

				AccountServerManager accountServerManager = new AccountServerManager(getActivity().getApplicationContext());
				accountServerManager.userRegisterSession(getActivity(), userAccountDetails, userSettingsDao, userSettings, new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Together with the Toast, this is the success path; the second thread
							// below is the failure path.
							layoutLoadingProgress.setVisibility(View.GONE);
							DetailAccountProfileActivity.lockUI =false;
							Toast.makeText(getActivity(), "Update successful", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}),

				//IF UPDATE fails
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							layoutLoadingProgress.setVisibility(View.GONE);
							DetailAccountProfileActivity.lockUI =false;
							Toast.makeText(getActivity(), "Update failed", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));

				break;
			case R.id.frameSignOut:
				// Failure to refresh the store's login is only logged, so sign-out continues
				// regardless.
				try {
					StoreFragmentActivity.refreshLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}

				layoutLoadingProgress.setVisibility(View.VISIBLE);
				DetailAccountProfileActivity.lockUI = true;
				// Local login data and the Facebook session are cleared before the server logout
				// is sent. If the server call then fails, the device is already signed out
				// locally.
				clearUserLogin();
				facebookLogoutClearSession();
				AccountServerManager accountServerManagerLogOut = new AccountServerManager(activity.getApplicationContext());


				accountServerManagerLogOut.userLogOutSession(activity, userSettingsDao, userSettings,

						//IF LOGOUT SUCCESS
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DetailAccountProfileActivity.lockUI = false;
									layoutLoadingProgress.setVisibility(View.GONE);
									// Tablets replace main_panel with the login fragment inside
									// this activity. Phones hand over to
									// BaseUtils.goToActivityAndFinish with the login activity
									// instead.
									if (multiPane) {
										Fragment fragmentDetailAccountLogin = new DetailAccountLoginFragment();
										((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
												.replace(R.id.main_panel, fragmentDetailAccountLogin)
												.commit();
									} else {
										BaseUtils.goToActivityAndFinish(activity, DetailAccountLoginActivity.class);
									}
								} catch (Exception e) {
								}
							}
						}),

						//IF LOGOUT FAILED
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DetailAccountProfileActivity.lockUI = false;
									layoutLoadingProgress.setVisibility(View.GONE);
									Toast.makeText(activity, "Sign Out failed", Toast.LENGTH_SHORT).show();
									layoutLoadingProgress.setVisibility(View.GONE);
								} catch (Exception e) {
								}
							}
						})
				);
				break;

			// Mirrors the update request but targets the in-app purchase flow.
			case R.id.frameInApp:
				layoutLoadingProgress.setVisibility(View.VISIBLE);
				DetailAccountProfileActivity.lockUI = true;

				UserRegistrationRequest userAccountDetailsInApp = new UserRegistrationRequest(
						txtStreetNumber.getText().toString(),
						txtStreetName.getText().toString(),
						txtTown.getText().toString(),
						txtCountry.getText().toString(),
						txtMobile.getText().toString(),
						null);

				AccountServerManager accountServerManagerInApp = new AccountServerManager(getActivity().getApplicationContext());
				accountServerManagerInApp.userRegisterSession(getActivity(), userAccountDetailsInApp, userSettingsDao, userSettings,

						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Both callbacks finish the activity, so the screen closes
									// whether the update succeeded or failed. The overlay is not
									// hidden because the activity goes away.
									DetailAccountProfileActivity.lockUI =false;
									getActivity().finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}),new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DetailAccountProfileActivity.lockUI =false;
									getActivity().finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				);
		}
	}

	/**
	 * Clear current facebook session if open
	 */
	private void facebookLogoutClearSession() {
		// If a session exists and is still open, its token information is closed and cleared; an
		// already closed session is left alone.
		Session session = Session.getActiveSession();

		if(session!=null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} else {
			// With no active session, a new one is bound to the activity, made active and
			// immediately closed. This clears any token information cached for it.
			session = new Session(getActivity());
			Session.setActiveSession(session);
			session.closeAndClearTokenInformation();
		}
	}

	private void clearUserLogin() {
		SharedPreferences prefs = getActivity().getSharedPreferences("user_login",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in "user_login", profile fields included, not just the
		// credentials. commit writes the change synchronously before the method returns.
		editor.clear();
		editor.commit();
	}

	@Override
	public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
		// DatePickerDialog reports the month zero-based, hence the +1. No zero padding is added,
		// so month index 2 and day 5 produce "-3-5" after the year.
		txtSelectedDate.setText(year + "-" + (month+1) + "-" + day);
	}

}
