package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to TablePublicationCategory: one row per category a publication belongs
 * to, found by the publication through the newspaper_category_id column.
 */
@DatabaseTable(tableName = "TablePublicationCategory")
public class PublicationCategory {

    @DatabaseField(generatedId = true)
    private int publicationCategoryId;
    @DatabaseField(foreign = true, columnName = "newspaper_category_id")
    private Publication publication;
    @DatabaseField
    private String categoryName;
    @DatabaseField
    private String categoryCode;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    PublicationCategory() {
    }

    public PublicationCategory(Publication publication, String name, String code) {
        this.publication = publication;
        this.categoryName = name;
        this.categoryCode = code;
    }

    public String getCategoryCode() {
        return categoryCode;
    }
}
