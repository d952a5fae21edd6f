package com.welrelia.mauread.promoking.server.session;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import eu.inloop.easygcm.GcmHelper;

import org.json.JSONException;

/**
 * Class that manages all session server communication.
 * 
 */
public class SessionServerManager {

	/**
	 * Used for resources, the package manager, the window service and Ion requests, so it must
	 * stay valid while requests are pending.
	 */
	private Context context;

	public SessionServerManager(Context context) {
		this.context = context;
	}

	/**
	 * Get init session url.
	 * 
	 * @return string containing the url of init session
	 */
	public String getUrlInit() {
		// Server URL, module and base name are joined with no separator.
		return BaseServerManager.getServerURL()
				+ context.getResources().getString(R.string.server_module_session_init)
				+ context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * Get validate session url.
	 * 
	 * @return string containing the url of validate session
	 */
	public String getUrlValidate() {
		return BaseServerManager.getServerURL()
				+ context.getResources().getString(R.string.server_module_session_validate)
				+ context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * Assembles the json request for the init session request method
	 * 
	 * @return init session request with the app and device information
	 * @throws NameNotFoundException
	 * @throws JSONException
	 */
	public JsonObject getInitSessionRequest() throws
			PackageManager.NameNotFoundException, JSONException {
		// A NameNotFoundException from getPackageInfo propagates to updateSession, which reports
		// it as error -1.
		JsonObject jsonObj = new JsonObject();

		// add app version
		String appVersion = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
		jsonObj.addProperty("appVersion", appVersion);

		// The device token is optional. If fetching it throws, the key is simply left out and the
		// request is still sent.
		try {
			// add device token
			String deviceToken = GcmHelper.getRegistrationId(context);
			jsonObj.addProperty("deviceToken", deviceToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// add device name
		String deviceName = BaseUtils.getDeviceName();
		jsonObj.addProperty("deviceName", deviceName);

		// add OS name
		String osName = "Android";
		jsonObj.addProperty("osName", osName);

		// add OS version
		String osVersion = Build.VERSION.RELEASE;
		jsonObj.addProperty("osVersion", osVersion);

		// add screen size
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Width and height are the default display's size in pixels at the time of the call.
		jsonObj.addProperty("width", display.getWidth());
		jsonObj.addProperty("height", display.getHeight());

		return jsonObj;
	}

	/**
	 * Assembles the json request for the validate session request method
	 * 
	 * @param userSettings current user settings
	 * @return validate session request with the user token, app and device information
	 * @throws NameNotFoundException
	 * @throws JSONException
	 */
	public JsonObject getValidateSessionRequest(UserSettings userSettings) throws
			PackageManager.NameNotFoundException, JSONException {
		// Same fields as the init request plus the stored token. Keep both builders in step when
		// adding device fields.
		JsonObject jsonObj = new JsonObject();

		// add user token
		jsonObj.addProperty("token", userSettings.getSettingsToken());

		// add app version
		String appVersion = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
		jsonObj.addProperty("appVersion", appVersion);

		try {
			// add device token
			String deviceToken = GcmHelper.getRegistrationId(context);
			jsonObj.addProperty("deviceToken", deviceToken);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// add device name
		String deviceName = BaseUtils.getDeviceName();
		jsonObj.addProperty("deviceName", deviceName);

		// add OS name
		String osName = "Android";
		jsonObj.addProperty("osName", osName);

		// add OS version
		String osVersion = Build.VERSION.RELEASE;
		jsonObj.addProperty("osVersion", osVersion);

		// add screen size
		Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		jsonObj.addProperty("width", display.getWidth());
		jsonObj.addProperty("height", display.getHeight());

		return jsonObj;
	}

	/**
	 * Updates the user session: if there is no previous session (token), performs an init session
	 * in which the application sends device information to the server in order to obtain a token,
	 * otherwise validates the existing token.
	 * 
	 * @param usersDao dao for persisting updated users, cannot be null
	 * @param userSettings user settings to be updated, cannot be null
	 * @param listener listener to return connection result outcome(success or error)
	 */
	public void updateSession(
			final RuntimeExceptionDao<UserSettings, Integer> usersDao,
			final UserSettings userSettings, final SessionListener listener) {
		// Any exception while building or sending the request ends in onError(-1). Failures after
		// the response arrives are handled in the callback.
		try {
			String url;
			JsonObject jsonObj;
			// perform init session
			if (userSettings.getSettingsToken() == null
					|| userSettings.getSettingsToken().equalsIgnoreCase("")) {
				if (BaseServerManager.isDebug)
					Log.i(BaseUtils.TAG, "performing init session");
				url = getUrlInit();
				jsonObj = getInitSessionRequest();
			}
			// perform validate session
			else {
				if (BaseServerManager.isDebug)
					Log.i(BaseUtils.TAG, "performing validate session");
				url = getUrlValidate();
				jsonObj = getValidateSessionRequest(userSettings);
			}

			if (BaseServerManager.isDebug)
				Log.i(BaseUtils.TAG, "url session: " + url);
			if (BaseServerManager.isDebug)
				Log.i(BaseUtils.TAG, "json request session: " + jsonObj.toString());

			Ion.with(context).load(url).setJsonObjectBody(jsonObj).asJsonObject()
					.withResponse()
					.setCallback(new FutureCallback<Response<JsonObject>>() {

						@Override
						public void onCompleted(Exception e,
								Response<JsonObject> result) {
							// Unlike the purchase call, a null body also counts as failure here.
							if (e == null && result != null && result.getResult() != null
									&& result.getHeaders().code() == 200) {
								// parse response json to Gson SessionReceipt object.
								SessionReceipt sessionReceipt = new Gson().fromJson(
										result.getResult(), SessionReceipt.class);
								JsonObject json = result.getResult();
								if (BaseServerManager.isDebug)
									Log.i(BaseUtils.TAG, json.toString());

								// A non-200 meta code is forwarded as the error. The listener can
								// then receive a service code even though the HTTP status was 200.
								if (sessionReceipt.meta.code.intValue() == 200) {
									// request was processed successfully
									// token was created
									SessionReceipt.Data data = sessionReceipt.data;
									if (BaseServerManager.isDebug)
										Log.i(BaseUtils.TAG, "data.token received");
									userSettings.setSettingsToken(data.token);
									userSettings.setForceUpdate(data.application.hasUpdate);
									userSettings.setMessage(data.application.message);
									userSettings.setShareURL(data.application.shareURL);
									// Every successful init or validation sets this flag, not only
									// the first session.
									userSettings.setIsFirstTime(true);

									// set session started to true
									userSettings.setSettingsSessionStarted(true);

									// store user settings updates
									usersDao.update(userSettings);

									// call listener
									listener.onSuccess();
								} else
									// replicate response meta code
									listener.onError(sessionReceipt.meta.code);
							} else {
								// -1 when there is no response code
								int errorCode = -1;
								// With an exception the code stays -1. Otherwise it is the HTTP
								// status, for example onError(200) when the status is 200 but the
								// body is null. If result itself is null, the exception is caught
								// and -1 is kept.
								if (e == null) {
									try {
										errorCode = result.getHeaders().code();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
								listener.onError(errorCode);
							}
						}
					});
		} catch (Exception e) {
			// Request building or sending failed before any response, so no HTTP code is
			// available.
			e.printStackTrace();
			// call listener
			listener.onError(-1);
		}
	}

	/**
	 * Listener that returns web service call success or error.
	 */
	public static interface SessionListener {

		/**
		 * Called when session start is successful
		 */
		public void onSuccess();

		/**
		 * Called when session start is not successful
		 * 
		 * @param error error code
		 */
		public void onError(int error);
	}

	/**
	 * Get about text url.
	 * 
	 * @return string containing the url of get about text
	 */
	public String getUrlAbout() {
		return BaseServerManager.getServerURL()
				+ context.getResources().getString(R.string.server_module_text_about)
				+ context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * Asks for about text
	 * 
	 * @param usersDao dao for persisting updated users, cannot be null
	 * @param userSettings connected user, cannot be null
	 */
	public void requestGetAbout(
			final RuntimeExceptionDao<UserSettings, Integer> usersDao,
			final UserSettings userSettings) {
		String url = getUrlAbout();
		// A GET with no body or token. The result is only persisted; there is no listener, and
		// failures leave the stored about text unchanged.
		Ion.with(context).load(url).asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {

					@Override
					public void onCompleted(Exception e,
							Response<JsonObject> result) {
						if (e == null && result != null && result.getHeaders().code() == 200) {
							JsonObject json = result.getResult();
							if (json != null) {
								JsonObject meta = json.get("meta").getAsJsonObject();
								int metaCode = meta.get("code").getAsInt();
								// Only meta.code 200 stores the text. A missing data.value is
								// swallowed and the previous text is kept.
								if (metaCode == 200) {
									try {
										String data = json.get("data").getAsJsonObject()
												.get("value").getAsString();
										userSettings.setSettingsAbout(data);
										usersDao.update(userSettings);
									} catch (Exception e1) {
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Get terms of use url.
	 * 
	 * @return string containing the url of get terms of use
	 */
	public String getUrlTerms() {
		return BaseServerManager.getServerURL()
				+ context.getResources().getString(R.string.server_module_text_terms_conditions)
				+ context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * Asks for terms text
	 * 
	 * @param usersDao dao for persisting updated users, cannot be null
	 * @param userSettings connected user, cannot be null
	 */
	public void requestGetTerms(
			final RuntimeExceptionDao<UserSettings, Integer> usersDao,
			final UserSettings userSettings) {
		String url = getUrlTerms();
		Ion.with(context).load(url).asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {

					@Override
					public void onCompleted(Exception e,
							Response<JsonObject> result) {
						// Same pattern as the about text: GET with no token, persisted only when
						// meta.code is 200.
						if (e == null && result != null && result.getHeaders().code() == 200) {
							if (BaseServerManager.isDebug)
								Log.i(BaseUtils.TAG, "terms retrieved ");
							JsonObject json = result.getResult();
							if (json != null) {
								JsonObject meta = json.get("meta").getAsJsonObject();
								int metaCode = meta.get("code").getAsInt();
								if (metaCode == 200) {
									try {
										String data = json.get("data").getAsJsonObject()
												.get("value").getAsString();
										userSettings.setSettingsTerms(data);
										usersDao.update(userSettings);
									} catch (Exception e1) {
									}
								}
							}

						} else {
							// ERROR
							try {
								// result may be null when the request failed, so logging its code
								// is wrapped in the try.
								if (BaseServerManager.isDebug)
									Log.i(BaseUtils.TAG,
											"terms unsuccessful code: "
													+ result.getHeaders().code());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Get privacy text url.
	 * 
	 * @return string containing the url of get privacy text
	 */
	public String getUrlPrivacy() {
		return BaseServerManager.getServerURL()
				+ context.getResources().getString(R.string.server_module_text_privacy)
				+ context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * Asks for privacy text
	 * 
	 * @param usersDao dao for persisting updated users, cannot be null
	 * @param userSettings connected user, cannot be null
	 */
	public void requestGetPrivacy(
			final RuntimeExceptionDao<UserSettings, Integer> usersDao,
			final UserSettings userSettings) {
		String url = getUrlPrivacy();
		Ion.with(context).load(url).asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {

																	@Override
																	public void onCompleted(
																			Exception e,
																			Response<JsonObject> result) {
																		// Same pattern as the terms text, storing the
																		// privacy text instead.
																		if (e == null
																				&& result != null
																				&& result
																						.getHeaders()
																						.code() == 200) {
																			JsonObject json = result
																					.getResult();
																			if (json != null) {
																				JsonObject meta = json
																						.get("meta")
																						.getAsJsonObject();
																				int metaCode = meta
																						.get("code")
																						.getAsInt();
																				if (metaCode == 200) {
																					try {
																						String data = json
																								.get("data")
																								.getAsJsonObject()
																								.get("value")
																								.getAsString();
																						userSettings
																								.setSettingsPrivacy(data);
																						usersDao.update(userSettings);
																					} catch (Exception e1) {
																					}
																				}
																			}
																		} else {
																			// ERROR
																			try {
																				// result may be null when the request failed, so
																				// logging its code is wrapped in the try.
																				if (BaseServerManager.isDebug)
																					Log.i(BaseUtils.TAG,
																							"privacy unsuccessful code: "
																									+ result.getHeaders()
																											.code());
																			} catch (Exception e1) {
																				e1.printStackTrace();
																			}
																		}
																	}
																});
	}
}
