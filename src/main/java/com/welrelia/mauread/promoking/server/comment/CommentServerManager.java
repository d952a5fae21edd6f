/*
 * Sends comment requests to a proxy server with Ion and reports the outcome through two listener
 * interfaces: adding, listing a publication's comments, deleting and reporting. Each JSON request
 * body carries the token from the single locally stored UserSettings row, read through ORMLite
 * DAOs. The URL builders read the static resources field, so getCommentServerManagerInstance must
 * run before any request. Listing sends the publication's stored timestamp as the ts parameter and
 * pages through CommentActivity.nextURL: processResponse sets it from the response, and the next
 * listPublicationCommentsRequest uses it once and clears it.
 */
package com.welrelia.mauread.promoking.server.comment;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.comment.CommentActivity;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.comment.data.ListCommentsResponse;
import com.welrelia.mauread.promoking.server.comment.data.SingleCommentResponse;

import java.util.List;

public class CommentServerManager {

    /**
     * Shared tag for this class's log lines and for Ion's request logging.
     */
    static final String REQ_TAG = "prK_tag";

    /**
     * The system property "promoking.server" overrides the default live address when it is set.
     */
    private static String liveServerURL = System.getProperty("promoking.server", "https://api.server.example/reader/proxy/");
    private static String serverURLDebug = "http://debug.server.example/reader/proxy/";

    /**
     * The flag is read on every call, so changing BaseServerManager.isLiveServer affects the next
     * URL that is built.
     */
    public static String getServerURL() {
        return BaseServerManager.isLiveServer ? liveServerURL : serverURLDebug;
    }

    /**
     * Created on the first call to getCommentServerManagerInstance and returned by every later
     * call.
     */
    static CommentServerManager commentServerManager;

    /**
     * Both static fields are overwritten on every getCommentServerManagerInstance call, so
     * requests run with the context of the most recent caller.
     */
    static Context mContext;
    static Resources resources;

    private CommentServerManager(Context context) {
        mContext = context;
    } // singleton

    /**
     * Refreshes the context and resources even when the instance already exists, and then returns
     * that same instance. A null Resources is only logged, and only in debug builds.
     */
    public static CommentServerManager getCommentServerManagerInstance(Context context) {
        mContext = context;
        resources = mContext.getResources();
        if (BaseServerManager.isDebug) {
            if (resources == null) {
                Log.d(REQ_TAG, "resources is null");
            }
        }
        if (commentServerManager == null) {
            commentServerManager = new CommentServerManager(context);
            return commentServerManager;
        } else {
            return commentServerManager;
        }
    }

    /**
     * The context argument is not read; the result is the server base plus the path plus the
     * server_base_name string resource, taken from the static resources field.
     */
    public static String getAddCommentURL(Context context) {
        StringBuilder commentUrl = new StringBuilder(getServerURL());
        commentUrl.append("publication/comment/add/");
        commentUrl.append(resources.getString(R.string.server_base_name));

        return commentUrl.toString();
    }

    /**
     * listPublicationCommentsRequest appends "?ts=" plus a timestamp to this URL.
     */
    public static String getPublicationCommentURL() {
        StringBuilder commentUrl = new StringBuilder(getServerURL());
        commentUrl.append("publication/comments/");
        commentUrl.append(resources.getString(R.string.server_base_name));

        return commentUrl.toString();
    }

    public static String getListCommentURL() {
        StringBuilder commentUrl = new StringBuilder(getServerURL());
        commentUrl.append("publication/comments/list/");
        commentUrl.append(resources.getString(R.string.server_base_name));

        return commentUrl.toString();
    }

    public static String getDeleteCommentURL() {
        StringBuilder commentUrl = new StringBuilder(getServerURL());
        commentUrl.append("publication/comment/delete/");
        commentUrl.append(resources.getString(R.string.server_base_name));

        return commentUrl.toString();
    }

    /**
     * The report request sends the same body as a delete, built by getDeleteCommentJson.
     */
    public static String getReportCommentURL() {
        StringBuilder commentUrl = new StringBuilder(getServerURL());
        commentUrl.append("publication/comment/report/");
        commentUrl.append(resources.getString(R.string.server_base_name));

        return commentUrl.toString();
    }

    /**
     * Request body for a new comment: the token, plus the publication id, text and rating taken
     * from the Comment.
     */
    JsonObject getAddCommentJson(UserSettings userSettings, Comment comment) {
        JsonObject json = new JsonObject();
        json.addProperty("token", userSettings.getSettingsToken());
        json.addProperty("publicationId", comment.getPublicationId());
        json.addProperty("comment", comment.getComment());
        json.addProperty("rating", comment.getRating());

        return json;
    }

