package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to TablePublicationCover. Each row holds the small, medium and large
 * cover images of one publication; Publication.getCoverImage lists the rows through the foreign
 * publication column. A new row is written every time a publication is stored or refreshed, and
 * readers take the first one.
 */
@DatabaseTable(tableName = "TablePublicationCover")
public class PublicationCover {

    @DatabaseField(generatedId = true)
    private int coverId;
    @DatabaseField(foreign = true)
    private Publication publication;
    /**
     * Name and type of the cover. The server sends neither, so they are stored as "".
     */
    @DatabaseField
    private String coverName;
    @DatabaseField
    private String coverType;
    @DatabaseField
    private String smallUrl;
    @DatabaseField
    private int smallHeight;
    @DatabaseField
    private int smallWidth;
    @DatabaseField
    private String mediumUrl;
    @DatabaseField
    private int mediumHeight;
    @DatabaseField
    private int mediumWidth;
    @DatabaseField
    private String largeUrl;
    @DatabaseField
    private int largeHeight;
    @DatabaseField
    private int largeWidth;
    /**
     * Position of the cover among the publication's covers; always 0 from the server data.
     */
    @DatabaseField
    private int coverOrder;

    /**
     * Used by ORMLite, which needs a no-argument constructor to build rows.
     */
    PublicationCover() {
    }

    /**
     * Each image comes as url, height, width.
     */
    public PublicationCover(Publication publication, String coverName, String coverType,
                            String smallUrl, int smallHeight, int smallWidth,
                            String mediumUrl, int mediumHeight, int mediumWidth,
                            String largeUrl, int largeHeight, int largeWidth,
                            int coverOrder) {
        this.publication = publication;
        this.coverName = coverName;
        this.coverType = coverType;
        this.smallUrl = smallUrl;
        this.smallHeight = smallHeight;
        this.smallWidth = smallWidth;
        this.mediumUrl = mediumUrl;
        this.mediumHeight = mediumHeight;
        this.mediumWidth = mediumWidth;
        this.largeUrl = largeUrl;
        this.largeHeight = largeHeight;
        this.largeWidth = largeWidth;
        this.coverOrder = coverOrder;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }
}
