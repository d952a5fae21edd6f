/*
 * Callbacks that take a phone number to call and a user LatLng for directions.
 */
package com.welrelia.mauread.promoking.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface ContentMapListener {

    void call(String phoneNumber);
    void getDirection(LatLng userPosition);
}
