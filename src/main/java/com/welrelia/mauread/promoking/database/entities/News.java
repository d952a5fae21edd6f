package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to TableNews, a news item. DatabaseHelper creates and drops the table;
 * no screen reads or writes its rows.
 */
@DatabaseTable(tableName = "TableNews")
public class News {

    @DatabaseField(id = true)
    private int newsId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    /**
     * Epoch milliseconds.
     */
    @DatabaseField
    private long publishedDate;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    News() {
    }
}
