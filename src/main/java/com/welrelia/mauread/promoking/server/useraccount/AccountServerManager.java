/*
 * Sends the account requests to the server with Ion: Facebook and email login, logout, email
 * sign-up, profile update, forgotten password and password change. Each endpoint URL is
 * BaseServerManager.getServerURL() followed by a module string resource and a base-name string
 * resource. Each request body carries the current session token from UserSettings. Successful
 * login, logout, sign-up and profile responses replace that token and save it through the DAO the
 * caller passes in. Login and profile responses also copy user fields into the "user_login" shared
 * preferences, which the Facebook and register body builders read back. Failures go to the
 * caller's Runnables or LoginListener, often after BaseUtils or ErrorHandling has handled the
 * status code; when ErrorHandling validates, the method calls itself again to resend.
 */
package com.welrelia.mauread.promoking.server.useraccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PurchasedProduct;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.session.SessionServerManager;

import org.json.JSONException;

/**
 * class for all communications with the server for the user account
 * 
 */

public class AccountServerManager {

	/**
	 * Used to resolve the URL string resources and as the Ion context for most requests; methods
	 * that take an Activity use it for preferences, dialogs and UI-thread work.
	 */
	private Context context;
	
	/**
	 * Keeps the context for resource lookups and builds a SessionServerManager from the same
	 * context.
	 */
	public AccountServerManager(Context context){
		this.context=context;
		sessionServerManager=new SessionServerManager(context);
	}
	
	SessionServerManager sessionServerManager;
	
	/**
	 * Log tag for request and response logging; it is also passed to Ion's setLogging on some
	 * requests.
	 */
	static final String REQ_TAG = "prK_tag";
		
