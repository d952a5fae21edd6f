/**
 * Stand-in for the Play Store's billing service (Play cannot run here): a billing binder that
 * answers as for a user who has paid for nothing. A purchase cannot be started (billing
 * unavailable), no purchases are owned and there is nothing to consume. The host binds it where
 * the app binds Play's billing service.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    private static final String TAG = "BillingServiceStandIn";

    /** Billing response codes of the v3 API. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** No purchases: RESPONSE_CODE 0 and empty lists. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases(" + apiVersion + ", " + packageName + ", " + type + "): none");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    /** No purchase can be made: RESPONSE_CODE 3 (billing unavailable) and no BUY_INTENT. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.i(TAG, "getBuyIntent(" + apiVersion + ", " + packageName + ", " + sku + ", " + type
                + "): billing unavailable");
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    /** Nothing is owned, so nothing can be consumed: 8 (item not owned). */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase(" + apiVersion + ", " + packageName + "): item not owned");
        return RESULT_ITEM_NOT_OWNED;
    }
}
