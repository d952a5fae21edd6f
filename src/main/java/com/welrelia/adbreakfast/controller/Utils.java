package com.welrelia.adbreakfast.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrelia.adbreakfast.database.DatabaseManager;

/**
 * Shared helpers of the banner library: the log switch and tag, the single
 * {@link DatabaseManager DatabaseManager} and the network check.
 */
public class Utils {

    /**
     * Tag of the library's log lines.
     */
    public static String tag = "adBreakfast";

    /**
     * Log lines are written only while this is true.
     */
    public static boolean showLog = false;

    /**
     * The one {@link DatabaseManager DatabaseManager} every caller shares, so its count of
     * open()/close() users covers them all.
     */
    private static DatabaseManager databaseManager;

    /**
     * Returns the shared {@link DatabaseManager DatabaseManager}, creating it on first use. It
     * keeps the application context, not the caller's. Callers bracket their work with open() and
     * close().
     * @param context any context of the application.
     * @return the shared {@link DatabaseManager DatabaseManager}.
     */
    public static synchronized DatabaseManager getDatabaseManager(Context context) {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context.getApplicationContext());
        }
        return databaseManager;
    }

    /**
     * Returns whether the active network is connected.
     * @param context any context of the application.
     * @return true if a connected network is available. False otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
