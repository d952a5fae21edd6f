package com.welrelia.mauread.promoking.server.purchase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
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

import java.util.List;

/**
 * Class that manages all in-app purchase server communication.
 */
public class InAppPurchaseServerManager {

	// counter for error 403 responses
	private static int countError403 = 0;

	/**
	 * Get in-app purchase validate url.
	 * 
	 * @param context context, cannot be null
	 * @return string containing the url of in-app purchase validation
	 */
	public static String getUrlInAppPurchaseValidate(Context context) {
		// The parts are joined with no separator, so any slashes must already be in the resource
		// strings.
		String ret = BaseServerManager.getServerURL()
				+ context.getResources().getString(
						R.string.server_module_purchase_validate)
				+ context.getResources().getString(R.string.server_base_name);
		return ret;
	}

	/**
	 * Assembles the json request for the in-app purchase validation
	 * 
	 * @param userSettings user settings, cannot be null
	 * @param packageName application package name
	 * @param publicationId in-app purchase publication id
	 * @param productId in-app purchase product id
	 * @param token in-app purchase receipt token
	 * @return json request for the in-app purchase validation
	 */
	public static JsonObject getInAppPurchaseJsonRequest(
			UserSettings userSettings, String packageName, int publicationId,
			String productId, String token) {
		// Key names and nesting must match what the validation service reads. The publication id
		// is sent as {"id": n} under "publication", not as a flat field.
		JsonObject jsonObj = new JsonObject();

		// add user token (necessary in all requests except session)
		jsonObj.addProperty("token", userSettings.getSettingsToken());

		// add package name
		jsonObj.addProperty("packageName", packageName);

		// add publication
		JsonObject publication = new JsonObject();
		publication.addProperty("id", publicationId);
		jsonObj.add("publication", publication);

		// add publication product id
		jsonObj.addProperty("productId", productId);

		// add purchase token
		jsonObj.addProperty("purchaseToken", token);

		if (BaseServerManager.isDebug)
			Log.i(BaseUtils.TAG,
					"in-app purchase validate - json request: "
							+ jsonObj.toString());
		return jsonObj;
	}