    JsonObject getPublicationCommentJson(UserSettings userSettings, String publicationId) {
        JsonObject json = new JsonObject();
        json.addProperty("token", userSettings.getSettingsToken());
        json.addProperty("publicationId", publicationId);

        return json;
    }

    JsonObject getListCommentJson(UserSettings userSettings) {
        JsonObject json = new JsonObject();
        json.addProperty("token", userSettings.getSettingsToken());

        return json;
    }

    /**
     * Shared by deleteComment and reportComment, so both send the token plus
     * "publicationCommentId".
     */
    JsonObject getDeleteCommentJson(UserSettings userSettings, String publicationCommentId) {
        JsonObject json = new JsonObject();
        json.addProperty("token", userSettings.getSettingsToken());
        json.addProperty("publicationCommentId", publicationCommentId);

        return json;
    }

    /**
     * Throws before any request is sent if no UserSettings row exists, because getUserSetting
     * calls get(0) on the query result.
     */
    public void addCommentRequest(final Comment comment, final SingleCommentListener requestListener) {
        UserSettings userSettings = getUserSetting();
        if (BaseServerManager.isDebug) {
            Log.i("cmmnt_tag", "Add comment Request url: \n" + getAddCommentURL(mContext));
            // the session token is left out of the logged body
            JsonObject loggedBody = getAddCommentJson(userSettings, comment);
            loggedBody.remove("token");
            Log.i("cmmnt_tag", "Add comment Request body: \n" + loggedBody);
        }
        // Ion runs the request asynchronously; the listener is called later, from the completion
        // callback.
        Ion.with(mContext)
                .load(getAddCommentURL(mContext))
                .setLogging(REQ_TAG, Log.DEBUG)
                .setJsonObjectBody(getAddCommentJson(userSettings, comment))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processSingleCommentResponse(result, e, requestListener);
                    }
                });
    }

    /**
     * ts defaults to "-1" when the publication is not stored locally or has an empty timestamp. A
     * stored timestamp of "1500" with no pending page gives the comments URL followed by
     * "?ts=1500".
     */
    public void listPublicationCommentsRequest(final String publicationId, final ListCommentsListener requestListener) {
        UserSettings userSettings = getUserSetting();
        String ts = "-1";
        final Publication publication = getPublication(publicationId);
        if(publication != null){
            String lastTs = publication.getTimestamp();
            if(lastTs != null && lastTs.length() > 0){
                ts = lastTs;
            }
        }
        String currentURL;
        // A pending next-page URL is taken to already hold a query string, so ts is added with
        // "&". Clearing the URL makes a later call start again from the first page unless
        // processResponse stores a new one.
        if(CommentActivity.nextURL != null && CommentActivity.nextURL.length() > 0){
            currentURL = CommentActivity.nextURL;
            currentURL += "&ts=" + ts;
            CommentActivity.nextURL = null;
        }else{
            currentURL = getPublicationCommentURL();
            currentURL += "?ts="+ts;
        }
        // the session token is left out of the logged body
        JsonObject loggedBody = getPublicationCommentJson(userSettings, publicationId);
        loggedBody.remove("token");
        Log.d(this.toString(), "request body: " + loggedBody);
        Ion.with(mContext)
                .load(currentURL)
                .setLogging(REQ_TAG, Log.DEBUG)
                .setJsonObjectBody(getPublicationCommentJson(userSettings, publicationId))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // The publication looked up before the request is passed on, so the
                        // response can update its stored timestamp.
                        processResponse(result, e, requestListener, publication);
                    }
                });
    }

    public void deleteComment(final String publicationCommentId, final SingleCommentListener requestListener) {
        UserSettings userSettings = getUserSetting();
        Ion.with(mContext)
                .load(getDeleteCommentURL())
                .setLogging(REQ_TAG, Log.DEBUG)
                .setJsonObjectBody(getDeleteCommentJson(userSettings, publicationCommentId))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processSingleCommentResponse(result, e, requestListener);
                    }
                });
    }

    public void reportComment(final String publicationCommentId, final SingleCommentListener requestListener) {
        UserSettings userSettings = getUserSetting();
        Ion.with(mContext)
                .load(getReportCommentURL())
                .setLogging(REQ_TAG, Log.DEBUG)
                .setJsonObjectBody(getDeleteCommentJson(userSettings, publicationCommentId))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        processSingleCommentResponse(result, e, requestListener);
                    }
                });
    }

    /**
     * A missing response, result body or headers gives onError(-1) whether or not e is set. A
     * non-200 status gives onError with that status.
     */
    void processResponse(Response<JsonObject> result, Exception e, final ListCommentsListener requestListener, Publication publication) {
        if (result == null || result.getResult() == null || result.getHeaders() == null) {
            if (e != null) {
                e.printStackTrace();
            }

            Log.d(REQ_TAG, "comment error: code = null response");
            requestListener.onError(-1);
            return;

        } else {
            Log.d(REQ_TAG, "Response code: " + result.getHeaders().code());
        }
        int code = result.getHeaders().code();

        if (code == 200) {
            Log.d(REQ_TAG, "comment success: response = " + result.getResult().toString());
            // A 200 response is parsed into ListCommentsResponse; the code then reads
            // response.meta without a null check.
            ListCommentsResponse response = new Gson().fromJson(result.getResult(), ListCommentsResponse.class);
            Comment[] commentArray = null;
            if(response != null){
                // The next-page URL is kept only when hasPaging is true and nextUrl is present;
                // otherwise it is cleared, so paging stops.
                if(response.meta.hasPaging != null && response.meta.hasPaging && response.meta.nextUrl != null) {
                    CommentActivity.nextURL = response.meta.nextUrl;
                }else{
                    CommentActivity.nextURL = null;
                }
                commentArray = response.data;
                if (publication != null) {
                    // Saves meta.ts as text on the local publication, so the next list request
                    // sends it as ts.
                    publication.setTimestamp(String.valueOf(response.meta.ts));
                    getPublicationDao().update(publication);
                }
            }
            // Receives null when Gson returns no object.
            requestListener.onSuccess(commentArray);
        } else {
            Log.d(REQ_TAG, "comment error: code = " + code);
            requestListener.onError(code);
        }
    }

    /**
     * Unlike processResponse, a set exception alone is enough to report onError(-1), even if a
     * result arrived. A 200 response passes response.data to onSuccess, which may be null. Any
     * other status is passed to onError.
     */
    void processSingleCommentResponse(Response<JsonObject> result, Exception e, SingleCommentListener requestListener) {
        if (e != null || result == null || result.getResult() == null) {
            if (e != null) {
                e.printStackTrace();
            }
            requestListener.onError(-1);

        } else {
            int code = result.getHeaders().code();
            if (code == 200) {
                Log.d(REQ_TAG, "comment success: response \n" + result.getResult().toString());
                SingleCommentResponse response = new Gson().fromJson(result.getResult(), SingleCommentResponse.class);
                if (response != null) {
                    requestListener.onSuccess(response.data);
                } else {
                    requestListener.onSuccess(null);
                }
            } else {
                Log.d(REQ_TAG, "comment: error code: \n" + result.getHeaders().code());
                requestListener.onError(code);
            }
        }
    }

    RuntimeExceptionDao<Publication, Integer> getPublicationDao() {
        return getHelper().getNewspaperRuntimeDao();
    }

    /**
     * Returns the first row whose "publicationId" column matches, or null if none does.
     */
    Publication getPublication(String publicationId){
        RuntimeExceptionDao<Publication, Integer> publicationDao = getPublicationDao();
        List<Publication> publicationList = publicationDao.queryForEq("publicationId", publicationId);
        Publication publication = null;
        if(publicationList.size() > 0){
            publication = publicationList.get(0);
        }
        return publication;
    }

    /**
     * Expects the settings row with UserSettings.SETTINGS_ID to exist; on an empty result, get(0)
     * throws IndexOutOfBoundsException.
     */
    UserSettings getUserSetting() {
        RuntimeExceptionDao<UserSettings, Integer> dao = getHelper().getUserSettingsRuntimeDao();
        return dao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
    }

    static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Uses the static mContext, so it depends on getCommentServerManagerInstance having run.
     */
    protected DatabaseHelper getHelper() {
        return OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
    }

    /**
     * onError receives the HTTP status, or -1 when no usable response or an exception came back.
     */
    public interface SingleCommentListener {
        void onSuccess(Comment newsComment);

        void onError(int errorCode);
    }

    public interface ListCommentsListener {
        void onSuccess(Comment[] commentsResponse);

        void onError(int errorCode);
    }
}
