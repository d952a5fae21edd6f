/*
 * Fetches the advertisement list from the server through Ion and hands the parsed entries to a
 * caller. getAdvertList builds a JSON body holding the stored token, and baseRequest posts it and
 * parses the reply as an object or an array. baseProcessResponse turns a transport failure or
 * empty body into onError(-1); getAdvertList then checks the HTTP status and parses with Gson. The
 * singleton keeps the Context from the latest getInstance call in a static field, and the
 * requests, the URL and the settings lookup all read it.
 */
package com.welrelia.mauread.promoking.server.advertisement;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.advertisement.data.AdvertListResponse;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;

import java.util.List;

public class AdvertServerManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static AdvertServerManager advertServerManager;

    /**
     * Overwritten on each getInstance call, so later requests use the most recently passed
     * context.
     */
    static Context context;

    private AdvertServerManager() {
    }

    /**
     * The shared context is updated even when the instance already exists.
     */
    public static AdvertServerManager getInstance(Context mContext) {
        context = mContext;
        if (advertServerManager == null) {
            advertServerManager = new AdvertServerManager();
        }

        return advertServerManager;
    }

    /**
     * Tells baseRequest whether to parse the body as a JsonObject or a JsonArray.
     */
    enum ResponseType {

        ARRAY, OBJECT;

    }

    interface BaseResponseListener {

        public abstract void onSuccess(Response result, ResponseType responseType);

        public abstract void onError(int statusCode);

    }

    /**
     * Both branches pass the completed response to baseProcessResponse. A responseType that
     * matches neither branch sends nothing and never calls the listener.
     */
    void baseRequest(JsonObject jsonObject, String path,
                     final ResponseType responseType,
                     final BaseResponseListener baseResponseListener) {
        if (responseType == ResponseType.OBJECT) {
            Ion.with(context).load(path).setLogging("advert", Log.DEBUG)
                    .setJsonObjectBody(jsonObject).asJsonObject().withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {

                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            AdvertServerManager.this.baseProcessResponse(result, e, responseType, baseResponseListener);
                        }
                    });
        } else if (responseType == ResponseType.ARRAY) {
            Ion.with(context).load(path).setLogging("advert", Log.DEBUG)
                    .setJsonObjectBody(jsonObject).asJsonArray().withResponse()
                    .setCallback(new FutureCallback<Response<JsonArray>>() {

                        @Override
                        public void onCompleted(Exception e, Response<JsonArray> result) {
                            AdvertServerManager.this.baseProcessResponse(result, e, responseType, baseResponseListener);
                        }
                    });
        }
    }

    void baseProcessResponse(Response result, Exception e,
                             ResponseType responseType, BaseResponseListener baseResponseListener) {
        // This method never looks at the HTTP status. Any reply with a parsed body reaches
        // onSuccess, so callers must check the code themselves.
        if (e != null || result == null || result.getResult() == null) {
            baseResponseListener.onError(-1);
        } else {
            baseResponseListener.onSuccess(result, responseType);
        }
    }

    /**
     * The URL is the BaseServerManager base followed by two string resources, so isLiveServer
     * decides the host.
     */
    String getAdverListURL() {
        return BaseServerManager.getServerURL()
                + context.getResources().getString(R.string.server_module_advert_list)
                + context.getResources().getString(R.string.server_base_name);
    }

    public static interface AdvertResponseListener {
        public void onSuccess(List<Advertisement> advert);

        public void onError(int statusCode);
    }

    public void getAdvertList(final AdvertResponseListener advertResponseListener) {
        JsonObject jsonObject = new JsonObject();
        // The body is {"token": <stored token>}. The settings row must exist, because
        // getUserSettings takes element 0 of the query result.
        jsonObject.addProperty("token", getUserSettings(context).getSettingsToken());
        baseRequest(jsonObject, getAdverListURL(), ResponseType.OBJECT, new BaseResponseListener() {

            @Override
            public void onSuccess(Response result, ResponseType responseType) {
                Log.i("advert list", "success");
                int code = result.getHeaders().code();
                // Only 200 is parsed. Any other code, for example 204, goes to onError with that
                // code.
                if (code == 200) {
                    JsonObject jsonObject = ((JsonObject) result.getResult());
                    AdvertListResponse advertListResponse = new Gson().fromJson(
                            jsonObject, AdvertListResponse.class);

                    advertResponseListener.onSuccess(advertListResponse.data);
                } else {
                    advertResponseListener.onError(code);
                }
            }

            @Override
            public void onError(int statusCode) {
                Log.i("advert list", "success");
                advertResponseListener.onError(statusCode);
            }
        });
    }

    /**
     * Uses the Activity passed in, not the shared static context.
     */
    protected static DatabaseHelper getHelper(Activity activity) {
        return OpenHelperManager.getHelper(activity, DatabaseHelper.class);
    }

    public RuntimeExceptionDao<UserSettings, Integer> getUserSettingDao() {
        return BaseServerManager.getHelper(context).getUserSettingsRuntimeDao();
    }

    public UserSettings getUserSettings(Context context) {
        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getUserSettingDao();

        // Runs a fresh query on every call. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
    }

}
