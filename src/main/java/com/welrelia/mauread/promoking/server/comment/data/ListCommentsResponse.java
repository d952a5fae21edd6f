/*
 * Parsed body of a comment list response: an array of comments and paging metadata that
 * processResponse uses to store the next page URL and the publication timestamp.
 */
package com.welrelia.mauread.promoking.server.comment.data;

import com.google.gson.Gson;
import com.welrelia.mauread.promoking.database.entities.Comment;

public class ListCommentsResponse {

    public Comment[] data;
    public Meta meta;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public class Meta {
        public int code;
        /**
         * Boxed, so it stays null when the field is absent, which processResponse checks for
         * before unboxing it.
         */
        public Boolean hasPaging;
        public String nextUrl;
        /**
         * Stored through String.valueOf as the publication's timestamp and sent back as the ts
         * query parameter.
         */
        public long ts;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
