package com.welrelia.mauread.promoking.activities;

import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.database.DatabaseHelper;

/**
 * Support fragment that holds the database helper the way ORMLite's OrmLiteBaseActivity does for
 * an activity: taken from OpenHelperManager on first use and released when the fragment is
 * destroyed.
 */
public class OrmLiteFragment extends Fragment {

    private DatabaseHelper databaseHelper;
    private boolean destroyed = false;

    public OrmLiteFragment() {
    }

    /**
     * Returns the helper, taking it on the first call. It needs the fragment to be attached (from
     * onActivityCreated on) and must not be called after onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            if (destroyed) {
                throw new IllegalStateException("A call to getHelper() was made after onDestroy() of " + this);
            }
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only what was taken, once.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        destroyed = true;
    }
}
