/*
 * Robolectric checks, run with the sw600dp qualifier, of how a map marker behaves on a tablet.
 * Tapping a marker shows the marker_info_tablet panel with that store's details, and every camera
 * move must target that marker, ending at zoom 18. Each case reaches store info through
 * ContentMapTest.openFreshMartStoreInfo and gets the map through ContentMapTest.map. Between
 * cases, setUp and tearDown reset the static map view and the process-wide database helper.
 */
package com.welrelia.mauread.promoking.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

/** On tablets a marker opens the side panel with the store and brings the camera close to that store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class ContentMapTabletTest {

    /**
     * Host.start must run before any activity opens: it starts the servers, binds the app's
     * services and binds billing.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        // As in a new process: no map view kept from an earlier store (the store keeps it in a static).
        StoreFragment.contentMap = null;
    }

    /**
     * Closes the database helper ORMLite keeps for the whole process, so the next case's new
     * application opens its own database.
     */
    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void markerOpensThePanelAndZoomsOnThatStore() throws Exception {
        Activity store = ContentMapTest.openFreshMartStoreInfo();
        GoogleMap map = ContentMapTest.map(store);
        // Records each camera position reported after this point, so the loop below can check
        // every move the marker tap causes.
        final List<CameraPosition> moves = new ArrayList<CameraPosition>();
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                moves.add(position);
            }
        });

        // Index 1 is the Riverside store, as the asserted screen text shows; index 0 is Central.
        Marker riverside = map.getMarkers().get(1);
        map.performMarkerClick(riverside);

        assertEquals(View.VISIBLE, store.findViewById(R.id.marker_info_tablet).getVisibility());
        String screen = Host.screen(store);
        // Host.screen puts each visible text on its own line, indented by two spaces, so name,
        // address and phone are matched as separate lines.
        assertTrue(screen, screen.contains("Fresh Mart Riverside\n  4 River Road,Curepipe\n  Phone:\n  +230 670 2000\n"));
        assertTrue(screen, screen.contains("Monday - Saturday : 09:00  -  18:00"));
        LatLng position = riverside.getPosition();
        // When no move was reported the loop checks nothing, but the zoom assert below still
        // requires the camera to have ended at 18.
        for (CameraPosition move : moves) {
            assertEquals(position.latitude, move.target.latitude, 1e-9);
            assertEquals(position.longitude, move.target.longitude, 1e-9);
        }
        assertEquals(18, map.getCameraPosition().zoom, 0);

        // On a tablet the first back hides the side panel.
        store.onBackPressed();
        assertEquals(View.GONE, store.findViewById(R.id.marker_info_tablet).getVisibility());
    }

    @Test
    public void backClosesTheMapBeforeAnyMarkerAndThePanelGivesTheWayToItsStore() throws Exception {
        Activity store = ContentMapTest.openFreshMartStoreInfo();
        // Back before any marker tap hides map_container, so btnStoreInfo is tapped again to
        // reopen the map.
        store.onBackPressed();
        assertEquals(View.GONE, store.findViewById(R.id.map_container).getVisibility());

        store.findViewById(R.id.btnStoreInfo).performClick();
        GoogleMap map = ContentMapTest.map(store);
        map.performMarkerClick(map.getMarkers().get(1));
        // The directions button is looked up inside the tablet panel, so the one tapped belongs to
        // the panel that shows Riverside.
        store.findViewById(R.id.marker_info_tablet).findViewById(R.id.btn_direection).performClick();
        // getNextStartedActivity takes the intent off the application's queue of started
        // activities.
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("google.navigation:q=-20.3163,57.5259", directions.getData().toString());
    }
}
