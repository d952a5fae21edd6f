/**
 * Stand-in for Google Play services maps' LatLngBounds (the served versions lack
 * MapFragment.getMap): the rectangle between two corners.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
