/**
 * Stand-in for the pre-Fabric Crashlytics SDK (not served here): start only records that crash
 * reporting was started and logs it; nothing is reported anywhere.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static boolean started = false;

    private Crashlytics() {
    }

    /** Starts crash reporting for the app of the given context; later calls change nothing. */
    public static synchronized void start(Context context) {
        if (started) {
            Log.i(TAG, "already started");
            return;
        }
        started = true;
        Log.i(TAG, "started for " + context.getPackageName());
    }
}
