/*
 * Stores one purchase as a row in the TablePurchasedProduct table through ORMLite, keyed by
 * publication id. It holds the store product id, two purchase tokens, a default price and
 * currency, descriptive text, a package name, a payload, and validated and consumed flags. Every
 * member is a plain getter or setter over one field, except that the two flag getters turn a
 * stored null into false. Serializable lets the whole record be passed around as one object.
 */
package com.welrelia.mauread.promoking.database.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TablePurchasedProduct")
public class PurchasedProduct implements Serializable {


    /**
     * Primary key: a second record with the same publication id maps to the same row, so the table
     * keeps at most one purchase per publication.
     */
    @DatabaseField(id = true, unique = true)
    private int publicationId;

    @DatabaseField
    private String productId;
    @DatabaseField
    private String purchaseToken;
    @DatabaseField
    private String ownedPurchaseToken;

    /**
     * A primitive double, so a record that never had an amount set reads 0.0 rather than null.
     */
    @DatabaseField
    private double defaultAmount;
    @DatabaseField
    private String defaultCcy;
    @DatabaseField
    private String description;
    @DatabaseField
    private String packageName;
    @DatabaseField
    private String title;
    /**
     * Boxed Booleans, so the column can hold null when a flag was never set; the getters below
     * report that case as false.
     */
    @DatabaseField
    private Boolean validated;
    @DatabaseField
    private Boolean consumed;
    @DatabaseField
    private String payload;

    public Boolean isValidated() {
        // For a null field this returns Boolean.FALSE rather than null, so callers can unbox the
        // result without a null check.
        return validated == null ? false : validated;
    }

    public void setValidated(Boolean validatedProduct) {
        this.validated = validatedProduct;
    }


    public Boolean isConsumed() {
        return consumed == null ? false : consumed;
    }

    public void setConsumed(Boolean consumedProduct) {
        this.consumed = consumedProduct;
    }


    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getOwnedPurchaseToken() {
        return ownedPurchaseToken;
    }

    public void setOwnedPurchaseToken(String ownedPurchaseToken) {
        this.ownedPurchaseToken = ownedPurchaseToken;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    /**
     * Returns the same productId field as getProductId, despite the is-prefix and the String
     * return type.
     */
    public String isProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(double defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public String getDefaultCcy() {
        return defaultCcy;
    }

    public void setDefaultCcy(String defaultCcy) {
        this.defaultCcy = defaultCcy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }


}
