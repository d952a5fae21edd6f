/*
 * Robolectric checks of a brand's store info screen for Fresh Mart, which has two stores. One case
 * makes the map unavailable, one reopens and resumes the screen, and one has stores answered
 * without business hours. Another taps a marker, calls the store after granting the permission,
 * asks for directions and backs out step by step. The tablet checks reuse openFreshMartStoreInfo,
 * map and pauseAndResume.
 */
package com.welrelia.mauread.promoking.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** Store info of a brand with stores: the map, a store's details, calling it and the way there. */
@RunWith(RobolectricTestRunner.class)
public class ContentMapTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        // As in a new process: no map view kept from an earlier store (the store keeps it in a static).
        StoreFragment.contentMap = null;
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    /** Starts the app, picks Fresh Mart (two stores) in the side menu and taps Store info; returns the store. */
    static Activity openFreshMartStoreInfo() throws Exception {
        // As a person would, waits for the first catalogues before choosing the brand.
        final Activity store = TestStore.open();
        // Opens the side menu so that the brand entry tagged "freshmart" can be tapped.
        StoreFragment.menu.toggle();
        StoreFragment.menu.findViewWithTag("freshmart").performClick();
        // Steps the main looper for up to 120000 ms of wall time until catalogTab shows; if that
        // does not happen, runUntil returns false and the calling case fails here.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StoreFragment.catalogTab.getVisibility() == View.VISIBLE;
            }
        }, 120000));
        // Store info is tapped only once the brand's catalogues show.
        store.findViewById(R.id.btnStoreInfo).performClick();
        return store;
    }

    static GoogleMap map(Activity store) {
        // Takes the map of the MapFragment in R.id.map; the cases read its markers and tap them
        // through performMarkerClick.
        return ((MapFragment) store.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The store goes to the background and comes back, as when the person switches apps. */
    static void pauseAndResume(Activity store) {
        // Pauses and resumes the activity directly, then runs the looper for 500 ms so that work
        // posted on resume is done.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(store);
        instrumentation.callActivityOnResume(store);
        Host.run(500);
    }

    @Test
    public void storeInfoOpensAndResumesWhenTheMapCannotBeCreated() throws Exception {
        // MapFragment.unavailable is a static switch, so the finally clears it and the later cases
        // get a map again.
        MapFragment.unavailable = true;
        try {
            Activity store = openFreshMartStoreInfo();
            pauseAndResume(store);
            // Only checks that the screen survived the resume with its map container still shown.
            assertEquals(View.VISIBLE, store.findViewById(R.id.map_container).getVisibility());
        } finally {
            MapFragment.unavailable = false;
        }
    }

    @Test
    public void storeInfoOpenedAgainThenResumedShowsEachStoreOnceWithItsDetails() throws Exception {
        Activity store = openFreshMartStoreInfo();
        // Closing and reopening store info, then resuming, must not add markers again: two stores
        // give exactly two markers.
        store.onBackPressed();
        store.findViewById(R.id.btnStoreInfo).performClick();
        pauseAndResume(store);

        GoogleMap map = map(store);
        assertEquals(2, map.getMarkers().size());
        map.performMarkerClick(map.getMarkers().get(1));
        String screen = Host.screen(store);
        assertTrue(screen, screen.contains("Fresh Mart Riverside\n  4 River Road,Curepipe\n"));
    }

    @Test
    public void storesAnsweredWithoutBusinessHoursAreStillKept() throws Exception {
        // The reader server is static and shared by every case in the JVM, so the finally turns
        // the hours back on.
        Host.reader.storesWithoutHours(true);
        try {
            // Waits, as the other cases do, until the brand's catalogues show, so no fetch outlives the case.
            openFreshMartStoreInfo();
            assertTrue(Host.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // At least 2 rows in the store table means that both stores were saved even
                    // though their answer had no hours; the wait gives up after 60000 ms.
                    return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                            .getStoreRuntimeDao().queryForAll().size() >= 2;
                }
            }, 60000));
        } finally {
            Host.reader.storesWithoutHours(false);
        }
    }

    @Test
    public void markerShowsTheStoreWhichIsCalledAfterThePermissionAndNavigatedTo() throws Exception {
        // Declares the telephony feature before the store opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Activity store = openFreshMartStoreInfo();
        GoogleMap map = map(store);
        // The pull-to-refresh view is hidden while the map shows.
        assertEquals(View.GONE, store.findViewById(R.id.swipeRefresh).getVisibility());
        assertEquals(2, map.getMarkers().size());

        // Index 0 is the Central store.
        map.performMarkerClick(map.getMarkers().get(0));
        String screen = Host.screen(store);
        assertTrue(screen, screen.contains("Fresh Mart Central\n  12 Market Street,Port Louis\n"));
        assertTrue(screen, screen.contains("Monday - Friday : 08:30  -  19:00\n  Saturday : 08:30  -  17:00\n"));

        store.findViewById(R.id.btn_call).performClick();
        screen = Host.screen(store);
        // The call button lists both of the store's numbers, followed by Cancel.
        assertTrue(screen, screen.contains("+230 210 1000\n  +230 210 1001\n  Cancel"));

        // The first tap asks for the permission; Android calls back once the person allows it.
        store.findViewById(R.id.btn_phone2).performClick();
        ShadowActivity shadowStore = shadowOf(store);
        ShadowActivity.PermissionsRequest request = shadowStore.getLastRequestedPermission();
        // Robolectric records the permission dialog as a started activity; it is taken off the
        // queue here so that the call intent comes next.
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowStore.getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Delivers the grant as Android would, with the request code and permissions the app asked
        // with.
        store.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowStore.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number called is the second one, matching btn_phone2.
        assertEquals("tel:+230 210 1001", call.getData().toString());

        store.findViewById(R.id.btn_direection).performClick();
        Intent directions = shadowStore.getNextStartedActivity();
        assertEquals("google.navigation:q=-20.1619,57.4989", directions.getData().toString());
        // Directions are sent to the Google Maps app package.
        assertEquals("com.google.android.apps.maps", directions.getPackage());

        // Back closes the numbers, then the details, then the map.
        store.onBackPressed();
        // The first back hides only the numbers; the details drawer stays open.
        assertEquals(View.GONE, store.findViewById(R.id.stores_number).getVisibility());
        assertTrue(StoreFragment.contentMap.isDetailDrawerOpened());
        store.onBackPressed();
        assertFalse(StoreFragment.contentMap.isDetailDrawerOpened());
        store.onBackPressed();
        assertEquals(View.GONE, store.findViewById(R.id.map_container).getVisibility());
        // Once the map closes, the brand's catalogue screen shows again.
        assertTrue(Host.screen(store).contains("Fresh Mart: Weekly deals"));
    }
}
