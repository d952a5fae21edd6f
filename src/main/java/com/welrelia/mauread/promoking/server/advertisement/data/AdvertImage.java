/*
 * Plain data holder for one advert image's pixel size and address.
 */
package com.welrelia.mauread.promoking.server.advertisement.data;

public class AdvertImage {
    public int height;
    public String url;
    public int width;
}
