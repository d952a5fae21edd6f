/*
 * Builds the server URLs and sends JSON requests that carry the saved user token, using Ion. It
 * turns the replies into ORMLite rows for publications, their covers, categories and PDF links,
 * for brands (Category rows) and for stores. Each request method passes its Ion callback to a
 * matching process method. That method checks the exception, the HTTP status and the body's meta
 * code, writes to the database, and then reports to a listener through onSuccess or onError. The
 * token and the paging and new-publication flags live in the single UserSettings row. The Context
 * given to the constructor is shared by every call, and the DAO getters cast it to Activity.
 */
package com.welrelia.mauread.promoking.server.publication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.table.TableUtils;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.LoginEmailFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCategory;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.database.entities.Store;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.publication.data.PublicationResponse;
import com.welrelia.mauread.promoking.server.publication.data.SinglePublicationResponse;
import com.welrelia.mauread.promoking.server.publication.data.StoreInfoResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationServerManager {
	private static InputStream is;

	private static JSONObject jObj = null;

	private static String json = "";


    /**
     * The context is used for string resources, the AccountManager and the database helper.
     * Because getPublicationDao, getPublicationCoverDao, getPublicationCategoryDao and getStoreDao
     * cast it to Activity, it must be an Activity for any method that reaches those DAOs.
     */
    public PublicationServerManager(Context context) {
        this.context = context;
    }

    /**
     * Most URL getters follow the same shape: base server URL, then a module path resource, then
     * the base-name resource. With a module path "m/" and a base name "b", the result is the
     * server URL followed by "m/b".
     */
    public String getUrlCategoryList(){
        return BaseServerManager.getServerURL()  +  context.getResources().getString(R.string.server_module_list_category) +   context.getResources().getString(R.string.server_base_name);
    }

    /**
     * The brand code is appended verbatim as the brand query parameter. For example, "X1" produces
     * a URL ending in "?brand=X1".
     */
    public String getUrlPublicationsByBrandList(String brand_code){
        return BaseServerManager.getServerURL()  +  context.getResources().getString(R.string.server_module_publications_list_by_category) +   context.getResources().getString(R.string.server_base_name) + "?brand=" + brand_code;
    }

    public String getUrlNewsList(){
        // Here the news-list module resource is used as a format string, and String.format fills
        // the base name into it instead of concatenating it at the end.
        return BaseServerManager.getServerURL()  +  String.format(context.getResources().getString(R.string.server_module_news_list), context.getResources().getString(R.string.server_base_name));
    }

    public String getUrlNewsIndividual(int newId){
        // The news id follows the module path directly and no base name is added. For example, id
        // 7 produces the module path followed by "7".
        return BaseServerManager.getServerURL()  +  context.getResources().getString(R.string.server_module_news_individual) + newId;
    }

    public String getUrlPublicationsList() {
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_publications_list) + context.getResources().getString(R.string.server_base_name);
    }

    public String getUrlSharePublication(){
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_share_publication) + context.getResources().getString(R.string.server_base_name);
    }

    public String getUrlLikePublication(){
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_like_publication) + context.getResources().getString(R.string.server_base_name);
    }

    /**
     * The publication id is added as a last path segment after the base name. For example, id 42
     * produces a URL ending in "/42".
     */
    public String getsinglePublicationURL(int id) {
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_single_publication) + context.getResources().getString(R.string.server_base_name) + "/" + id;
    }

    /**
     * Builds the same shape as the brand publication list, but with the store-info module path.
     * The brand code is appended verbatim as the query value.
     */
    public String getStoreInfoURL(String brandCode) {
        return BaseServerManager.getServerURL() + context.getResources().getString(R.string.server_module_store_info) + context.getResources().getString(R.string.server_base_name) + "?brand=" + brandCode;
    }

    public String getUrlTextContact(){
        return BaseServerManager.getServerURL()  + context.getResources().getString(R.string.server_module_text_contact) +  context.getResources().getString(R.string.server_base_name);
    }

    // Interfaces
	public interface PublicationServerListener {
		/**
		 * For list requests, receives the publications of the current page in server order, each
		 * one already written to the database.
		 */
		public void onSuccess(List<Publication> listNewspaper);

		/**
		 * errorCode is an HTTP status, the body's meta code, 404 for an empty store response, or -1
		 * when no status is available.
		 */
		public void onError(int errorCode);
	}

	/**
	 * Callback pair for storeInfo. onError receives the HTTP status, 404 when there is no response
	 * or body, or -1 on an exception or missing data.
	 */
	public interface StoreInfoListener {
		/**
		 * The list passed here is the parsed server list. Each entry has already been saved as a
		 * Store row tagged with the requested brand code.
		 */
		public void onSuccess(List<StoreInfoResponse.Store> storeList);

		public void onError(int errorCode);
	}

    /**
     * Shared by sharePublication and likePublication. onSuccess takes no data because each process
     * method applies the reply to the database itself. onError receives the HTTP status or -1.
     */
    public interface CatalogSharingListener {
        public void onSuccess();
        public void onError(int errorCode);
    }

	// Variables
    private Context context;
	/**
	 * Holds the list request that is in flight, so that a new retrieveAllPublication call can
	 * cancel it before starting another. The single-publication, share, like and store requests
	 * are not kept here.
	 */
	private Future<Response<JsonObject>> futureRetrieveNewspaper;


    /**
     * Returns the local part of the first Google account's e-mail address, or null
     * */
    public String getUsername() {
        String username = null;

        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        // Only the first account of type "com.google" is used, and the name is cut at the first
        // "@". For example, "name@host" gives "name". With no such account, null is returned.
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            String[] parts = possibleEmails.get(0).split("@");
            if(parts.length > 0 && parts[0] != null)
                username = parts[0];
        }
        return username;
    }

    /**
     * The token is read from the UserSettings row at the moment the body is built. getUserSettings
     * throws if that row is missing, before any request is sent.
     */
    JsonObject likePublicationJsonBody(int publicationId, boolean likeAction){

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("publicationId", publicationId);
        jsonObject.addProperty("token", getUserSettings(context).getSettingsToken());
        jsonObject.addProperty("likeAction", likeAction);

        Log.i("like body requests:", "body request: publicationId=" + publicationId + ", likeAction=" + likeAction);

        return jsonObject;
    }

    /**
     * The body combines the session token, the publication id and a nested userFacebook object.
     * Its shape is shown in the comment further down.
     */
    JsonObject sharePublicationJsonBody(int publicationId){
        UserSettings prefs = getUserSettings(context);
        String token = prefs.getSettingsToken();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("publicationId", publicationId);

        // The social id and access token come from the preferences returned by
        // BaseUtils.getFacebookPreferences. userFacebook turns missing keys into empty strings.
        SharedPreferences preferences = BaseUtils.getFacebookPreferences(context);
        JsonObject userFacebook = userFacebook(preferences);
        jsonObject.add("userFacebook", userFacebook);

        // {"token":"12345445","publicationId":2000, "userFacebook":{"facebookId":"","facebookToken":""}}
        Log.i(BaseUtils.TAG, "facebook request json for publication: " + publicationId);
        return jsonObject;
    }

    /**
     * Reads the keys "facebookId" and "facebookAccessToken". Each one defaults to an empty string
     * when absent, so both properties are always present in the object.
     */
    public JsonObject userFacebook(SharedPreferences preferences){
        JsonObject jsonUserFacebook = new JsonObject();

        String facebookId = preferences.getString("facebookId", "");
        String facebookToken = preferences.getString("facebookAccessToken", "");
        jsonUserFacebook.addProperty("facebookId", facebookId);
        jsonUserFacebook.addProperty("facebookToken", facebookToken);

        return jsonUserFacebook;
    }

	/**
	 * Produces the body {"token": ...} used by the list, brand and store-style requests. The debug
	 * log line is written only when BaseServerManager.isDebug is set.
	 */
	public JsonObject getSessionTokenRequest(UserSettings prefs) throws JSONException {
		JsonObject jsonObject = new JsonObject();
		if (BaseServerManager.isDebug)
			Log.i(BaseUtils.TAG, "token retrieve publication requested");
		jsonObject.addProperty("token", prefs.getSettingsToken());
		return jsonObject;
	}


	/**
	 * Posts the token to the single-publication URL for this id. The reply is handed to
	 * processSinglePublicationResponse, which creates or updates the local row and then calls the
	 * listener.
	 */
	public void retrieveSinglePublication(final int id, final PublicationServerListener publicationServerListener) {
		UserSettings prefs = getUserSettings(context);
		String token = prefs.getSettingsToken();

		String url = getsinglePublicationURL(id);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);

		// This future is not stored in futureRetrieveNewspaper, so calls for different ids run
		// side by side and none cancels another.
		Ion.with(context)
		.load(url)
        .setJsonObjectBody(jsonObject)
		.asJsonObject()
		.withResponse()
		.setCallback(new FutureCallback<Response<JsonObject>>() {
			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
                processSinglePublicationResponse(id, result, e , publicationServerListener);
            }
		});

	}


	/**
	 * The URL is chosen by the caller. category_code and deleteOld are passed on to
	 * processPublicationJson, and stale rows are pruned only when deleteOld is true and
	 * category_code is null.
	 */
	public void retrieveAllPublication(final String url, final String category_code, final boolean deleteOld, final PublicationServerListener publicationServerListener) {
		final UserSettings userSettings = getUserSettings(context);

		// Cancels any earlier list request still held here before starting the new one. This keeps
		// at most one list request tracked at a time.
		if (futureRetrieveNewspaper != null) {
			futureRetrieveNewspaper.cancel();
			futureRetrieveNewspaper = null;
		}

		// Both charset headers ask for UTF-8 JSON. The token body is built by
		// getSessionTokenRequest before Ion sends anything.
		try {
			futureRetrieveNewspaper = Ion.with(context).load(url).setHeader("Content-Type", "application/json;charset=UTF-8")
			.setHeader("Accept-Charset", "utf-8")
            .setJsonObjectBody(getSessionTokenRequest(userSettings))
			.asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
				@Override
				public void onCompleted(Exception e, Response<JsonObject> result) {
                    processPublicationResponse(result, e, url,category_code, deleteOld,publicationServerListener);
                }

			});
		} catch (JSONException e) {
			// If building the body throws, no request is made and the listener is never called, so
			// the caller gets no callback at all.
			e.printStackTrace();
		}
	}



    /**
     * Sends the token, the publication id and the social credentials. On a 200 reply,
     * processSharePublicationResponse stores the new token and the user info the server returns.
     */
    public void sharePublication(final int publicationId, final CatalogSharingListener catalogSharingListener){
        String url = getUrlSharePublication();

        // Ion request logging is switched on at DEBUG level under the tag "share".
        Ion.with(context).load(url)
                .setLogging("share", Log.DEBUG)
                .setJsonObjectBody(sharePublicationJsonBody(publicationId))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                            processSharePublicationResponse(result, e, catalogSharingListener);
            }
        });

    }

    /**
     * The likeAction flag goes only into the request body. The local like count is then toggled in
     * processLikePublicationResponse, based on the stored canLike flag.
     */
    public void likePublication(final int publicationId, final boolean likeAction, final CatalogSharingListener catalogSharingListener) {
        String url = getUrlLikePublication();

        // This uses the same "share" logging tag as sharePublication, so the two requests show up
        // together in the log.
        Ion.with(context).load(url)
                .setLogging("share", Log.DEBUG)
                .setJsonObjectBody(likePublicationJsonBody(publicationId, likeAction))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                processLikePublicationResponse(result, e, publicationId, catalogSharingListener);
            }
        });

    }

	/**
	 * Fetches the stores of a brand, sending the saved token as the body. processStoreInfoResponse
	 * saves each returned store with this brand code.
	 */
	public void storeInfo(final String brandCode, final StoreInfoListener storeInfoListener) {

		final String url = getStoreInfoURL(brandCode);

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("token", getUserSettings(context).getSettingsToken());

		Ion.with(context).load(url)
        .setLogging("store_info", Log.DEBUG)
        .setJsonObjectBody(jsonObject)
        .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
			@Override
			public void onCompleted(Exception e, Response<JsonObject> result) {
                processStoreInfoResponse(brandCode, result, e, storeInfoListener);
            }
		});

	}

    /**
     * Fetches the brand list and parses it straight into CategoryListResponse through a Gson
     * TypeToken. It then rebuilds the Category table and calls runAfter.
     */
    public void retrieveBrandList(final Context context, final RuntimeExceptionDao<Category, Integer> categoryRuntimeExceptionDao, UserSettings prefs, final Runnable runAfter) throws JSONException {
        String url = getUrlCategoryList();

        try {
            Ion.with(context).load(url).setJsonObjectBody(getSessionTokenRequest(prefs)).as(new TypeToken<CategoryListResponse>() {
            }).withResponse().setCallback(new FutureCallback<Response<CategoryListResponse>>() {
                public void onCompleted(final Exception e, final Response<CategoryListResponse> response) {

                    // The table rebuild and the inserts run on a new plain Thread, not on Ion's
                    // callback thread. runAfter therefore runs on that background thread, and any
                    // UI work inside it has to be posted by the caller.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                // Success needs three things: no exception, HTTP 200, and the
                                // body's meta code equal to the string "200". Because e is checked
                                // first, response is never read when the request failed.
                                if (e == null && response.getHeaders().code() == 200 && response.getResult().meta.code.equals("200")) {
                                    // The Category table is dropped and recreated, so the new list
                                    // fully replaces the old brands. The drop happens before any
                                    // new row is inserted.
                                    TableUtils.dropTable(categoryRuntimeExceptionDao.getConnectionSource(), Category.class, false); // delete the
                                    // table
                                                    // and recreate
                                                    // it
                                    TableUtils.createTable(categoryRuntimeExceptionDao.getConnectionSource(), Category.class);

                                    // If data is null, the loop throws. The outer catch logs the
                                    // error and still calls runAfter.
                                    List<CategoryListResponse.CategoryData> categoryList = response.getResult().data;
                                    for (CategoryListResponse.CategoryData category : categoryList) {
                                        // Each brand is saved in its own try block, so one bad
                                        // entry is logged and skipped while the rest are still
                                        // stored.
                                        try {
                                            Log.i(BaseUtils.TAG, "category: " + category.name);

                                            Category catDb = new Category();
                                            catDb.setCode(category.code);
                                            catDb.setName(category.name);
                                            // The thumbnail URL is taken from the first
                                            // thumbnail's at3x image. Any missing link in that
                                            // chain throws, and the brand is then stored without a
                                            // thumbnail.
                                            try {
                                                catDb.setThumbnailUrl(category.thumbnailImages.get(0).images.at3x.url);
                                            } catch (Exception ex) {

                                            }

                                            categoryRuntimeExceptionDao.createOrUpdate(catDb);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (e != null)
                                        e.printStackTrace();
                                }
                                // runAfter is called on the success path and also when the
                                // response is rejected, so the caller can continue either way.
                                runAfter.run();
                            } catch (Exception ex) {
                                if (BaseServerManager.isDebug)
                                    Log.i(BaseUtils.TAG, "Error: retrieve list result data images" + ex.toString());
                                ex.printStackTrace();
                                runAfter.run();
                            }
                        }
                    }).start();

                }
            });
        } catch (Exception e) {
            // If building or starting the request throws, runAfter is called right away on the
            // calling thread.
            e.printStackTrace();
            runAfter.run();
        }

    }

    /**
     * Offers to add an account of type "com.google". Choosing Yes opens the system add-account
     * flow. When that flow finishes, the app's launch intent is started with NEW_TASK and
     * CLEAR_TOP, and the current activity is finished. Choosing No only finishes the activity.
     */
    public static void popupAddPlayAccount(final Activity activity) {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(activity);
        helpBuilder.setTitle("Add Gmail account");
        helpBuilder
                .setMessage("These options rely on a Gmail account, but you don't seem to have one configured. Would you like to configure one now?");


        helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                AccountManager acm = AccountManager.get(activity.getApplicationContext());
                acm.addAccount("com.google", null, null, null, activity, new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                // The callback runs when the add-account flow finishes, whatever
                                // the outcome. The future is not read, so the app restarts even if
                                // no account was added.
                                Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.finish();
                                activity.startActivity(i);
                            }
                        }, null);
            }
        });
        helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                activity.finish();
            }
        });


        // Remember, create doesn't show the dialog
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }


    /**
     * The reply body is not read. On HTTP 200, the stored publication's like count is toggled
     * using its canLike flag. For example, 10 likes with canLike true becomes 11 with canLike
     * false, and 10 with canLike false becomes 9 with canLike true.
     */
    private void processLikePublicationResponse(Response<JsonObject> result, Exception e, int publicationId, CatalogSharingListener catalogSharingListener){
        try {
            if (e == null) {
                if (result != null && result.getResult() != null && (result.getHeaders().code() == 200)) {

                    int totalLikesFix = 0;
                    // queryForId returns null when the publication is not stored. The next line
                    // then throws, and the outer catch reports -1.
                    Publication pub = this.getPublicationDao(context).queryForId(publicationId);
                    int totalLikes = pub.getTotalLikes();
                    if(pub.getCanLike()){
                        totalLikesFix = totalLikes + 1;
                        pub.setCanLike(false);
                    }else{
                        totalLikesFix = totalLikes - 1;
                        pub.setCanLike(true);
                    }

                    pub.setTotalLikes(totalLikesFix);
                    this.getPublicationDao(context).update(pub);

                    catalogSharingListener.onSuccess();
                } else {
                    // A reply without status 200 reports that status. A missing result or missing
                    // headers reports -1.
                    if(result != null && result.getHeaders() != null){
                        catalogSharingListener.onError(result.getHeaders().code());
                    }else{
                        catalogSharingListener.onError(-1);
                    }
                }
            }else{
                catalogSharingListener.onError(-1);
            }
        }catch (Exception ex){
            catalogSharingListener.onError(-1);
        }
    }


    /**
     * On HTTP 200, the reply's data.token replaces the saved session token, and data.user is
     * passed to LoginEmailFragment.saveUserInfo before onSuccess is called.
     */
    private void processSharePublicationResponse(Response<JsonObject> result, Exception e, CatalogSharingListener catalogSharingListener){
        try {
            if (e == null && result.getException() == null) {
                if (result != null && result.getResult() != null && (result.getHeaders().code() == 200)) {
                    JsonObject resultJson = result.getResult();
                    UserSettings prefs = getUserSettings(context);
                    // A missing data, token or user field throws. The catch then reports -1, and
                    // any token already saved before the failure stays saved.
                    JsonObject data = resultJson.get("data").getAsJsonObject();
                    JsonElement token = data.get("token");

                    prefs.setSettingsToken(token.getAsString());
                    getUserSettingDao().update(prefs);

                    JsonObject userJson = data.get("user").getAsJsonObject();
                    LoginEmailFragment.saveUserInfo(userJson, context);

                    catalogSharingListener.onSuccess();
                } else {
                    if(result != null && result.getHeaders() != null){
                        catalogSharingListener.onError(result.getHeaders().code());
                    }else{
                        catalogSharingListener.onError(-1);
                    }
                }
            }else{
                catalogSharingListener.onError(-1);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            catalogSharingListener.onError(-1);
        }

    }


    /**
     * Passes a 200 reply with a body to processPublicationJson. Otherwise it reports an error
     * code, which is always -1 or a non-200 HTTP status.
     */
    void processPublicationResponse(Response<JsonObject> result, Exception e, String url, String categoryCode, boolean deleteOld,PublicationServerListener publicationServerListener){
        try {
            if (e == null && result != null && result.getResult() != null && result.getHeaders() != null && (result.getHeaders().code() == 200)) {
                JsonObject jsonObject = result.getResult();

                processPublicationJson(jsonObject, url, categoryCode, deleteOld, publicationServerListener);
            } else {

                int errorCode = -1;
                // A 200 status with no body gives -1, because only non-200 statuses are passed
                // through as the error code.
                if (result != null && result.getHeaders() != null && result.getHeaders().code() != 200 ){
                    errorCode = result.getHeaders().code();
                }
                publicationServerListener.onError(errorCode);
            }
        }catch (Exception ex){
            publicationServerListener.onError(-1);
        }
    }

    /**
     * Parses the page with Gson and checks meta.code. It stores the paging state, creates or
     * updates a Publication row for each item, optionally prunes rows missing from the reply, and
     * returns the page list.
     */
    void processPublicationJson(JsonObject response, final String url, String categoryCode, boolean deleteOld, PublicationServerListener publicationServerListener){
        UserSettings userSettings = getUserSettings(context);

        try {

            PublicationResponse publicationResponse = new Gson().fromJson(response, PublicationResponse.class);
            PublicationResponse.Meta metaResponse = publicationResponse.meta;
            int code = metaResponse.code;

            if (code == 200) {
                String nextPage = metaResponse.nextUrl;
                // The next-page URL goes into the static StoreFragment.nextPublicationURL, and a
                // null value is stored as an empty string. It is overwritten on every successful
                // page.
                StoreFragment.nextPublicationURL = (nextPage == null) ? "" : nextPage;
                userSettings.setSettingsNewsHasPaging(metaResponse.hasPaging);
                getUserSettingDao().update(userSettings);

                // Delete old Newspaper
                ArrayList<Integer> listNewPublicationIDToKeep = new ArrayList<Integer>();

                List<Publication> listNewspaper = new ArrayList<Publication>();

                for (int i = 0; i < publicationResponse.data.size(); i++) {

                    PublicationResponse.Data data = publicationResponse.data.get(i);
                    listNewPublicationIDToKeep.add(data.id);

                    // Whether a row already exists decides the path. Unknown ids are created and
                    // flagged as new, and known ids are updated in place.
                    Publication publicationPreviousEntry = this.getPublicationDao(context).queryForId(data.id);

                    Publication publication;
                    if (publicationPreviousEntry == null) {

                        publication = new Publication(data.id, data.title, data.description);

                        // The flag is set on the in-memory settings object only. It reaches the
                        // database through the update that follows the loop.
                        userSettings.setSettingsNewNewspaper(true); // Show a
                        // notification
                        // when
                        // the user enter in the library


                        createPublicationCategory(data, publication);

                        publication = setPublicationFields(data, publication, false);
                        listNewspaper.add(publication);
                    } else {
                        publication =  publicationPreviousEntry;

                        publication = setPublicationFields(data, publication, true);

                        listNewspaper.add(publication);
                    }

                }
                // Saved again, so a new-publication flag set in the loop is kept.
                getUserSettingDao().update(userSettings);

                // Pruning happens only after every item on the page has been stored, so an
                // exception part-way through the loop skips it.
                if (deleteOld) {
                    deleteOldPublication(categoryCode, listNewPublicationIDToKeep);
                }

                publicationServerListener.onSuccess(listNewspaper);
            } else if(code == 403 ){
                publicationServerListener.onError(code);
            } else {
                publicationServerListener.onError(code);
            }
        } catch (Exception ex) {
            // Any parse or database error ends with onError(-1). Rows already written for earlier
            // items on the page are not rolled back.
            Log.e("error", "pub_error", ex);

            ex.printStackTrace();

            publicationServerListener.onError(-1);
        }
    }

    /**
     * Links a publication to the categories in the reply. A code is added only if no
     * PublicationCategory row with that code already exists for this publication. For example,
     * stored {A} and incoming {A, B} creates only B.
     */
    void createPublicationCategory( PublicationResponse.Data data, Publication publication){

        // Stored links are looked up through the "newspaper_category_id" column, matched against
        // the publication object.
        List<PublicationCategory> publicationCatList = getPublicationCategoryDao(context).queryForEq("newspaper_category_id", publication);
        // Get Category
        List<PublicationResponse.Category> categories = data.categories;
        // If data.categories is null this throws. The exception propagates to
        // processPublicationJson, which reports -1.
        if (categories.size() > 0) {
            for (PublicationResponse.Category catItem : categories) {
                boolean isStoredCat = false;
                if (publicationCatList != null && publicationCatList.size() > 0) {
                    for (PublicationCategory catDB : publicationCatList) {
                        if (catDB.getCategoryCode().equals(catItem.code)) {
                            isStoredCat = true;
                        }
                    }
                }

                if (!isStoredCat) {
                    PublicationCategory newspaperCategory = new PublicationCategory(publication, catItem.name, catItem.code);
                    getPublicationCategoryDao(context).createIfNotExists(newspaperCategory);
                }
            }
        }
    }

    /**
     * Copies server fields onto the publication, resets the product and bibliographic fields to
     * defaults, saves a new cover, and then writes the row. The update flag picks update or
     * create, and it also controls whether the old cover is deleted first.
     */
    Publication setPublicationFields(PublicationResponse.Data data, Publication publication, boolean update){
        publication.setProductDefaultAmount(0.0);
        publication.setProductDefaultCcy("");
        // The description is cleared here and then set again from data.description further down,
        // so the later line wins.
        publication.setProductDescription("");
        publication.setProductPackageNAme("");
        publication.setProductTitle("");
        publication.setProductId("");
        publication.setProductPayload("");

        publication.setRequireSubscription(data.requireSubscription);
        publication.setStartDate(data.startDate);
        publication.setTitle(data.title);
        publication.setProductDescription(data.description);
        publication.setPriceAmount(data.price);
        // brand must be present in the reply, or the call throws before anything is saved.
        publication.setBrandName(data.brand.name);
        publication.setBrandCode(data.brand.code);
        publication.setTotalComments(data.totalComments);
        publication.setTotalLikes(data.totalLikes);
        publication.setLanguage("");
        publication.setPages(data.pages);
        publication.setPublisher("");
        publication.setAuthor("");
        publication.setIsbn("");

        publication.setCanLike(data.canLike);
        publication.setPdfSizeConverted(data.fileSize);
        publication.setSeries("");
        publication.setSeller("");

        // Create and Save Cover
        PublicationCover newspaperCover = new PublicationCover(
                publication,
                "",
                "",

                data.coverImage.images.small.url,
                data.coverImage.images.small.height,
                data.coverImage.images.small.width,

                data.coverImage.images.medium.url,
                data.coverImage.images.medium.height,
                data.coverImage.images.medium.width,

                data.coverImage.images.large.url,
                data.coverImage.images.large.height,
                data.coverImage.images.large.width,
                0);

        // The cover is attached before the publication is created or updated, so the saved row
        // refers to it.
        publication.setCover(newspaperCover);
        // Every call inserts a new cover row; an existing publication's old rows are deleted first.
        if (update && publication.getCoverImage() != null) {
            getPublicationCoverDao(context).delete(publication.getCoverImage());
        }
        getPublicationCoverDao(context).create(newspaperCover);

        publication.setCanDownload(data.canDownload);

        // A new publication is inserted here. Callers that pass true must pass a row that already
        // exists.
        if (update) {
            getPublicationDao(context).update(publication);
        } else {
            getPublicationDao(context).create(publication);
        }

        // The PDF link is set last, and setPublicationPDF runs one more update on the row that was
        // just saved.
        setPublicationPDF(data, publication);

        return publication;
    }

    /**
     * Runs only when no category code is given. Every stored publication whose id is missing from
     * the latest reply is removed, except those being downloaded or with a PDF kept in memory,
     * which are marked deleted-from-CMS instead. For example, keep [1, 2] and stored [1, 2, 3]
     * means row 3 is deleted or marked.
     */
    void deleteOldPublication(String categoryCode, List<Integer> listNewPublicationIDToKeep){
        if (categoryCode == null) {

            List<Publication> listNewspapersInDb = this.getPublicationDao(context).queryForAll();
            for (Publication publication : listNewspapersInDb) {
                if (!listNewPublicationIDToKeep.contains(publication.getPublicationId())) {
                    if (!publication.isInProgress() && !publication.isPdfInMemory()) {
                        this.getPublicationDao(context).delete(publication);
                    } else {
                        publication.setDeletedFromCMS();
                        this.getPublicationDao(context).update(publication);
                    }
                }
            }
        }
    }

    /**
     * A downloadable publication gets its full content link, and any other gets its sample link.
     * Both are built as url + "?sig=" + sig, so url "u" with sig "s" becomes "u?sig=s". If the
     * chosen content is absent, the row is left unchanged.
     */
    public void setPublicationPDF(PublicationResponse.Data data, Publication publication){
        PublicationResponse.Content content;
        boolean isSample = false;
        if (data.canDownload) {
            if ((content = data.content) != null) {
                publication.setPdfUrl(content.url + "?sig=" + content.sig);
                publication.setPdfSize(content.size);
                publication.setIsSample(isSample);
                this.getPublicationDao(context).update(publication);
            }
        } else if ((content = data.sample) != null) {
            publication.setPdfUrl(content.url + "?sig=" + content.sig);
            publication.setPdfSize(content.size);
            isSample = true;
            publication.setIsSample(isSample);
            this.getPublicationDao(context).update(publication);
        }
    }

    /**
     * Passes a 200 reply with a body to processSinglePublicationJson. Otherwise it reports the
     * HTTP status when headers exist, or -1.
     */
    void  processSinglePublicationResponse(int id, Response<JsonObject> result, Exception e, PublicationServerListener publicationServerListener){
        try {
            if (e == null && result != null && result.getResult() != null && (result.getHeaders().code() == 200)) {
                JsonObject jsonObject = result.getResult();

                processSinglePublicationJson(id, jsonObject, publicationServerListener);
            } else {
                int errorCode = -1;
                // Here the status is passed on even when it is 200. So a 200 reply with no body
                // reports onError(200).
                if(result != null && result.getHeaders() != null){
                    errorCode = result.getHeaders().code();
                }

                publicationServerListener.onError(errorCode);
            }
        }catch (Exception ex){
            publicationServerListener.onError(-1);
        }
    }

    /**
     * Parses a single-item reply. A non-200 meta code is reported as it is, and a missing data
     * object is reported as -1.
     */
    private void  processSinglePublicationJson(int id, JsonObject response, PublicationServerListener publicationServerListener){

        try{
            SinglePublicationResponse singlePublicationResponse = new Gson().fromJson(response, SinglePublicationResponse.class);
            PublicationResponse.Meta metaResponse = singlePublicationResponse.meta;
            PublicationResponse.Data data = singlePublicationResponse.data;

            if(metaResponse.code == 200){
                if(data != null){
                    Publication stored = getPublicationDao(context).queryForId(id);
                    // The server's id is not read here. The row uses the id that was requested.
                    Publication publication = (stored == null) ? new Publication(id, data.title, data.description) : stored;
                    publication = setPublicationFields(data, publication, stored != null);

                    // On success the listener receives null, not a list. Callers of
                    // retrieveSinglePublication must not iterate it. A stored row is updated, any
                    // other is created.
                    publicationServerListener.onSuccess(null);
                }else{
                    publicationServerListener.onError(-1);
                }

            }else{
                publicationServerListener.onError(metaResponse.code);
            }
        }catch (Exception e){
            publicationServerListener.onError(-1);
        }
    }

    /**
     * The result is a raw Response and its body is cast to JsonObject. A missing result or body
     * gives 404, an exception inside the response gives -1, and a non-200 status is passed on.
     */
    void processStoreInfoResponse(String brandCode, Response result, Exception exception, StoreInfoListener storeInfoListener){
        if(exception == null){
            if(result != null && result.getResult() != null){
                // The status is read before the response's own exception is checked, but it is
                // used only after that check passes.
                int code = result.getHeaders().code();
                JsonObject storeInfoJson = (JsonObject) result.getResult();
                Exception respException = result.getException();

                if(respException == null) {
                    if(code == 200){
                        StoreInfoResponse storeInfoResponse = new Gson().fromJson(storeInfoJson, StoreInfoResponse.class);

                        List<StoreInfoResponse.Store> resulStoreList = storeInfoResponse.data;
                        // A reply without a data list reports -1 and stores nothing.
                        if (resulStoreList == null) {
                            storeInfoListener.onError(-1);
                            return;
                        }
                        for(StoreInfoResponse.Store store: resulStoreList){
                            Store storeDB = new Store();

                            storeDB.setStoreId(store.id);
                            storeDB.setStoreName(store.storeName);
                            storeDB.setPhone1(store.phone1);
                            storeDB.setBrandCode(brandCode);
                            storeDB.setPhone2(store.phone2);
                            storeDB.setTown(store.town);
                            storeDB.setStreet(store.street);
                            storeDB.setLocationLat(store.locationLatitude);
                            storeDB.setLocationLong(store.locationLongitude);

                            // A store with no business hours is stored without them.
                            storeDB.setBusinessHours(store.storeBusinessHours == null ? null : store.storeBusinessHours.toString());

                            // Stores are written with createOrUpdate, so repeated calls refresh
                            // matching rows. Stores the server no longer returns are not removed
                            // here.
                            getStoreDao().createOrUpdate(storeDB);
                        }

                        storeInfoListener.onSuccess(resulStoreList);
                    }else{
                        storeInfoListener.onError(code);
                    }

                }else{
                    storeInfoListener.onError(-1);
                }
            }else{
                storeInfoListener.onError(404);
            }
        }else{
            exception.printStackTrace();
            storeInfoListener.onError(-1);
        }
    }

    //Database
    protected static DatabaseHelper getHelper(Activity activity) {
        DatabaseHelper helperDB = null;
        if (helperDB == null) {
            // OpenHelperManager hands out the one shared DatabaseHelper for the app, creating it
            // on first use.
            helperDB = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return (helperDB);
    }


	// Dao Container
	public RuntimeExceptionDao<UserSettings, Integer> getUserSettingDao() {
		// Unlike the other DAO getters, this one goes through BaseServerManager.getHelper with the
		// plain Context, without casting it to Activity.
		return BaseServerManager.getHelper(context).getUserSettingsRuntimeDao();
	}

    public UserSettings getUserSettings(Context context){
        RuntimeExceptionDao<UserSettings, Integer> userSettingsDao = getUserSettingDao();
        // Expects the settings row whose userSettingsId is UserSettings.SETTINGS_ID. If that row
        // is missing, get(0) throws IndexOutOfBoundsException and the calling request fails before
        // it is sent.
        return userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
    }


    public RuntimeExceptionDao<Publication, Integer> getPublicationDao(Context context) {
        // The cast fails with ClassCastException when the context is not an Activity. This DAO
        // backs every publication read and write in this class.
        return getHelper((Activity) context).getNewspaperRuntimeDao();
    }

    public RuntimeExceptionDao<PublicationCover, Integer> getPublicationCoverDao(Context context) {
        // Covers are created in setPublicationFields, and an existing publication's previous cover
        // is deleted there first.
        return getHelper((Activity) context).getNewspaperCoverRuntimeDao();
    }


    public RuntimeExceptionDao<PublicationCategory, Integer> getPublicationCategoryDao(Context context) {
        // Used only by createPublicationCategory, to find existing links and add new ones.
        return getHelper((Activity) context).getNewspaperCategoryRuntimeDao();
    }

    public RuntimeExceptionDao<Store, Integer> getStoreDao(){
        // Uses the constructor's context, unlike the three getters above, which take it as a
        // parameter.
        return getHelper((Activity) context).getStoreRuntimeDao();
    }

}
