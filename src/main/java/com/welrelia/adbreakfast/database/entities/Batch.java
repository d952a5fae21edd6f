package com.welrelia.adbreakfast.database.entities;

import java.util.ArrayList;

/**
 * Simple object that group {@link Zone application zones} with
 * their {@link Content zone contents}.
 */
public class Batch {

    private String id;
    /**
     * getZones returns this list itself, so changes made through it alter the batch.
     */
    private ArrayList<Zone> zones;

    /**
     * Constructor of {@link Batch Batch}.
     * @param id ID to be given to the {@link Batch batch}.
     */
    public Batch(String id) {

        this.id = id;
        // Starts empty, so getZones never returns null.
        zones = new ArrayList<>();
    }

    /**
     * Returns the batch's {@link String ID}.
     * @return batch's {@link String ID}.
     */
    public String getId() {
        return id;
    }

    /**
     * Adds a new {@link Zone zone} to the current batch.
     * @param zone {@link Zone zone} to add.
     */
    public void addZone(Zone zone) {
        zones.add(zone);
    }

    /**
     * Adds a set of {@link Zone zones} to the current batch.
     * @param zones set of {@link Zone zones} to add.
     */
    public void addAllZone(ArrayList<Zone> zones) {
        this.zones.addAll(zones);
    }

    /**
     * Returns the batch's {@link ArrayList array} of {@link Zone zones}.
     * @return batch's {@link ArrayList array} of {@link Zone zones}.
     */
    public ArrayList<Zone> getZones() {
        return zones;
    }
}
