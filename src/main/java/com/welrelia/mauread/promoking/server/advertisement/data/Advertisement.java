/*
 * Data holder for one advertisement: its target link, an id, a time interval and a cover image
 * that has large and small variants, each an AdvertImage.
 */
package com.welrelia.mauread.promoking.server.advertisement.data;

public class Advertisement {
    public String advertisementUrl;
    public CoverImage coverImage;
    public int id;
    public int timeInterval;

    public static class Images{
        public AdvertImage large;
        public AdvertImage small;
    }

    public static class CoverImage {
        public int id;
        public Images images;
    }
}
