/*
 * Hosts a Google Map taken from a MapFragment with id map in the surrounding Activity and draws
 * stores on it as pins. addMarker(Store, false) records a store in stores and markerList and maps
 * the returned Marker to it in storeMap. onResume clears the map and storeMap and redraws every
 * recorded store. A marker click fills a MarkerInfo with the store found in storeMap. On a single
 * pane it slides a bottom drawer up or down and tilts the camera through moveCamera; on a
 * multi-pane layout it shows the tablet panel and zooms to level 18.
 */
package com.welrelia.mauread.promoking.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.callbacks.ContentMapListener;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.entities.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentMap extends RelativeLayout {

    RelativeLayout mainLayout;
    Context context;
    MapFragment mapFragment;
    /**
     * Its visibility is the drawer's open state: VISIBLE is open, anything else is closed.
     */
    LinearLayout detailDrawwer;
    MarkerInfoTablet markerInfoTablet;
    /**
     * After the first multi-pane marker click this points to the tablet panel's MarkerInfo, so
     * later setters such as setOpeningHours fill that one instead.
     */
    MarkerInfo markerInfo;
    GoogleMap googleMap;
    CameraUpdate cameraUpdate;
    StorePhones storePhones;
    ContentMapListener contentMapListener;
    LatLngBounds allowedBounds;

    LatLng location;

    /**
     * The keys are the Marker objects returned when a store is added, on resume too. Looking up
     * any other marker returns null.
     */
    HashMap<Marker, Store> storeMap;


    /**
     * Fallback target for zoom(int), clearMarker, addMarker() and closeDetailDrawer().
     */
    LatLng defaultLocation = new LatLng(-20.348404, 57.552152);

    /**
     * Options of every pin added outside onResume, including the default pin from addMarker().
     */
    List<MarkerOptions> markerList = new ArrayList<MarkerOptions>();
    /**
     * The list onResume redraws from; its first store decides where the camera centres.
     */
    List<Store> stores = new ArrayList<Store>();

    public ContentMap(Context context) {
        super(context);
        initView(context);
    }

    public ContentMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * storeMap is created after initialiseMap registers the click listener; the listener reads it
     * only when a marker is clicked, after construction has finished.
     */
    void initView(Context context){
        this.context = context;
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.content_map, this, true);
        detailDrawwer = (LinearLayout) mainLayout.findViewById(R.id.markerInfo_layout);
        markerInfo = (MarkerInfo) mainLayout.findViewById(R.id.markerInfo);
        markerInfoTablet = (MarkerInfoTablet) mainLayout.findViewById(R.id.marker_info_tablet);
        initialiseMap();
        storeMap = new HashMap<>();
    }

    /**
     * The click listener is registered only when a map was obtained, so with a null map marker
     * clicks are never handled.
     */
    void initialiseMap() {
        mapFragment = (MapFragment) ((Activity) context).getFragmentManager().findFragmentById(R.id.map);
        if (googleMap == null) {
            // getMap can return null. Unlike the methods that check googleMap, moveCamera requires
            // a non-null map.
            googleMap = ((MapFragment) ((Activity) context).getFragmentManager().findFragmentById(R.id.map)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(context, "Unable to create map", Toast.LENGTH_LONG).show();
            }
        }
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }
        setMarkerClick();
    }

    public List<MarkerOptions> getMarkerList(){
        return markerList;
    }

    public void setOpeningHours(ArrayList<String> openingHours){
        markerInfo.setOpeningHours(openingHours);
    }

    /**
     * Empties all three collections, so a following onResume draws nothing, and returns the camera
     * to defaultLocation at zoom 11.
     */
    public void clearMarker(){
        stores.clear();
        markerList.clear();
        storeMap.clear();
        if(googleMap != null){
            googleMap.clear();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 11));
        }
    }

    public void setStorePhones(StorePhones storePhones){
        this.storePhones = storePhones;
        markerInfo.setStorePhones(storePhones);
    }

    public void setStoreNAme(String storeName){
        markerInfo.setTxtStoreName(storeName);
    }

    public void setStoreAddress(String storeAddress){
        markerInfo.setTxtAddress(storeAddress);

    }

    /**
     * With no map the update is built but not applied.
     */
    public void zoom(LatLng latLng, int zoomLevel){
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        if(googleMap != null)
            googleMap.animateCamera(cameraUpdate);
    }

    public void zoom(int zoomLevel){
        cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultLocation, zoomLevel);
        if(googleMap != null)
            googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Open gives tilt 40 and zoom 13, with the target moved south by the MAP_LATITUDE_OFFSET
     * dimension used as degrees, which places the store above screen centre. Closed gives zoom 9
     * with no tilt or offset. With an offset of 0.02, a store at latitude -20.30 is targeted at
     * -20.32.
     */
    public void moveCamera(LatLng latLng, boolean open){
        float tilt = 0;
        float latOffset = 0;
        float zoom = 0;
        CameraPosition cameraZoom;

        if(open){
            tilt = 40;
            latOffset = getResources().getDimension(R.dimen.MAP_LATITUDE_OFFSET);
            zoom = 13;
        }
        else
            zoom = 9;

        cameraZoom = new CameraPosition.Builder().target(new LatLng(latLng.latitude - latOffset, latLng.longitude)).zoom(zoom).tilt(tilt).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraZoom));
    }

    public void setContentMapListener(ContentMapListener contentMapListener){
        this.contentMapListener = contentMapListener;
        markerInfo.setContentMapListener(contentMapListener);
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }


    /**
     * Returns a square around center whose corners lie radius times sqrt(2) away along the 225 and
     * 45 degree bearings, so each side is about radiusInMeters from the centre: 1000 m puts both
     * corners about 1414 m away.
     */
    public LatLngBounds toBounds(LatLng center, double radiusInMeters) {

        double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * The tablet panel is in the layout from the start and stays GONE until a multi-pane marker
     * click shows it.
     */
    public boolean isMarkerInfoTabletVisible(){
        return markerInfoTablet.getVisibility() == VISIBLE;
    }

    public void dismissMarkerInfoTablet(){
        markerInfoTablet.setVisibility(GONE);
    }

    /**
     * onResume true draws the store again without adding it to stores or markerList, so replaying
     * in onResume does not duplicate entries; its new marker still goes into storeMap.
     */
    public void addMarker(Store store, boolean onResume){
        // Without a map the store is neither drawn nor recorded.
        if(googleMap != null){

            LatLng storeLocation = new LatLng(store.getLocationLat(), store.getLocationLong());

            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_map);
            MarkerOptions marker = new MarkerOptions();
            marker.position(storeLocation);
            marker.icon(markerIcon);
            Marker markerToAdd;
            markerToAdd = googleMap.addMarker(marker);

            // stores re-added on resume are already tracked
            if(!onResume){
                stores.add(store);
                markerList.add(marker);
            }
            storeMap.put(markerToAdd, store);

        }

    }

    /**
     * Places the default pin and records its options in markerList only. It has no Store, so
     * onResume does not redraw it and a click on it sets a null store.
     */
    public void addMarker(){
        if(googleMap != null){
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_map);
            MarkerOptions marker = new MarkerOptions();
            marker.position(defaultLocation);
            marker.icon(markerIcon);
            markerList.add(marker);
            googleMap.addMarker(marker);
        }
    }


    void setMarkerClick(){
        if(googleMap != null){
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){

                @Override
                public boolean onMarkerClick(Marker marker) {
                    if(!Utils.isMultiPane((Activity)context)){

                        // A click while the drawer is open closes it and does not switch to the
                        // clicked store.
                        if(!isDetailDrawerOpened()){
                            LinearLayout.LayoutParams layouParams = (LinearLayout.LayoutParams) getLayoutParams();
                            int contenMapHeight = getHeight();
                            RelativeLayout.LayoutParams markerParam = (RelativeLayout.LayoutParams) detailDrawwer.getLayoutParams();
                            // The drawer takes 67% of this view's height: a 900 px map gives a 603
                            // px drawer.
                            contenMapHeight = (int) (contenMapHeight * .67);
                            markerParam.height = contenMapHeight;
                            detailDrawwer.setLayoutParams(markerParam);

                            int detailDrawerHeight = detailDrawwer.getHeight();

                            setMarkerInfo(marker, markerInfo);
                            openDetailDrawer(marker.getPosition());
                        }
                        else{
                            closeDetailDrawer(marker.getPosition());

                        }
                    }
                    else{
                        // The tablet MarkerInfo is a separate instance, so the listener is set on
                        // it again before it is filled.
                        markerInfoTablet = (MarkerInfoTablet) mainLayout.findViewById(R.id.marker_info_tablet);
                        markerInfoTablet.setVisibility(VISIBLE);

                        markerInfo = markerInfoTablet.getMarkerInfo();
                        markerInfo.setContentMapListener(contentMapListener);
                        setMarkerInfo(marker, markerInfo);
                        markerInfo.layout_phone.setVisibility(GONE);
                        markerInfo.layout_tablet.setVisibility(VISIBLE);

                        setDirectionText();
                        zoom(marker.getPosition(), 18);
                    }
                    // Returning false lets the map also run its default marker behaviour, centring
                    // on the marker and opening any info window.
                    return false;
                }
            });
        }
    }

    public void setDirectionText(){
        markerInfo.txtdirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    }

    /**
     * Markers not created by addMarker(Store, boolean) are not in storeMap, so the store passed on
     * is null for them.
     */
    private void setMarkerInfo(Marker marker, MarkerInfo markerInfo){
        markerInfo.setLocation(marker.getPosition());
        Store selectedStore = storeMap.get(marker);
        markerInfo.setStore(selectedStore);

    }

    /**
     * The camera move starts from onAnimationStart. The listener is attached right after
     * startAnimation, which only begins on the next draw, so it still receives the start.
     */
    public void openDetailDrawer(LatLng latLng){
        final LatLng currentPosition = latLng;
        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        detailDrawwer.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                moveCamera(currentPosition,true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // VISIBLE is what isDetailDrawerOpened reports as open.
        detailDrawwer.setVisibility(VISIBLE);

    }

    public void closeDetailDrawer(LatLng latLng){
        final LatLng currentPosition = latLng;

        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        detailDrawwer.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                moveCamera(currentPosition,false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // INVISIBLE keeps the drawer's space in the layout and makes isDetailDrawerOpened return
        // false.
        detailDrawwer.setVisibility(INVISIBLE);
    }

    /**
     * Same slide-down as the LatLng version, but the camera returns to defaultLocation at zoom 9.
     */
    public void closeDetailDrawer(){
        final LatLng currentPosition = defaultLocation;

        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        detailDrawwer.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                moveCamera(currentPosition,false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        detailDrawwer.setVisibility(INVISIBLE);
    }



    /**
     * Both INVISIBLE and GONE count as closed.
     */
    public boolean isDetailDrawerOpened(){
        return detailDrawwer.getVisibility() == VISIBLE;
    }

    /**
     * Clears the map's markers and draws every tracked store again without re-tracking it. The
     * camera then centres on the first store at zoom 10, or on defaultLocation when there are no
     * stores.
     */
    public void onResume(){
        if(googleMap != null){
            googleMap.clear();
        }
        // The old Marker objects left the map with clear, so their keys are dropped and addMarker
        // refills storeMap with the new ones.
        storeMap.clear();

        for(Store store : stores){
            addMarker(store, true);
        }

        // For example, stores added in the order A, B leave the camera on A at zoom 10.
        if(stores != null && stores.size() > 0){
            LatLng latLng = new LatLng(stores.get(0).getLocationLat(), stores.get(0).getLocationLong());
            zoom(latLng, 10);
        }
        else
            zoom(10);
    }

    /**
     * Builds a google.navigation URI such as q=-20.348404,57.552152 and limits the intent to the
     * Google Maps app; startActivity throws ActivityNotFoundException when no activity handles it.
     */
    public void navigation(LatLng latLng){
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s,%s", latLng.latitude, latLng.longitude));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }


    /**
     * Removes the map fragment from the Activity's FragmentManager. commit schedules the removal
     * rather than running it at once, and googleMap still refers to the old map afterwards.
     */
    public void onnDestroyView() {
        FragmentManager fm = ((Activity)context).getFragmentManager();
        Fragment fragment = (fm.findFragmentById(R.id.map));
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }
}
