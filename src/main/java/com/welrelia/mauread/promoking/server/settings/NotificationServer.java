/*
 * Builds JSON request bodies for saving, clearing and listing a user's brand notification
 * preferences and sends them asynchronously with Ion. Each public request method reads the
 * settings token from the locally stored UserSettings row and builds the body. It sends the body
 * to a URL made from the server base URL and two string resources, and routes the Ion callback
 * through processResponse to the caller's ResponseListener. The static context is shared by all
 * instances and replaced on each getInstance call, so URL building and database access use
 * whichever context was passed last. Clearing preferences reuses the set endpoint with an empty
 * brands list.
 */
package com.welrelia.mauread.promoking.server.settings;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Brand;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import java.util.List;

public class NotificationServer {

    /**
     * Code passed to onError when no HTTP status is available: an exception from Ion, or a
     * response that carries no JSON result.
     */
    public static final int GENERIC_ERROR_CODE = -1000;
    /**
     * Static, so every instance reads the context last set by the constructor or by getInstance.
     */
    static Context _context;
    static NotificationServer notificationServer;

    /**
     * Callbacks for one request: onSuccess on status 200, onError(int) with the HTTP status for
     * other codes except 403, and onError(int, Exception) with GENERIC_ERROR_CODE when the request
     * fails or yields no result.
     */
    public interface ResponseListener {

        void onSuccess();

        void onError(int errorCode, Exception e);

        void onError(int errorCode);

    }

    /**
     * Concatenates the base URL, the module resource and the base-name resource with no separator
     * added; deleteUserPreferences also uses this endpoint.
     */
    String setUserPreferencesURL() {
        return BaseServerManager.getServerURL() + _context.getResources().getString(R.string.server_module_set_user_notification) + _context.getResources().getString(R.string.server_base_name);
    }

    String listUserPreferencesURL() {
        return BaseServerManager.getServerURL() + _context.getResources().getString(R.string.server_module_list_user_notification) + _context.getResources().getString(R.string.server_base_name);
    }


    private NotificationServer(Context context) {
        _context = context;
    }

    /**
     * Replaces the shared context before returning, so a call with a new context also changes the
     * URLs and database lookups of instances obtained earlier.
     */
    public static NotificationServer getInstance(Context context) {

        _context = context;

        if (notificationServer == null)
            return new NotificationServer(context);
        else
            return notificationServer;
    }

    /**
     * Body shape is {token, user: {userNotificationPreferences: [{brands: [{brandId}, ...]}]}},
     * with a single entry in the preferences array; brands with ids 3 and 7 give
     * [{brandId:3},{brandId:7}], and an empty brandList gives an empty brands array.
     */
    JsonObject setPreferencesJsonBody(UserSettings userSettings, List<Brand> brandList) {

        /////////////////////////////
        //this is the final object //
        /////////////////////////////
        JsonObject object = new JsonObject();
        object.addProperty("token", userSettings.getSettingsToken());

        JsonObject userJsonObject = new JsonObject();

        JsonArray userNotifiaction = new JsonArray();


        JsonObject notificationFirstObject = new JsonObject();


        //Add the brands object
        JsonArray brandJsonArray = new JsonArray();

        for (Brand brand : brandList) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("brandId", brand.getBrandId());
            brandJsonArray.add(jsonObject);
        }

        notificationFirstObject.add("brands", brandJsonArray);

        userNotifiaction.add(notificationFirstObject);

        userJsonObject.add("userNotificationPreferences", userNotifiaction);

        //Add to the object
        object.add("user", userJsonObject);

        return object;
    }

    /**
     * Sends an empty brands array under user.userNotificationPreferences, so the set endpoint
     * receives no brands for this token.
     */
    JsonObject deletePreferencesJsonBody(UserSettings userSettings) {


        /////////////////////////////
        //this is the final object //
        /////////////////////////////
        JsonObject object = new JsonObject();
        object.addProperty("token", userSettings.getSettingsToken());

        JsonObject userJsonObject = new JsonObject();

        JsonObject notificationFirstObject = new JsonObject();

        //Add the empty brands array
        JsonArray brandsArray = new JsonArray();

        notificationFirstObject.add("brands", brandsArray);

        userJsonObject.add("userNotificationPreferences", notificationFirstObject);

        //Add to the object
        object.add("user", userJsonObject);

        return object;

    }

    JsonObject listPreferencesJsonBody() {

        JsonObject object = new JsonObject();

        // Reads the token from the database on every call, so it throws if no UserSettings row
        // exists (see getUserSetting).
        object.addProperty("token", getUserSetting().getSettingsToken());

        return object;

    }


    //Sends the request; errors are reported to the listener passed
    public void setUserPreferences(List<Brand> brandList, ResponseListener responseListener) {

        // The body, including the database read for the token, is built synchronously before the
        // request is queued; the callback runs later, once Ion completes.
        Ion.with(_context)
                .load(setUserPreferencesURL())
                .setJsonObjectBody(setPreferencesJsonBody(getUserSetting(), brandList))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processResponse(result, e, responseListener);

                    }
                });

    }

    //Sends the request; errors are reported to the listener passed
    public void listUserPreferences(ResponseListener responseListener) {

        Ion.with(_context)
                .load(listUserPreferencesURL())
                .setJsonObjectBody(listPreferencesJsonBody())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processResponse(result, e, responseListener);

                    }
                });

    }

    //Sends the request with an empty brand list; errors are reported to the listener passed
    public void deleteUserPreferences(ResponseListener responseListener) {

        // Posts to the same endpoint as setUserPreferences, but with the empty-brands body.
        Ion.with(_context)
                .load(setUserPreferencesURL())
                .setJsonObjectBody(deletePreferencesJsonBody(getUserSetting()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processResponse(result, e, responseListener);

                    }
                });

    }

    //This is the response for the http requests
    private void processResponse(Response<JsonObject> result, Exception e, ResponseListener responseListener) {

        // An exception from Ion takes precedence and is passed on with GENERIC_ERROR_CODE without
        // looking at result.
        if (e == null) {

            if (result != null && result.getResult() != null) {

                // The HTTP status decides the outcome; no field of the JSON body is inspected.
                int responseStatusCode = result.getHeaders().code();

                //response status code
                switch (responseStatusCode) {

                    case 200: {

                        BaseUtils.showLog("preferences response " + result);
                        responseListener.onSuccess();

                        break;
                    }

                    // On 403 no listener method is called, so the caller receives no callback at
                    // all for that request.
                    case 403: {
                        //ignored
                        break;
                    }

                    default: {

                        responseListener.onError(responseStatusCode);
                    }
                }

            } else {

                responseListener.onError(GENERIC_ERROR_CODE, new Exception("null result from server"));

            }

        } else {

            responseListener.onError(GENERIC_ERROR_CODE, e);

        }


    }

    //Returns the user settings from the db
    UserSettings getUserSetting() {

        RuntimeExceptionDao<UserSettings, Integer> userDao = getHelper().getUserSettingsRuntimeDao();

        // Returns the first row whose userSettingsId equals UserSettings.SETTINGS_ID; get(0)
        // throws IndexOutOfBoundsException when no such row exists, so that row must be created
        // before any request is made.
        return userDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
    }


    /**
     * Static variant taking an explicit context; the instance variant below uses the shared
     * _context instead.
     */
    static DatabaseHelper getHelper(Context context) {

        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    protected DatabaseHelper getHelper() {

        return OpenHelperManager.getHelper(_context, DatabaseHelper.class);
    }

}
