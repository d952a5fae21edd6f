/**
 * Stand-in for Google Play services maps' BitmapDescriptorFactory (the served versions lack
 * MapFragment.getMap): marker images from resources.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The image of the given drawable resource. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
