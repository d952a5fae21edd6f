package com.welrelia.mauread.promoking.database.entities;

/**
 * A brand the user follows for notifications. Not stored in the database.
 */
public class Brand {

    private String brandId;

    public Brand(String id) {
        this.brandId = id;
    }

    public String getBrandId() {
        return brandId;
    }
}
