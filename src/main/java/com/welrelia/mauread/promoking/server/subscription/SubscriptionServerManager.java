/*
 * Sends a store purchase receipt to the server for validation and, when the server accepts it,
 * stores the returned subscription status, code and start and end dates in the local UserSettings
 * row. The request body combines the settings token with the purchase fields. The asynchronous Ion
 * callback parses the reply, updates the passed UserSettings object and writes it through the
 * given DAO, then runs the optional runAfter task. Endpoint URLs are formed from the server base
 * URL and two string resources read through the stored context.
 */
package com.welrelia.mauread.promoking.server.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import org.json.JSONException;

public class SubscriptionServerManager {

    private Context context;

    public String getUrlSubscriptionValidate() {
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_subscription_validate) + context.getResources().getString(R.string.server_base_name);
    }

    /**
     * Built the same way as the validate URL, with a different module resource.
     */
    public String getUrlSubscriptionList() {
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_subscription_list) + context.getResources().getString(R.string.server_base_name);
    }

    public SubscriptionServerManager(Context context){
        this.context = context;
    }

    /**
     * Avoids repeating the maker when the model string already starts with it, using a
     * case-sensitive check; manufacturer "maker" with model "maker X1" gives "Maker X1", and with
     * model "X1" it gives "Maker X1" as well.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and turns null or empty input into an empty string;
     * "abc" becomes "Abc", while "Abc" is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Puts the token from the settings row and each purchase field under a key of the same name;
     * purchaseTime and purchaseState go in as JSON numbers.
     */
    public JsonObject getSubscriptionRequest(UserSettings userSettings,
                                              String orderId, String packageName, String productId,
                                              long purchaseTime, int purchaseState, String purchaseToken) {

        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("token", userSettings.getSettingsToken());
        jsonBody.addProperty("orderId", orderId);
        jsonBody.addProperty("packageName", packageName);
        jsonBody.addProperty("productId", productId);
        jsonBody.addProperty("purchaseTime", purchaseTime);
        jsonBody.addProperty("purchaseState", purchaseState);
        jsonBody.addProperty("purchaseToken", purchaseToken);
        return jsonBody;

    }

    /**
     * userSettings is changed in place and saved through userSettingsDao only when the reply's
     * meta code is 200, so the caller's object holds the server values afterwards.
     */
    public void sendSubscriptionReceipt(final RuntimeExceptionDao<UserSettings, Integer> userSettingsDao, final UserSettings userSettings,
                                        String orderId, String packageName, String productId,
                                        long purchaseTime, int purchaseState, String purchaseToken, Activity activity,
                                        Runnable runAfter) throws JSONException {

        Ion.with(context)
                .load(getUrlSubscriptionValidate())
                .setJsonObjectBody(getSubscriptionRequest(userSettings, orderId, packageName, productId,
                        purchaseTime, purchaseState, purchaseToken))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        // Read before e is checked, since the result is used only on the e == null
                        // path; null when Ion supplies no Response.
                        JsonObject subscriptionReceipt = result != null ? result.getResult() : null;

                        if (e == null) {

                            if (BaseServerManager.isDebug)
                                Log.i(BaseUtils.TAG, "subscription validate - onResponse");

                            //it went ok
                            if (subscriptionReceipt != null) {
                                if (BaseServerManager.isDebug)
                                    Log.i(BaseUtils.TAG, subscriptionReceipt.toString());

                                //server response code
                                if (subscriptionReceipt.getAsJsonObject("meta").getAsJsonObject("code").getAsInt() == 200) {

                                    if (BaseServerManager.isDebug)
                                        Log.i(BaseUtils.TAG, "monthly subscription sent to server with success");

                                    //get the UserSubscription data
                                    JsonObject userSubscriptionDataObject = subscriptionReceipt.getAsJsonObject("data");

                                    // startDate and endDate are read as longs and stored exactly
                                    // as the server sends them.
                                    long subscriptionStartDate = userSubscriptionDataObject.getAsJsonObject("startDate").getAsLong();
                                    long subscriptionEndDate = userSubscriptionDataObject.getAsJsonObject("endDate").getAsLong();
                                    String subscriptionCode = userSubscriptionDataObject.getAsJsonObject("code").getAsString();
                                    String subscriptionStatus = userSubscriptionDataObject.getAsJsonObject("status").getAsString();

                                    //Update the local settings
                                    userSettings.setSettingsSubscriptionStatus(subscriptionStatus);
                                    // The four fields change only on the in-memory object here;
                                    // the update call below writes them to the database together.
                                    userSettings.setSettingsSubscriptionStartDate(subscriptionStartDate);
                                    userSettings.setSettingsSubscriptionEndDate(subscriptionEndDate);
                                    userSettings.setSettingsSubscriptionCode(subscriptionCode);

                                    //update the userSettings
                                    userSettingsDao.update(userSettings);

                                } else {
                                    // A non-200 meta code leaves the local settings untouched and
                                    // is logged only when debug logging is on.
                                    if (BaseServerManager.isDebug)
                                        Log.e(BaseUtils.TAG, "monthly subscription NOT sent to server with success");
                                }
                            }

                        } else {
                            if (BaseServerManager.isDebug)
                                Log.i(BaseUtils.TAG, "subscription validate - onErrorResponse");

                            // Failures are printed regardless of the debug flag, and no error
                            // value reaches the caller.
                            e.printStackTrace();
                        }

                        // Reached after success, a non-200 code, a null body or an exception
                        // alike, so callers can continue either way; a null runAfter is skipped.
                        if (runAfter != null)runAfter.run();

                    }
                });


    }
}
