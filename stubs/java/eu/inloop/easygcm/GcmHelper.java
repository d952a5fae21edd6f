/**
 * Stand-in for the easygcm library's GcmHelper (not served here; GCM cannot run here): init makes
 * a registration id once and keeps it in SharedPreferences, getRegistrationId returns it.
 */
package eu.inloop.easygcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GcmHelper {

    private static final String TAG = "GcmHelper";
    private static final String PREFS_NAME = "easygcm";
    private static final String PROPERTY_REG_ID = "registration_id";

    private GcmHelper() {
    }

    /** Registers the device once: the id made here is kept for every later session. */
    public static void init(Activity activity) {
        SharedPreferences prefs = getPreferences(activity);
        if (prefs.getString(PROPERTY_REG_ID, null) == null) {
            String registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_REG_ID, registrationId).apply();
            Log.i(TAG, "registered: " + registrationId);
        }
    }

    /**
     * The device's registration id.
     *
     * @throws IllegalStateException when init has never run, so there is no id
     */
    public static String getRegistrationId(Context context) {
        String registrationId = getPreferences(context).getString(PROPERTY_REG_ID, null);
        if (registrationId == null) {
            throw new IllegalStateException("not registered: GcmHelper.init has not run");
        }
        return registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
