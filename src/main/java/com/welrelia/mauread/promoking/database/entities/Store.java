package com.welrelia.mauread.promoking.database.entities;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welrelia.mauread.promoking.server.publication.data.StoreInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite maps this class to TableStore, the shops of a brand shown on the map. The store id from
 * the server is the key, so fetching a brand again refreshes its rows.
 *
 * The phone list and the opening hours are worked out by StoreInfoResponse.Store from the same
 * inputs this row keeps (phone1, phone2 and the business hours).
 */
@DatabaseTable(tableName = "TableStore")
public class Store {

    @DatabaseField(id = true)
    private int storeId;
    @DatabaseField
    private String storeName;
    @DatabaseField
    private String phone1;
    @DatabaseField
    private String phone2;
    /**
     * The brand the stores were requested for; null when they were fetched for all brands.
     */
    @DatabaseField
    private String brandCode;
    @DatabaseField
    private String town;
    @DatabaseField
    private String street;
    @DatabaseField
    private double locationLat;
    @DatabaseField
    private double locationLong;
    /**
     * The business hours as a JSON array, e.g.
     * [{"businessDay":"Monday","startTime":"09:00","endTime":"18:00"}].
     */
    @DatabaseField
    private String businessHours;

    /**
     * Also used by ORMLite to build rows.
     */
    public Store() {
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }

    public double getLocationLong() {
        return locationLong;
    }

    public void setLocationLong(double locationLong) {
        this.locationLong = locationLong;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    /**
     * The non-null phone numbers, or null when the store has none.
     */
    public List<String> getPhoneList() {
        return toResponseStore().getPhoneList();
    }

    /**
     * The phone numbers joined with ", ", or "" when there is none.
     */
    public String getPhoneString() {
        return toResponseStore().getPhoneString();
    }

    /**
     * One "day : start  -  end" line per business-hours entry.
     */
    public List<String> getOpeningHours() {
        return toResponseStore().setOpeningHours();
    }

    /**
     * The server-side form of this store, carrying the phones and the parsed business hours. Text
     * that is missing or not a JSON array gives no hours.
     */
    private StoreInfoResponse.Store toResponseStore() {
        StoreInfoResponse.Store store = new StoreInfoResponse.Store();
        store.phone1 = phone1;
        store.phone2 = phone2;
        List<StoreInfoResponse.BusinessHours> hours = null;
        if (businessHours != null) {
            try {
                hours = new Gson().fromJson(businessHours,
                        new TypeToken<List<StoreInfoResponse.BusinessHours>>() {
                        }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        store.storeBusinessHours = hours != null ? hours : new ArrayList<StoreInfoResponse.BusinessHours>();
        return store;
    }
}
