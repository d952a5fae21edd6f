/*
 * Test case holding helpers for the add-comment request. It has a fixed Comment for publication
 * "805" with rating "5", a lazily opened ORMLite helper on the test context, and a builder that
 * turns stored UserSettings plus a Comment into a JSON body with token, publicationId, comment and
 * rating.
 */
package com.welrelia.mauread.promoking.server.comment.unitTest;

import android.content.Context;
import android.test.AndroidTestCase;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.database.entities.UserSettings;

public class AddCommentTest extends AndroidTestCase {
    static final String TAG = "prK_tag";

    static final Comment comment = new Comment("805", "test comment ", "5");
    private RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    private UserSettings userSettings;
    private DatabaseHelper databaseHelper = null;


    /**
     * Calls getContext on every call, but opens the helper only once and reuses it.
     */
    protected DatabaseHelper getHelper() {
        Context context = getContext();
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
        getContext();
        userSettingsDao = getHelper().getUserSettingsRuntimeDao();
        // Takes the first row matching SETTINGS_ID. An empty result makes get(0) throw, so the
        // settings row must already exist in the database.
        userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
        return userSettings;
    }
}
