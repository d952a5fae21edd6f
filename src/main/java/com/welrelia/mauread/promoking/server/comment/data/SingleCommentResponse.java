/*
 * Parsed body of a response about a single comment, from add, delete or report.
 * processSingleCommentResponse reads only data, and takes the status from the HTTP response code.
 */
package com.welrelia.mauread.promoking.server.comment.data;

import com.google.gson.Gson;
import com.welrelia.mauread.promoking.database.entities.Comment;

public class SingleCommentResponse {

    public Comment data;
    public Meta meta;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    class Meta {
        int code;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