	/**
	 * Calls the purchase web service to validate the application receipt.
	 * 
	 * @param activity context, cannot be null
	 * @param purchasedProductDao dao for persisting the updated purchased product, cannot be null
	 * @param purchasedProduct purchased product, cannot be null
	 * @param runAfter runnable that will be called after the web service returns (and the app
	 *            shows an error dialog on failure), cannot be null
	 */
	public static void validateInAppPurchaseOnServer(final Activity activity,
			final RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao,
			final PurchasedProduct purchasedProduct, final Runnable runAfter) {

		// dao for collection of user settings
		final RuntimeExceptionDao<UserSettings, Integer> uSettingsDao = BaseServerManager.getHelper(activity)
				.getUserSettingsRuntimeDao();

		// get actual user settings
		List<UserSettings> listSettings = uSettingsDao.queryForEq(
				"userSettingsId", UserSettings.SETTINGS_ID);
		// Only the settings row with the fixed settings id is used. If it is missing, get(0)
		// throws before any request is made.
		final UserSettings userSettings = listSettings.get(0);

		String url = getUrlInAppPurchaseValidate(activity.getApplicationContext());
		JsonObject jsonObj = getInAppPurchaseJsonRequest(
				userSettings, purchasedProduct.getPackageName(),
				purchasedProduct.getPublicationId(),
				purchasedProduct.getProductId(),
				purchasedProduct.getPurchaseToken());

		// Posts the JSON body through Ion with the application context. Everything after this runs
		// in the callback once the request completes.
		Ion.with(activity.getApplicationContext()).load(url)
				.setJsonObjectBody(jsonObj).asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {

					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {

						// A transport exception, a missing response and any HTTP status other than
						// 200 are all failures. The body is not examined on this path.
						if (e != null || result == null || result.getHeaders().code() != 200) {

							// The product is stored as not validated before choosing between retry
							// and dialog, so this state is kept even while a retry is pending.
							purchasedProduct.setValidated(false);
							purchasedProduct.setConsumed(false);
							purchasedProductDao.update(purchasedProduct);

							// Only 403 leads to a session refresh and a full retry of this method.
							// Every other failure shows the dialog. The null check is needed
							// because result is null whenever e is set.
							if (result != null && result.getHeaders().code() == 403) {
								// retry the validation once the session is updated
								final Thread validatePurchase = new Thread(new Runnable() {

									// Only run() is ever called on this Thread, never start(). The
									// retry therefore runs inline on whichever thread calls the
									// session listener. runAfter is called when the retried
									// validation completes.
									public void run() {
										validateInAppPurchaseOnServer(activity, purchasedProductDao,
												purchasedProduct, new Thread() {

													public void run() {
														runAfter.run();
													};
												});
									}
								});

								// update session
								SessionServerManager sessionManager = new SessionServerManager(
										activity);
								// Session refresh succeeded, so the same product is validated
								// again with the new token.
								SessionServerManager.SessionListener sListener = new SessionServerManager.SessionListener() {

									@Override
									public void onSuccess() {
										// call listener
										validatePurchase.run();
									}

									@Override
									public void onError(int error) {
										if (BaseServerManager.isDebug)
											Log.i(BaseUtils.TAG, "failed to update session error: "
													+ error);
										// ErrorHandling decides whether to retry. Its empty
										// onError means runAfter is not run on that path.
										ErrorHandling.ErrorHandlingListener errorListener = new ErrorHandling.ErrorHandlingListener() {

											@Override
											public void onValidated() {
												// call listener
												validatePurchase.run();
											}

											@Override
											public void onError() {
											}
										};
										ErrorHandling.handleErrorResponse(activity,
												-1, error, errorListener);
									}
								};
								// This either starts a new session or validates the stored token,
								// depending on whether userSettings holds a token.
								sessionManager.updateSession(uSettingsDao, userSettings, sListener);
							} else {

								// show error dialog
								String msgOk = activity.getResources().getString(R.string.ok);
								String msgError = activity.getResources()
										.getString(R.string.error);
								BaseUtils
										.showDialogError(
												activity,
												msgError,
												"Sorry an error has occurred, your purchased could not be validated on our server. Please restart the app and try again.",
												msgOk).show();

								if (BaseServerManager.isDebug)
									Log.i(BaseUtils.TAG,
											"in-app purchase validate exception - onErrorResponse");
								// result may be null here (exception or missing response), so the
								// debug logging is guarded by the try.
								try {
									if (BaseServerManager.isDebug)
										Log.i(BaseUtils.TAG,
												"in-app purchase validate - error code: "
														+ result.getHeaders().code());
									if (BaseServerManager.isDebug)
										Log.i(BaseUtils.TAG,
												"in-app purchase validate - error code: "
														+ result.getResult().toString());
								} catch (Exception e1) {
								}

								// On a non-403 failure, runAfter runs right after the dialog is
								// shown, without waiting for it to close.
								runAfter.run();
							}

						} else {
							// check if the requests was successful obtained

							RuntimeExceptionDao<Publication, Integer> newspaperDao = BaseServerManager.getHelper(activity)
									.getNewspaperRuntimeDao();
							// HTTP 200 alone does not change the product. Only a body whose
							// meta.code is 200 marks it validated. Otherwise the product keeps its
							// previous state, and runAfter still runs below.
							JsonObject json = result.getResult();
							if (json != null) {
								if (json.has("meta")) {// OK
									JsonObject meta = json.getAsJsonObject("meta");
									if (meta.get("code").getAsInt() == 200) {

										// set in-app purchase validated to true
										purchasedProduct.setValidated(true);
										purchasedProduct.setConsumed(false);
										purchasedProductDao.update(purchasedProduct);

										if (BaseServerManager.isDebug)
											Log.i(BaseUtils.TAG,
													"in-app purchase validate - Success response "
															+ String.valueOf(result.getResult()));

										// parse response data
										JsonObject data = json.getAsJsonObject("data");
										JsonObject publicationJson = data
												.getAsJsonObject("publication");

										// get publication
										int newspaperId = publicationJson.get("id").getAsInt();
										// The publication must already exist in the local
										// database. ORMLite's queryForId returns null for an
										// unknown id.
										Publication newspaper = newspaperDao.queryForId(newspaperId);

										// get publication content
										JsonObject document = publicationJson
												.getAsJsonObject("content");

										// check if the newspaper can be downloaded
										boolean newspaperCanDownload = publicationJson.get("canDownload").getAsBoolean();
										// canDownload is stored whether or not content details
										// follow.
										newspaper.setCanDownload(newspaperCanDownload);
										if (newspaperCanDownload) {// activate
											if (document != null) {
												try {
													// The signature is appended as a query parameter.
													// For example, url "a.pdf" with sig "x" gives
													// "a.pdf?sig=x". If size is missing, the URL is
													// already replaced but the sample flag stays
													// unchanged.
													newspaper.setPdfUrl(document.get("url").getAsString()
															+ "?sig=" + document.get("sig").getAsString());
													newspaper.setPdfSize(document.get("size").getAsLong());
													newspaper.setIsSample(false);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										} else { // download sample
											// Without download rights the same content fields are
											// read, but the publication is flagged as a sample.
											if (document != null) {
												try {
													newspaper.setPdfUrl(document.get("url").getAsString()
															+ "?sig=" + document.get("sig").getAsString());
													newspaper.setPdfSize(document.get("size").getAsLong());
													newspaper.setIsSample(true);
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										}

										// check if pdf file has to be deleted
										try {
											// This runs after the URL update above. Failures are
											// only printed, so the database update below still
											// happens.
											if (newspaper.isPdfUrlPresent())
												newspaper.deletePdfFile();
										} catch (Exception e1) {
											e1.printStackTrace();
										}

										// update in database
										newspaperDao.update(newspaper);

									}
								}
							}

							// call listener
							if (runAfter != null)
								runAfter.run();
						}
					}
				});
	}
}
