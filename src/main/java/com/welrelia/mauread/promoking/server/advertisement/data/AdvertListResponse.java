/*
 * Wrapper whose data field holds the list of parsed advertisements.
 */
package com.welrelia.mauread.promoking.server.advertisement.data;

import java.util.List;

public class AdvertListResponse {
    public List<Advertisement> data;
}
