/**
 * Stand-in for Google Play services maps' CameraUpdate (the served versions lack
 * MapFragment.getMap): a change of the camera, applied by GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    /** The tilt to set, or null to keep the camera's tilt. */
    private final Float tilt;

    CameraUpdate(LatLng target, float zoom, Float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    /** The camera position this update gives a camera now at the given one. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition.Builder()
                .target(target)
                .zoom(zoom)
                .tilt(tilt != null ? tilt : current.tilt)
                .build();
    }
}
