package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to TableImage, an image with its address and size. DatabaseHelper
 * creates and drops the table; no screen reads or writes its rows.
 */
@DatabaseTable(tableName = "TableImage")
public class Image {

    @DatabaseField(id = true)
    private int imageId;
    @DatabaseField
    private String url;
    @DatabaseField
    private int width;
    @DatabaseField
    private int height;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    Image() {
    }
}
