/**
 * Stand-in for Google Play services maps' Marker (the served versions lack MapFragment.getMap):
 * a marker placed on a GoogleMap stand-in. Equal only to itself, so it serves as a map key.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    /** A marker made from its options; GoogleMap.addMarker makes them. */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
