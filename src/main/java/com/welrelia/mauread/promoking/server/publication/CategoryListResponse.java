package com.welrelia.mauread.promoking.server.publication;

import java.util.List;

/**
 * Category list response object.
 */
class CategoryListResponse {
    /**
     * response data list.
     */
    public List<CategoryData> data;
    /**
     * meta data inside response.
     */
    public Meta meta;

    class Meta {
        /**
         * response code.
         */
        public String code;
    }

    class CategoryData {
        /**
         * category code.
         */
        public String code;
        /**
         * category name.
         */
        public String name;
        /**
         * category thumbnail images.
         */
        public List<ThumbnailImages> thumbnailImages;
    }

    class ThumbnailImages {
        public int id;
        public String type;
        public Images images;
    }

    class Images {
        public At3x at3x;
    }

    class At3x {
        public String url;
        public int height;
        public int width;
    }

}
