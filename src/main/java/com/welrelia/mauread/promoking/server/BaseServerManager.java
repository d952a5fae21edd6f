/*
 * Holds app-wide switches and the server base address, and hands out the ORMLite DatabaseHelper
 * through OpenHelperManager for either an Activity or a plain Context. getServerURL reads
 * isLiveServer on every call, so the request builders pick up a change the next time they form a
 * URL.
 */
package com.welrelia.mauread.promoking.server;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.database.DatabaseHelper;

public class BaseServerManager {

    /**
     * When false, getServerURL returns serverURLDebug instead of liveServerURL.
     */
    public static boolean isLiveServer = true;

    public static boolean isDebug = false;

    public static boolean enableCrashlytics = true;

    // The promoking.server system property points the app at another server (the stand-in in stubs/).
    private static String liveServerURL = System.getProperty("promoking.server", "https://api.server.example/reader/proxy/");

    private static String serverURLDebug = "http://debug.server.example/reader/proxy/";

    public static String getServerURL() {
        return isLiveServer ? liveServerURL : serverURLDebug;
    }

    public static DatabaseHelper getHelper(Activity activity) {
        return OpenHelperManager.getHelper(activity, DatabaseHelper.class);
    }

    public static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

}
