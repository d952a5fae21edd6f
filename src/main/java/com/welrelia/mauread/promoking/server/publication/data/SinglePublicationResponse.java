/*
 * Holds one publication by reusing PublicationResponse's Meta and Data shapes instead of a list.
 */
package com.welrelia.mauread.promoking.server.publication.data;

/**
 * Response for Single publication.
 */

public class SinglePublicationResponse {
    public PublicationResponse.Meta meta;
    public PublicationResponse.Data data;
}
