/**
 * Stand-in for Google Play services maps' GoogleMap (the served versions lack
 * MapFragment.getMap, and Play services cannot run here): keeps the markers and the camera and
 * calls the marker-click and camera-change listeners. Nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    /** Told when a marker is clicked. */
    public interface OnMarkerClickListener {
        /** True when the click was handled; false lets the map centre on the marker too. */
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the camera has moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition =
            new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).tilt(0).build();
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    /** Whether the user's own location is shown. */
    public void setMyLocationEnabled(boolean enabled) {
        // The stand-in knows no location of the user, so there is nothing to show either way.
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    /** Moves the camera by the update; the move is done at once. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /**
     * Clicks the marker as a tap on it would: the listener is called, and unless it returns true
     * the camera centres on the marker.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        }
        return handled;
    }
}
