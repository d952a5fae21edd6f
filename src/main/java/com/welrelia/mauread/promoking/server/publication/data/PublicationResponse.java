/*
 * Plain public-field holders shaped like a publication list response: a list of Data entries plus
 * a Meta block with a code and paging fields. Each entry carries its brand, categories and cover
 * image sizes, and two Content blocks, one for the full file and one for the sample.
 */
package com.welrelia.mauread.promoking.server.publication.data;

import java.util.List;

public class PublicationResponse {
    public List<Data> data;
    public Meta meta;

    public class Data {
        public int id;
        public String description;
        public String title;
        public boolean canDownload;
        public boolean canLike;
        public boolean hasPush;
        public boolean requireSubscription;

        /**
         * Both dates are held as long numbers, not as parsed date strings.
         */
        public long expiryDate;
        public long startDate;

        public int rank;
        public int totalComments;
        public int totalLikes;
        public int pages;

        public Brand brand;
        public String fileSize;
        public String price;
        public List<Category> categories;

        public Content content;
        public Content sample;
        public CoverImage coverImage;
    }

    public class Category {
        public String code;
        public int id;
        public String name;

    }

    public class CoverImage {
        public int id;

        public Images images;
    }

    public class Brand {
        public int brandId;
        public int listingOrder;
        public String code;
        public String name;
    }

    public class Images {
        public ImageItem large;
        public ImageItem medium;
        public ImageItem small;
    }

    public class ImageItem {
        public String url;
        public int width;
        public int height;
    }

    /**
     * Data.content and Data.sample both use this type: a url, a sig value and a size held as a
     * long.
     */
    public class Content {
        public String url;
        public String sig;
        public long size;
    }

    /**
     * hasPaging and nextUrl describe whether more pages of the list exist and where the next one
     * is.
     */
    public class Meta {
        public boolean hasPaging;
        public int code;
        public String nextUrl;

    }
}
