package com.welrelia.adbreakfast.database.entities;

/**
 * Simple object representing a {@link Content zone content}.
 */
public class Content {

    private String Id;
    private String content;
    private String contentType;
    private String targetURL;
    private int interval;

    /**
     * Constructor of {@link Content Content}.
     * @param Id {@link String ID} of the {@link Content zone content}.
     * @param content {@link String content} of the {@link Content zone content}.
     * @param contentType {@link String type} of the {@link Content zone content}.
     * @param targetURL {@link String target URL} of the {@link Content zone content}.
     * @param interval {@link int interval} of the {@link Content zone content}.
     */
    public Content(String Id, String content, String contentType, String targetURL, int interval) {

        this.Id = Id;
        this.content = content;
        this.contentType = contentType;
        this.targetURL = targetURL;
        // Intervals below 5000 are raised to 5000, e.g. 3000 or 0 becomes 5000 while 8000 stays.
        this.interval = interval < 5000 ? 5000 : interval;
    }

    /**
     * Returns the {@link Content zone content's} {@link String ID}.
     * @return {@link Content zone content's} {@link String ID}.
     */
    public String getId() {
        return Id;
    }

    /**
     * Returns the {@link Content zone content's} {@link String content}.
     * @return {@link Content zone content's} {@link String content}.
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns the {@link Content zone content's} {@link String type}.
     * @return {@link Content zone content's} {@link String type}.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the {@link Content zone content's} {@link String target URL}.
     * @return {@link Content zone content's} {@link String target URL}.
     */
    public String getTargetURL() {
        return targetURL;
    }

    /**
     * Returns the {@link Content zone content's} {@link int interval}.
     * @return {@link Content zone content's} {@link int interval}.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Sets the {@link Content zone content's} new {@link int interval}.
     * @param interval new {@link int interval}.
     */
    public void setInterval(int interval){

        // Stored as given; the constructor's 5000 minimum is not applied here.
        this.interval = interval;
    }

}
