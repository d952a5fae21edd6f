package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to TableVideo, a video with its address. DatabaseHelper creates and
 * drops the table; no screen reads or writes its rows.
 */
@DatabaseTable(tableName = "TableVideo")
public class Video {

    @DatabaseField(id = true)
    private int videoId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String url;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    Video() {
    }
}
