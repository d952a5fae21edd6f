package com.welrelia.adbreakfast.database.entities;

import java.util.ArrayList;

/**
 * Simple object representing a {@link Zone application zone}.
 * Includes an {@link int interval} and an {@link ArrayList array} of {@link Content zone contents}.
 */
public class Zone{

    private String id;
    private int interval;
    /**
     * Starts empty. getContents returns this list itself, so callers' changes alter the zone.
     */
    private ArrayList<Content> contents;

    /**
     * Constructor of {@link Zone Zone}.
     * @param id {@link String ID} of the {@link Zone application zone}.
     * @param interval {@link int interval} of the {@link Zone application zone}.
     */
    public Zone(String id, int interval) {

        this.id = id;
        // Stored as given; unlike Content, no minimum is applied.
        this.interval = interval;
        contents = new ArrayList<>();
    }

    /**
     * Returns the {@link Zone application zone's} {@link String ID}.
     * @return {@link Zone application zone's} {@link String ID}.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the {@link Zone application zone's} {@link int interval}.
     * @return {@link Zone application zone's} {@link int interval}.
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Sets the {@link Zone application zone's} new {@link int interval}.
     * @param interval new {@link int interval}.
     */
    public void setInterval(int interval){

        this.interval = interval;
    }

    /**
     * Adds a new {@link Content zone content} to the current {@link Zone application zone}.
     * @param content {@link Content zone content} to add.
     */
    public void addContent(Content content){
        contents.add(content);
    }

    /**
     * Adds a set of {@link Content zone contents} to the current {@link Zone application zone}.
     * @param contents set of {@link Content zone contents} to add.
     */
    public void addAllContent(ArrayList<Content> contents){
        // Duplicates are not filtered, so the same content can be added twice.
        this.contents.addAll(contents);
    }

    /**
     * Returns the  {@link Zone application zone's} {@link ArrayList array} of {@link Content zone contents}.
     * @return {@link Zone application zone's} {@link ArrayList array} of {@link Content zone contents}.
     */
    public ArrayList<Content> getContents() {
        return contents;
    }
}
