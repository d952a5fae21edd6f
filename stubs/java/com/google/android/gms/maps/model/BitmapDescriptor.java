/**
 * Stand-in for Google Play services maps' BitmapDescriptor (the served versions lack
 * MapFragment.getMap): names the image of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** The drawable resource of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