	/**
	 * Both userLoginSession (Facebook) and userLoginEmailSession post to this URL; only the body
	 * differs.
	 */
	public String getURLLoginFacebook() {
		return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_user_login) + context.getResources().getString(R.string.server_base_name);
	}
	
	public String getForgetPasswordUrl() {
		return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_forget_password) + context.getResources().getString(R.string.server_base_name);
	}
	
	public String getChangePasswordURL() {
		return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_change_password) + context.getResources().getString(R.string.server_base_name);
	}
	
	/**
	 * get the json object for the facebook login request
	 * 
	 * @param activity
	 * @param userSettings
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 * @throws JSONException
	 */
	private JsonObject getUserLoginJsonRequest(Activity activity,UserSettings userSettings) throws PackageManager.NameNotFoundException, JSONException {
		// Reads the Facebook identity that other code stores under "user_login". A missing id
		// falls back to the literal text "null". A missing access token falls back to Java null,
		// which Gson's addProperty writes as JSON null.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
		String facebookUserName = sharedPreferences.getString("facebookUserName","null");
		String facebookUserId = sharedPreferences.getString("facebookId","null");
		String facebookAccessToken = sharedPreferences.getString("facebookAccessToken",null);
		JsonObject object = new JsonObject();
		// If reading the token throws, the body goes out without a "token" property instead of
		// aborting the login.
		try {
			object.addProperty("token", userSettings.getSettingsToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		

		// Resulting body shape: {"token":..., "userFacebook":{"facebookId":...,
		// "facebookToken":...}}.
		JsonObject userFacebook = new JsonObject();
		userFacebook.addProperty("facebookId", facebookUserId);
		userFacebook.addProperty("facebookToken", facebookAccessToken);
		
		
		object.add("userFacebook", userFacebook);
		
		// The logged body includes the Facebook access token, so it is written only when
		// BaseServerManager.isDebug is set.
		if(BaseServerManager.isDebug){
			Log.i(BaseUtils.TAG, " login request: "+object);
		}

		return object;
	}
	
	
	
	
	/**
	 * Callback pair whose onError receives the HTTP response code.
	 */
	public interface ServerRequestListener
	{
		public void onSuccess(JsonObject resultElement);
		public void onError(int responseHeaderCode);
	}
	
	/**
	 * Listener used by email login, sign-up and the password requests. onError carries no code, so
	 * callers cannot tell failures apart through it.
	 */
	public  interface LoginListener{
		public void onSuccess(JsonObject resultElement);
		public void onError();
	}
	
	/**
	 * send request to login 
	 * 
	 * @param activity
	 * @param userSettingsDao
	 * @param userSettings
	 * @param runAfterSuccessful
	 * @param runAfterError
	 */
	public void userLoginSession(final Activity activity, final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,
						  	final UserSettings userSettings,
						  	final Runnable runAfterSuccessful,final Runnable runAfterError
						  	) {

		// The body is built synchronously here, so the checked exceptions caught at the end come
		// only from building it; the callback runs later, when Ion completes the request.
		try {
			// Ion is given the constructor's context rather than the activity; the activity is
			// used only for preferences and the database helper inside the callback.
			Ion.with(context).load(getURLLoginFacebook())
			.setJsonObjectBody(getUserLoginJsonRequest(activity,userSettings))
			.asJsonObject().withResponse()
			.setCallback(new FutureCallback<Response<JsonObject>>() {
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					// A null exception means the HTTP exchange finished. Any exception thrown
					// while reading the body below, such as a missing "code" in meta or a null
					// data object, is caught at the end of the callback and runs runAfterError.
					if (e == null) {
					try{
					// Success requires both HTTP 200 and meta.code 200. An HTTP 200 body without
					// "meta" matches neither branch, so neither callback runs.
					if (result!=null&&result.getHeaders().code()==200) {
						if (BaseServerManager.isDebug)
							Log.i(REQ_TAG, "successful response login server response " + result.getResult());
						JsonObject resultResponse = result.getResult();
						if (resultResponse != null && resultResponse.has("meta")) {
							JsonObject meta = resultResponse.getAsJsonObject("meta");
							JsonObject data = resultResponse.getAsJsonObject("data");
							// If meta has no "code", get returns null and getAsInt throws; the
							// outer catch turns that into runAfterError.
							if (meta.get("code").getAsInt() == 200) {
								JsonElement tokenElement = data.get("token");
								// The new token is saved before any profile fields are read, so
								// later requests use it even if parsing the user object fails.
								userSettings.setSettingsToken(tokenElement.getAsString());
								userSettingsDao.update(userSettings);
								if (BaseServerManager.isDebug)
									Log.i(REQ_TAG, "successful response log in server new token:" + userSettings.getSettingsToken());
								
								// Each profile field sits in its own try. A missing field (get
								// returns null) or a JSON null (getAsString throws) skips only
								// that key, and the value stored earlier under that key is kept.
								JsonObject user = data.getAsJsonObject("user");
								SharedPreferences sharedPreferences = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);	
								SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();				
								
								try{ 					
									preferenceEditor.putString("dateOfBirth", user.get("dateOfBirth").getAsString());	
								}catch (Exception e1) {
								}
								try{ 					
									preferenceEditor.putString("email", user.get("email").getAsString());	
								}catch (Exception e1) {
									e1.printStackTrace();
								}
								
								try {
									
									JsonElement firstNameElement = user.get("firstName");
									
									if(BaseServerManager.isDebug){
										Log.i("login", "first name"+firstNameElement.getAsString());
									}
									
									preferenceEditor.putString("firstName", firstNameElement.getAsString());
								} catch (Exception e1) {
								}
								
								try {
									preferenceEditor.putString("lastName", user.get("lastName").getAsString());
								} catch (Exception e1) {
									}
								
								try {
									preferenceEditor.putString("address1", user.get("address1").getAsString());
								} catch (Exception e1) {
								}
								
								try {
									preferenceEditor.putString("address2", user.get("address2").getAsString());
								} catch (Exception e1) {
									
								}
								try {
									preferenceEditor.putString("town", user.get("town").getAsString());
								} catch (Exception e1) {
								}
								try {
									preferenceEditor.putString("country", user.get("country").getAsString());
								} catch (Exception e1) {
								}
								try {
									preferenceEditor.putString("mobile", user.get("mobile").getAsString());
								} catch (Exception e1) {
								}
								
								// Joins the requireDetails array into one comma-separated string.
								// For example, ["email","mobile"] builds ",email,mobile", which
								// becomes "email,mobile" once the leading comma is removed.
								try {
									JsonArray arrayStrings = user.getAsJsonArray("requireDetails");
									String requiredDetails = "";
									for (JsonElement jsonStrings : arrayStrings) {
										requiredDetails += ","+jsonStrings.getAsString();
									}	
									if (requiredDetails != "") {
										requiredDetails =requiredDetails.substring(1);
									}	
									// getUserRegisterJsonRequest reads this value back and splits
									// it on commas.
									preferenceEditor.putString("requiredDetails", requiredDetails);
								} catch (Exception e1) {
										e1.printStackTrace();
								}
								
							
								
								try {
									preferenceEditor.putString("gender", user.get("gender").getAsString());
								} catch (Exception e1) {
								}
								
							
								// commit writes synchronously, so the preferences are stored
								// before the worker thread below starts and before
								// runAfterSuccessful runs.
								preferenceEditor.commit();
								
								
								
								// Clears the cached purchased products and publications by
								// dropping and recreating their tables on a separate thread.
								// runAfterSuccessful runs on that thread, not the UI thread.
								new Thread(new Runnable() {
									public void run() {
										RuntimeExceptionDao<PurchasedProduct, Integer> purchaseDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
										if (BaseServerManager.isDebug) {
											Log.i(BaseUtils.TAG, "Refresh list of purchase products");
										}
										
										RuntimeExceptionDao<Publication, Integer> publicationDao = BaseServerManager.getHelper(activity).getNewspaperRuntimeDao();
										if (BaseServerManager.isDebug) {
											Log.i(BaseUtils.TAG, "Refresh list of purchase products");
										}
										try {
											
											// With ignoreErrors false, a drop that fails throws.
											// The exception skips the remaining table steps but is
											// only printed, so runAfterSuccessful still runs.
											TableUtils.dropTable(purchaseDao.getConnectionSource(), PurchasedProduct.class, false);
											TableUtils.createTable(purchaseDao.getConnectionSource(), PurchasedProduct.class);
											
											TableUtils.dropTable(publicationDao.getConnectionSource(), Publication.class, false);
											TableUtils.createTable(publicationDao.getConnectionSource(), Publication.class);
											
										} catch (Exception e) {
											e.printStackTrace();
										}
										runAfterSuccessful.run();
										
									};
								}).start();
								
							
							} else {
								// In this branch HTTP was 200 but meta.code was not. runAfterError
								// is passed to handleErrorResponse both directly and wrapped as
								// runOnTokenRestored, and it is also run immediately on the next
								// lines.
								Runnable runOnTokenRestored = new Runnable() {

									@Override
									public void run() {
										 runAfterError.run();
									}
								};
								BaseUtils.handleErrorResponse(result.getHeaders(), userSettingsDao, userSettings, runAfterError, activity, runOnTokenRestored);
								runAfterError.run();
								if (BaseServerManager.isDebug)
									Log.i(REQ_TAG, "unsuccessful response login server response: "+ result.getHeaders().code());
							}
						}
					}else if(result!=null){
						if (BaseServerManager.isDebug)
							Log.i(REQ_TAG, "unsuccessful response login server response result:" + result.getHeaders().code());
						Runnable runOnTokenRestored = new Runnable() {

							@Override
							public void run() {
								 runAfterError.run();
							}
						};
						BaseUtils.handleErrorResponse(result.getHeaders(), userSettingsDao, userSettings, runAfterError, activity, runOnTokenRestored);
					}else{
						// The result is null without an exception; neither callback is run on this
						// path.
						if (BaseServerManager.isDebug)
							Log.i(REQ_TAG, "unsuccessful response login server response result null");
					}
					}catch (Exception e1) {
						runAfterError.run();
						e1.printStackTrace();
					}
				} else
				{
					// Transport failure, such as no connection or unparseable JSON: the caller is
					// told immediately.
					runAfterError.run();
					e.printStackTrace();
				}


			}

		});


		} catch (PackageManager.NameNotFoundException e) {
			// Either failure while building the body means no request is sent; the caller gets
			// runAfterError at once.
			runAfterError.run();
			e.printStackTrace();
		} catch (JSONException e) {
			runAfterError.run();
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * send the request to login using the email address
	 * 
	 * @param activity
	 * @param userSettingDao
	 * @param userSettings
	 * @param user
	 * @param loginListener
	 */
	public void userLoginEmailSession(final Activity activity, final RuntimeExceptionDao<UserSettings, Integer> userSettingDao,
						  	final UserSettings userSettings,final UserRegistrationRequest user,
						  	final LoginListener loginListener
						  	) {
		// Logged at debug level regardless of BaseServerManager.isDebug. Ion also logs the request
		// under REQ_TAG below, including the body that contains the password.
		Log.d(REQ_TAG, "login url : " + getURLLoginFacebook());
		
		// Ion is bound to the activity here rather than the stored context.
		Ion.with(activity).load(getURLLoginFacebook())
		.setLogging(REQ_TAG, Log.DEBUG)
		.setJsonObjectBody(getUserLoginEmailJsonRequest(activity, userSettings, user))
		.asJsonObject()
		.withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					// Unlike the Facebook login, only HTTP 200 and a body with data.token are checked;
					// meta.code is not read. The token is persisted before onSuccess, so the
					// listener sees the new token.
					if (e == null && result != null && result.getResult()!=null && result.getHeaders().code() == 200
							&& result.getResult().get("data") instanceof JsonObject
							&& result.getResult().getAsJsonObject("data").get("token") != null){
						JsonElement tokenElement = result.getResult()
								.get("data").getAsJsonObject().get("token");
						userSettings.setSettingsToken(tokenElement.getAsString());
						userSettingDao.update(userSettings);
						loginListener.onSuccess(result.getResult());
						Log.i(REQ_TAG, "login response header code " + result.getResult().toString());
					}else {
						//check response error code
						int statusCode = -1;
						if (result != null && result.getHeaders() != null) {
							statusCode = result.getHeaders().code();
						}
						// A 400 carrying meta.errorMessage shows the server's message to the user.
						// The listener's onError is called only when the dialog is dismissed, not
						// when it is shown.
						if(statusCode==400
								&&result.getResult()!=null
								&&result.getResult().get("meta").getAsJsonObject()
								.get("errorMessage")!=null){
							// The Ion callback is not assumed to run on the UI thread, so the
							// dialog is created through runOnUiThread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Dialog dialog = BaseUtils.showDialogError(activity, "Error", 
												result.getResult().get("meta").getAsJsonObject()
												.get("errorMessage").getAsString(), "OK");
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface dialogInterface) {
												loginListener.onError();
											}
										});
										dialog.show();
										
									} catch (Exception e) {
										// If building or showing the dialog throws, the exception
										// is only printed and the listener is not notified.
										e.printStackTrace();
									}
								}
							});
							
						}else{
						// Every other status goes to ErrorHandling with mode 1. onValidated
						// resends by calling this method with the same arguments; the body is
						// rebuilt on each call, so it carries whatever token userSettings holds at
						// that time.
						ErrorHandling.handleErrorResponse(activity, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
							
							@Override
							public void onValidated() {
								//call the login service again
								userLoginEmailSession(activity, userSettingDao, userSettings, user, loginListener);
							}
							
							@Override
							public void onError() {
								loginListener.onError();
							}
						});
						}
					}
				}
			});
		
	}
	
	/**
	 * get json object for login using email and password
	 * 
	 * @param activity
	 * @param userSettings
	 * @param userAccountRequest
	 * @return
	 */
	private JsonObject getUserLoginEmailJsonRequest(Activity activity, UserSettings userSettings,UserRegistrationRequest userAccountRequest) {
		// Body shape: {"token":..., "osName":"Android", "user":{"email":..., "password":...}}.
		JsonObject mainObject = new JsonObject();
		JsonObject userObject = new JsonObject();
		mainObject.addProperty("token", userSettings.getSettingsToken());
		mainObject.addProperty("osName", "Android");
		userObject.addProperty("email", userAccountRequest.getEmail());
		userObject.addProperty("password", userAccountRequest.getPassword());
		mainObject.add("user", userObject);
		
		return mainObject;
	}
	
	/**
	 * get user register json object
	 * 
	 * @param activity
	 * @param userSettings
	 * @param userAccountRequest
	 * @return
	 */
	private JsonObject getUserRegisterJsonRequest(Activity activity,UserSettings userSettings,UserRegistrationRequest userAccountRequest) {
		// The default "null" makes a missing preference split into the single entry "null".
		SharedPreferences userLogin=activity.getSharedPreferences ("user_login", Context.MODE_PRIVATE);
		String[] arrayRequiredDetails=userLogin.getString("requiredDetails","null").split(",");
		JsonObject object = new JsonObject();
		// As in the Facebook body, a failing token read leaves "token" out instead of aborting.
		try {
			object.addProperty("token", userSettings.getSettingsToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Values are taken from userAccountRequest. Gson writes any null getter result as JSON
		// null rather than omitting the key.
		JsonObject userRegister = new JsonObject();
		for (String requiredDetails : arrayRequiredDetails) {		
			userRegister.addProperty("email", userAccountRequest.getEmail());
			userRegister.addProperty("mobile", userAccountRequest.getMobile());
			userRegister.addProperty("phone", userAccountRequest.getPhone());
			userRegister.addProperty("address1", userAccountRequest.getAddress1());
			userRegister.addProperty("address2", userAccountRequest.getAddress2());
			userRegister.addProperty("town", userAccountRequest.getTown());
			userRegister.addProperty("country", userAccountRequest.getCountry());
			userRegister.addProperty("firstName", userAccountRequest.getFirstname());
			userRegister.addProperty("password", userAccountRequest.getPassword());
		}	
		


		// Body shape: {"token":..., "user":{email, mobile, phone, address1, address2, town,
		// country, firstName, password}}.
		object.add("user", userRegister);
		return object;
	}
		

	/**
	 * Shared by userEmailSignup and userRegisterSession; the two differ only in body and in how
	 * they read the response.
	 */
	private String getURLRegister() {
		return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_user_register) + context.getResources().getString(R.string.server_base_name);
	}
	
	/**
	 * get logging out url
	 * 
	 * @return
	 */
	public String getURLLogoutFacebook() {
		return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_user_logout) + context.getResources().getString(R.string.server_base_name);
	}

	/**
	 * get json object for logging out
	 * 
	 * @param userSettings
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 * @throws JSONException
	 */
	private JsonObject getUserLogOutJsonRequest( UserSettings userSettings) throws PackageManager.NameNotFoundException, JSONException {
		// The logout body carries only the current session token.
		JsonObject object = new JsonObject();
		try {
			object.addProperty("token", userSettings.getSettingsToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	/**
	 * Send request to log out
	 * 
	 * @param activity
	 * @param userSettingsDao
	 * @param userSettings
	 * @param runAfterSuccessful
	 * @param runAfterError
	 */
	public void userLogOutSession(final Activity activity, final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,
						  final UserSettings userSettings,
						  final Runnable runAfterSuccessful,final Runnable runAfterError
						  ) {

		try {
			// The body is built once for this log line and again for the request; both read the
			// token at call time.
			Log.d("prK_tag", "logout request: "+getUserLogOutJsonRequest(userSettings).toString());
			Ion.with(context).load(getURLLogoutFacebook())
			.setJsonObjectBody(getUserLogOutJsonRequest(userSettings))
			.asJsonObject().withResponse()
			.setCallback(new FutureCallback<Response<JsonObject>>() {
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					try{
					// Success requires no exception, HTTP 200, a "meta" object and meta.code 200.
					// An HTTP 200 body without "meta" runs neither callback.
					if (e == null&&result!=null&&result.getHeaders().code()==200) {
						JsonObject resultResponse = result.getResult();
						if (resultResponse != null && resultResponse.has("meta")) {
							JsonObject meta = resultResponse.getAsJsonObject("meta");
							JsonObject data = resultResponse.getAsJsonObject("data");
							if (meta.get("code").getAsInt() == 200) {
								if (BaseServerManager.isDebug)
									Log.i("prK_tag", "successful response log out server response:" + result.getResult().toString());
								// The server returns a new token on logout; it replaces the
								// account token so the next requests run as a logged-out session.
								JsonElement tokenElement = data.get("token");
								userSettings.setSettingsToken(tokenElement.getAsString());
								userSettingsDao.update(userSettings);
								if (BaseServerManager.isDebug)
									Log.i("Mauread", "successful response log out server new token:" + userSettings.getSettingsToken());
								
								//clear purchased list
								RuntimeExceptionDao<PurchasedProduct, Integer> purchaseDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
								if (BaseServerManager.isDebug) {
									Log.i(BaseUtils.TAG, "Refresh list of purchase products");
								}
								
								RuntimeExceptionDao<Publication, Integer> publicationDao = BaseServerManager.getHelper(activity).getNewspaperRuntimeDao();
								if (BaseServerManager.isDebug) {
									Log.i(BaseUtils.TAG, "Refresh list of purchase products");
								}
								try {
									
									// A failing table step skips the remaining steps, but the
									// exception is only printed and success is still reported.
									TableUtils.dropTable(purchaseDao.getConnectionSource(), PurchasedProduct.class, false);
									TableUtils.createTable(purchaseDao.getConnectionSource(), PurchasedProduct.class);
									
									TableUtils.dropTable(publicationDao.getConnectionSource(), Publication.class, false);
									TableUtils.createTable(publicationDao.getConnectionSource(), Publication.class);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								
								
								runAfterSuccessful.run();
							}else{
								// Reached when HTTP is 200 but meta.code is not. The token handler
								// receives runAfterError twice over, and runAfterError is also run
								// directly afterwards.
								Runnable runOnTokenRestored = new Runnable() {

									@Override
									public void run() {
										 runAfterError.run();
									}
								};
								if(result!=null){
									if (BaseServerManager.isDebug){
										Log.i("Mauread", "unsuccessful response log out server response: " + result.getHeaders().code());
									
									}
									
									BaseUtils.handleErrorResponse(result.getHeaders(), userSettingsDao, userSettings, runAfterError, activity, runOnTokenRestored);
								}else{
									if (BaseServerManager.isDebug){
										Log.i("Mauread", "unsuccessful response log out server response no result ");
										
										
									}
								}
								runAfterError.run();
							}
						}
					} else
					{
						// Covers a transport exception, a null result or a non-200 status. The
						// error handler is consulted only when there is a result; runAfterError
						// runs in every case.
						Runnable runOnTokenRestored = new Runnable() {

							@Override
							public void run() {
								 runAfterError.run();
							}
						};
						if(result!=null){
							if (BaseServerManager.isDebug){
								Log.i("Mauread", "unsuccessful response log out server response: " + result.getHeaders().code());
							
							}
							
							BaseUtils.handleErrorResponse(result.getHeaders(), userSettingsDao, userSettings, runAfterError, activity, runOnTokenRestored);
						}else{
							if (BaseServerManager.isDebug){
								Log.i("Mauread", "unsuccessful response log out server response no result ");
								
								
							}
						}
						runAfterError.run();
					}
					}catch (Exception e2) {
					}


				}

			});


		} catch (Exception e) {
		} 

	}
	
	/**
	 * json object for email registration json request
	 * 
	 * @param userSettings
	 * @param userRegistrationRequest
	 * @return
	 */
	JsonObject getUserEmailRegistrationJsonObject(UserSettings userSettings,UserRegistrationRequest userRegistrationRequest){
		// Sign-up body: {"token":..., "user":{email, password, mobile, address1, town,
		// firstName}}. Unlike the register body, it has no phone, address2 or country.
		JsonObject mainObject = new JsonObject();
		JsonObject userObject = new JsonObject();
		try{
			mainObject.addProperty("token", userSettings.getSettingsToken());
			userObject.addProperty("email", userRegistrationRequest.getEmail());
			userObject.addProperty("password", userRegistrationRequest.getPassword());
			userObject.addProperty("mobile", userRegistrationRequest.getMobile());
			userObject.addProperty("address1", userRegistrationRequest.getAddress1());
			userObject.addProperty("town", userRegistrationRequest.getTown());
			userObject.addProperty("firstName", userRegistrationRequest.getFirstname());
			mainObject.add("user", userObject);
			
		}catch(Exception e){
			// On failure the partly built object is still returned. For example, if a getter
			// throws, "user" is never attached to mainObject.
			Log.e("prK_tag", "email login json error ",e);
		}
		return mainObject;
	}
	
	/**
	 * get json object for profile update
	 * 
	 * @param userSettings
	 * @param userRegistrationRequest
	 * @return
	 */
	JsonObject gettProfileUpdateJsonObject(UserSettings userSettings,UserRegistrationRequest userRegistrationRequest){
		// Same fields as the sign-up body except that the password is left out.
		JsonObject mainObject = new JsonObject();
		JsonObject userObject = new JsonObject();
		try{
			mainObject.addProperty("token", userSettings.getSettingsToken());
			userObject.addProperty("email", userRegistrationRequest.getEmail());
			userObject.addProperty("mobile", userRegistrationRequest.getMobile());
			userObject.addProperty("address1", userRegistrationRequest.getAddress1());
			userObject.addProperty("town", userRegistrationRequest.getTown());
			userObject.addProperty("firstName", userRegistrationRequest.getFirstname());
			mainObject.add("user", userObject);
			
		}catch(Exception e){
			Log.e("prK_tag", "email login json error ",e);
		}
		return mainObject;
	}
	
	/**
	 * get json object for reseting password
	 * 
	 * @param userSettings
	 * @param email
	 * @return
	 */
	JsonObject getResetPasswordJsonObject(UserSettings userSettings,String email){
		// Body shape: {"token":..., "user":{"email":...}}.
		JsonObject mainObject = new JsonObject();
		JsonObject userObject = new JsonObject();
		mainObject.addProperty("token", userSettings.getSettingsToken());
		userObject.addProperty("email", email);
		mainObject.add("user", userObject);
		return mainObject;
	}
	
	/**
	 * Json object for changing password request
	 * 
	 * @param userSettings
	 * @param password
	 * @return
	 */
	JsonObject getChangePasswordJsonObject(UserSettings userSettings,String password){
		// Body shape: {"token":..., "user":{"password":...}}; the old password is not sent.
		JsonObject mainObject = new JsonObject();
		JsonObject userObject = new JsonObject();
		mainObject.addProperty("token", userSettings.getSettingsToken());
		userObject.addProperty("password", password);
		mainObject.add("user", userObject);
		return mainObject;
	}
	
	/**
	 * service request for email sign up
	 * 
	 * @param activity
	 * @param userAccountDetails
	 * @param userSettingsDao
	 * @param userSettings
	 * @param listener
	 */
	public void userEmailSignup(final Activity activity,final UserRegistrationRequest userAccountDetails,
			final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,final UserSettings userSettings,
			final LoginListener listener){

		// Logged at debug level regardless of BaseServerManager.isDebug.
		Log.d(REQ_TAG, " sign up url: " + getURLRegister());
		Ion.with(context).load(getURLRegister())
		.setJsonObjectBody(getUserEmailRegistrationJsonObject(userSettings,userAccountDetails))
		.asJsonObject()
		.withResponse().setCallback( new FutureCallback<Response<JsonObject>>() {

			@Override
			public void onCompleted(Exception e, final Response<JsonObject> result) {
				// Success needs only HTTP 200 and a non-null body; meta.code is not checked.
				if (e == null && result != null && result.getResult()!=null && result.getHeaders().code() == 200){
					try{
						Log.i("prk_tag", "signup response "+ result.getResult().toString() );
						// A missing "data" or "token" throws here, and the catch reports onError.
						// The token is saved before onSuccess, so the listener sees the new token.
						JsonElement tokenElement = result.getResult()
								.get("data").getAsJsonObject().get("token");
						userSettings.setSettingsToken(tokenElement.getAsString());
						
						userSettingsDao.update(userSettings);
						listener.onSuccess(result.getResult());
					}catch (Exception e2) {
						e2.printStackTrace();
						listener.onError();
					}
					
				}else {
					try{
					// Wrapped in try because result or its body may be null on this path.
					Log.i("prk_tag", "signup response " + result.getResult().toString());
					}catch (Exception e2) {
						e2.printStackTrace();

					}
					//check response error code
					int statusCode = -1;
					if (result != null && result.getHeaders() != null) {
						statusCode = result.getHeaders().code();
					}
					// As in email login, a 400 with meta.errorMessage shows a dialog, and the
					// listener's onError is called only when the dialog is dismissed.
					if(statusCode==400
							&&result.getResult()!=null
							&&result.getResult().getAsJsonObject("meta")
							.get("errorMessage")!=null){
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Dialog dialog = BaseUtils.showDialogError(activity, "Error", 
											result.getResult().getAsJsonObject("meta")
											.get("errorMessage").getAsString(), "OK");
									dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialogInterface) {
											listener.onError();
										}
									});
									dialog.show();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
					}else{
					// Other statuses, including -1 for no response, go to ErrorHandling.
					// onValidated repeats the whole sign-up with the same arguments and a freshly
					// built body.
					ErrorHandling.handleErrorResponse(activity, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
						
						@Override
						public void onValidated() {
							userEmailSignup(activity, userAccountDetails, userSettingsDao, userSettings, listener);
						}
						
						@Override
						public void onError() {
							listener.onError();
						}
					});
					}
				}	
			}
		});
	}
	
	
	
	  /**
	    * send profile update request
	    * 
	    * @param activity
	    * @param userAccountDetails
	    * @param userSettingsDao
	    * @param userSettings
	    * @param runAfterSuccessful
	    * @param runAfterError
	    */
	  public void userRegisterSession(final Activity activity,
	                    final UserRegistrationRequest userAccountDetails,
	                    final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,
	                    final UserSettings userSettings,
	                    final Runnable runAfterSuccessful,final Runnable runAfterError) {
	          // Despite the name, this updates the profile: it posts the register body, built from
	          // the required-details preference, to the register URL.
	          try {
	            
	            Ion.with(context).load(getURLRegister())
	            .setLogging(REQ_TAG, Log.DEBUG)
	            .setJsonObjectBody(getUserRegisterJsonRequest(activity,userSettings,userAccountDetails))
	            .asJsonObject().withResponse()
	            .setCallback(new FutureCallback<Response<JsonObject>>() {
	             @Override
	             public void onCompleted(Exception e, Response<JsonObject> result) {
	              // Success requires no exception, headers with HTTP 200, a "meta" object,
	              // meta.code 200 and a non-null "data".
	              if (e == null&&result!=null&&result.getHeaders() != null &&result.getHeaders().code()==200) {
	                if (BaseServerManager.isDebug)
	                  Log.i(REQ_TAG, "successful response update profile server response: " + result.getResult());
	                JsonObject resultResponse = result.getResult();
	                if (resultResponse != null && resultResponse.has("meta")) {
	                 JsonObject meta = resultResponse.getAsJsonObject("meta");
	                 JsonObject data = resultResponse.getAsJsonObject("data");
	                 if (meta.get("code").getAsInt() == 200 && data != null) {
	                  JsonElement tokenElement = data.get("token");
	                  userSettings.setSettingsToken(tokenElement.getAsString());
	                  userSettingsDao.update(userSettings);
	                  if (BaseServerManager.isDebug)
	                    Log.i(REQ_TAG, "successful response registration in server new token:" + userSettings.getSettingsToken());
	                  
	                  // Only address1, address2, firstName, town, country and mobile are
	                  // refreshed. Other keys in "user_login", such as email or gender, keep the
	                  // values stored at login. A missing field skips just that key.
	                  JsonObject user = data.getAsJsonObject("user");
	                  SharedPreferences sharedPreferences = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE); 
	                  SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();     
	                  
	                  

	                  
	                  try {
	                   
	                   preferenceEditor.putString("address1", user.get("address1").getAsString()); 
	                   
	                  } catch (Exception e1) {
	                   e1.printStackTrace();
	                  }
	                  
	                  try {
	                   
	                   preferenceEditor.putString("address2", user.get("address2").getAsString()); 
	                   
	                  } catch (Exception e1) {
	                   e1.printStackTrace();
	                  }
	                  
	                  try {
	                   
	                   preferenceEditor.putString("firstName", user.get("firstName").getAsString());
	                  } catch (Exception e1) {
	                  }
	                  
	                  try {
	                   
	                   preferenceEditor.putString("town", user.get("town").getAsString());
	                  } catch (Exception e1) {
	                   e1.printStackTrace();
	                  }
	                  
	                  
	                  try {
	                   
	                   preferenceEditor.putString("country", user.get("country").getAsString());
	                  } catch (Exception e1) {
	                   e1.printStackTrace();
	                  }
	                  
	                  try {
	                   
	                   preferenceEditor.putString("mobile", user.get("mobile").getAsString());
	                  } catch (Exception e1) {
	                   e1.printStackTrace();
	                  }
	                  
	                 
	                  // commit stores the changes synchronously, so the preferences are written
	                  // before runAfterSuccessful runs on the callback thread.
	                  preferenceEditor.commit();
	                  
	                  runAfterSuccessful.run();
	                 } else {
	                  // HTTP 200 with a non-200 meta.code or no data, or with no "meta" at all,
	                  // reports runAfterError directly without the shared error handler.
	                  runAfterError.run();
	                 }
	                } else {
	                 runAfterError.run();
	                }
	              } else
	              {
	               //check response error code
	               int statusCode = -1;
	               if (result != null && result.getHeaders() != null) {
	                statusCode = result.getHeaders().code();
	               }
	               // Unlike email login and sign-up, this reads errorMessage from the top level of
	               // the body rather than from inside "meta".
	               if(statusCode==400
	                 &&result.getResult()!=null
	                 &&result.getResult().get("errorMessage")!=null){
	                if(result.getResult().get("errorMessage")!=null){
	                 activity.runOnUiThread(new Runnable() {
	                  @Override
	                  public void run() {
	                   try {
	                    Dialog dialog = BaseUtils.showDialogError(activity, "Error", 
	                      result.getResult().get("errorMessage")
	                      .getAsString(), "OK");
	                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	              
	                     @Override
	                     public void onDismiss(DialogInterface dialogInterface) {
	                      // runAfterError runs only when the dialog is dismissed.
	                      runAfterError.run();
	                     }
	                    });
	                    dialog.show();
	                    
	                   } catch (Exception e) {
	                    e.printStackTrace();
	                   }
	                  }
	                 });
	                }
	               
	               }else{
	               // Other statuses, including -1 for no response, go to ErrorHandling.
	               // onValidated resends the whole profile update with the same arguments.
	               ErrorHandling.handleErrorResponse(activity, 1, statusCode, new ErrorHandling.ErrorHandlingListener() {
	                
	                @Override
	                public void onValidated() {
	                 userRegisterSession(activity, userAccountDetails, userSettingsDao, userSettings, runAfterSuccessful, runAfterError);
	                  
	                  
	                 }
	               
	                
	                @Override
	                public void onError() {
	                 runAfterError.run();
	                }
	               });
	               }
	              }
	             }

	            });

	     
	          } catch (Exception e) {
	           // This catch covers only building and sending the request; exceptions thrown later
	           // inside the callback are not caught here.
	           runAfterError.run();
	           e.printStackTrace();
	          } 
	    
	  }
	  
	  /**
	   * Use a rest service to make the request for forgetting password for the given email
	   * 
	   * @param activity
	   * @param email
	   * @param userSettingsDao
	   * @param userSettings
	   * @param loginListener
	   */
	  public void forgetPasswordRequest(final Activity activity,final String email,
		 final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,
		 final UserSettings userSettings,final LoginListener loginListener){
		  // Any 200 response counts as success; the body is passed to onSuccess without checking
		  // meta or data. The DAO is not used here; it is only passed along to the retry.
		  Ion.with(context).load(getForgetPasswordUrl())
		 .setJsonObjectBody(getResetPasswordJsonObject(userSettings, email))
		 .asJsonObject()
		 .withResponse()
		 .setCallback(new FutureCallback<Response<JsonObject>>() {
			
			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
				// A response needs a body and headers to be examined. A missing body, including a
				// non-JSON error page, goes straight to onError without ErrorHandling.
				if(e==null&&result!=null&&result.getResult()!=null&&result.getHeaders()!=null){
					int responseCode=result.getHeaders().code();
					if(responseCode==200){
						loginListener.onSuccess(result.getResult());	
						
					}else{
						// Non-200 statuses go to ErrorHandling, and on validation the same reset
						// request is sent again.
						ErrorHandling.handleErrorResponse(activity, 1, responseCode, new ErrorHandling.ErrorHandlingListener() {
							
							@Override
							public void onValidated() {
								forgetPasswordRequest(activity, email, userSettingsDao, userSettings, loginListener);
							}
							
							@Override
							public void onError() {
								loginListener.onError();							}
						});
						
					}
				}else{
					if(e!=null){
						e.printStackTrace();
					}
					loginListener.onError();

					
				}
				// The body is logged after handling, whatever the outcome.
				if(result!=null&&result.getResult()!=null){
					Log.i(REQ_TAG, result.getResult().toString());
				}
			}
		});
	
	}
	  
	  /**
	   * Use a rest service to make a request for changing password
	   * 
	   * @param activity
	   * @param password
	   * @param userSettingsDao
	   * @param userSettings
	   * @param loginListener
	   */
	  public void changePasswordRequest(final Activity activity,final String password,
				 final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao,
				 final UserSettings userSettings,final LoginListener loginListener){
	  		// Logged unconditionally, and Ion logs the request, including the new password, under
	  		// REQ_TAG.
	  		Log.i(REQ_TAG, "change password url: "+getChangePasswordURL());
			Ion.with(context).load(getChangePasswordURL())
			.setLogging(REQ_TAG, Log.DEBUG)
			.setJsonObjectBody(getChangePasswordJsonObject(userSettings, password))
			.asJsonObject()
			.withResponse()
			.setCallback(new FutureCallback<Response<JsonObject>>() {
				
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
					// Same decision flow as forgetPasswordRequest: 200 means success, other
					// statuses go to ErrorHandling with a resend on validation, and a missing
					// response or exception means onError.
					if(e==null){
						if(result!=null&&result.getResult()!=null&&result.getHeaders()!=null){
							int responseCode=result.getHeaders().code();
							if(responseCode==200){
								loginListener.onSuccess(result.getResult());	
								
							}else{
								ErrorHandling.handleErrorResponse(activity, 1, responseCode, new ErrorHandling.ErrorHandlingListener() {
									
									@Override
									public void onValidated() {
										changePasswordRequest(activity,password,userSettingsDao, userSettings,loginListener);
									}
									
									@Override
									public void onError() {
										loginListener.onError();							
										}
								});
								
								
							}
						}else{
							// A result with no body or headers, such as a non-JSON reply, is
							// reported as a plain error without consulting ErrorHandling.
							loginListener.onError();	
						}
						
					}else{
						loginListener.onError();	
					}

		}
	});
  }
}
