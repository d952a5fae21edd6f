/*
 * Two no-argument callbacks: one for store info and one for catalog clicks.
 */
package com.welrelia.mauread.promoking.callbacks;

public interface CatalogTabListener {
    void onStoreInfoClick();
    void onCatalogClick();
}
