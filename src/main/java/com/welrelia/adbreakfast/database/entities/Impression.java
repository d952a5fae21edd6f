package com.welrelia.adbreakfast.database.entities;

/**
 * Simple object representing an {@link Impression offline impression}: a {@link Content zone
 * content} shown in a {@link Zone zone} while the server could not be reached, kept until it can
 * be sent.
 */
public class Impression {

    private String contentId;
    private String zoneId;
    private double timestamp;

    /**
     * Constructor of {@link Impression Impression}.
     * @param contentId {@link String ID} of the {@link Content zone content} shown.
     * @param zoneId {@link String ID} of the {@link Zone zone} it was shown in.
     * @param timestamp seconds since the epoch, with a millisecond fraction.
     */
    public Impression(String contentId, String zoneId, double timestamp) {

        this.contentId = contentId;
        this.zoneId = zoneId;
        this.timestamp = timestamp;
    }

    /**
     * Returns the {@link String ID} of the {@link Content zone content} shown.
     * @return {@link String ID} of the {@link Content zone content}.
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Returns the {@link String ID} of the {@link Zone zone} the content was shown in.
     * @return {@link String ID} of the {@link Zone zone}.
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Returns when the content was shown, in seconds since the epoch with a millisecond fraction.
     * @return {@link double timestamp} of the {@link Impression impression}.
     */
    public double getTimestamp() {
        return timestamp;
    }
}
