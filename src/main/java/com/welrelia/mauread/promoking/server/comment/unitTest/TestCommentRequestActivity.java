/*
 * Screen for trying out comment requests by hand. onCreate shows its layout, takes the publication
 * id from the launching intent's "pubId" string extra, obtains the CommentServerManager instance
 * and builds a Comment for that publication with rating "2". The helpers turn stored UserSettings
 * and a Comment into the JSON body of an add-comment request, reading settings through an ORMLite
 * helper that is opened lazily on the activity context. Most fields are static, so every instance
 * shares the publication id, the comment and the server manager, and each onCreate overwrites
 * them.
 */
package com.welrelia.mauread.promoking.server.comment.unitTest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.comment.CommentServerManager;

public class TestCommentRequestActivity extends Activity {
    static final String TAG = "prK_tag";
    static CommentServerManager serverManager;
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    private UserSettings userSettings;

    private DatabaseHelper databaseHelper = null;
    Context context;
    static String urlBase;
    static Comment comment = new Comment("805", "test comment 4 ", "2");
    static String publicationId;
    static int count = 6;

    /**
     * Opens the helper once and caches it. It depends on context, which is only set in onCreate,
     * so call it after onCreate.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null)
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        return databaseHelper;
    }

    JsonObject getAddCommentJson(UserSettings userSettings, Comment comment) {
        JsonObject request = new JsonObject();
        request.addProperty("token", userSettings.getSettingsToken());
        request.addProperty("publicationId", comment.getPublicationId());
        request.addProperty("comment", comment.getComment());
        request.addProperty("rating", comment.getRating());
        return request;
    }

    UserSettings getUserSetting() {
        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        // Takes the first UserSettings row whose userSettingsId equals SETTINGS_ID. If no such row
        // exists, get(0) throws IndexOutOfBoundsException.
        userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
        return userSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_comment_request);
        context = this;


        publicationId = getIntent().getExtras().getString("pubId");

        serverManager = CommentServerManager.getCommentServerManagerInstance(context);
        // count is 6 and is not changed in this class, so the text is "test comment 7". This
        // replaces the default comment built for publication "805".
        comment = new Comment(publicationId, "test comment " + (count + 1), "2");

    }

    public static void setPublicationId(String pubId) {
        publicationId = pubId;
    }

}
