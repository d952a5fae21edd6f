/*
 * Drives in-app purchases of publications through StoreFragment.mService, using the Play Billing
 * v3 key names and API version 3. purchaseIntent checks for a logged-in user and an existing
 * PurchasedProduct row, then launches the buy flow with request code 1001. handleOnActvityResult
 * handles that result: it parses the purchase JSON, stores a PurchasedProduct and calls
 * validateAndConsume. Validation goes through
 * InAppPurchaseServerManager.validateInAppPurchaseOnServer, and each caller hands it a Thread
 * holding the follow-up step, such as consuming the token. All methods are static and share the
 * purchased-product DAO obtained from BaseServerManager.getHelper.
 */
package com.welrelia.mauread.promoking.server.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PurchasedProduct;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseClient  {

    /**
     * Fallback publication id, starting at 0. handleOnActvityResult uses it when the result extras
     * hold no adsPublicationId, and validateAndConsumeAll queries purchased products by it, so
     * callers set it before those paths run.
     */
    public static int publicationId;

    /**
     * Only request code 1001, the code purchaseIntent passes to startIntentSenderForResult, is
     * processed; other codes are ignored. On RESULT_OK it resolves the publication id, parses the
     * INAPP_PURCHASE_DATA JSON, upserts a PurchasedProduct and then validates and consumes it. Any
     * other result code stops loading and logs the code.
     */
    public static void handleOnActvityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001) {
            startloadingStore(activity);

            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            final String purchaseToken;
            final String sku;
            String purchaseState;
            String developerPayload;
            if (resultCode == Activity.RESULT_OK) {
                int publicationId = 0;
                Bundle bundle = data.getExtras();
                // Bundle.getInt returns 0 for a missing key, so 0 means the result extras carried
                // no adsPublicationId.
                if (bundle.getInt("adsPublicationId") != 0){
                    publicationId = bundle.getInt("adsPublicationId");
                    if(BaseServerManager.isDebug){
                        Log.i(BaseUtils.TAG, "Obtained publication id intent: " + publicationId);
                    }
                }
                else{
                    // The activity's own intent extra is read first, but the static publicationId
                    // field then replaces it, so the static field decides the id in this branch.
                    publicationId = activity.getIntent().getIntExtra("adsPublicationId",publicationId);
                    publicationId = InAppPurchaseClient.publicationId;
                    Log.i(BaseUtils.TAG, "No publication id. Prevent from proceding: ");

                }

                RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();

                try {
                    Log.i(BaseUtils.TAG, "Result ok");
                    // A RESULT_OK without purchase data does nothing further here, and
                    // stoploadingStore is not called.
                    if (purchaseData != null) {
                        JSONObject jo = new JSONObject(purchaseData);
                        // getString throws JSONException when any of the four keys is missing.
                        // That goes to the catch below, which stops loading before anything is
                        // stored.
                        sku = jo.getString("productId");
                        purchaseState = jo.getString("purchaseState");
                        purchaseToken = jo.getString("purchaseToken");
                        developerPayload = jo.getString("developerPayload");

                        Log.i(BaseUtils.TAG, "You have bought the " + sku + ", purchase state: " + purchaseState);
                        if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "Obtained purchase for publicationID: " + publicationId + " purchase receipt: " + purchaseData);
                        if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "purchase token for product: " + purchaseToken);

                        // Links the Play product id, purchase token and developer payload to the
                        // publication. ORMLite's createOrUpdate updates the row whose id matches,
                        // or otherwise inserts one.
                        PurchasedProduct purchasedProduct = new PurchasedProduct();
                        purchasedProduct.setProductId(sku);
                        purchasedProduct.setPurchaseToken(purchaseToken);
                        purchasedProduct.setPublicationId(publicationId);
                        purchasedProduct.setPackageName(activity.getPackageName());
                        purchasedProduct.setPayload(developerPayload);

                        purchasedProductDao.createOrUpdate(purchasedProduct);

                       // Runs only after the row is persisted, because validateAndConsume reads it
                       // back by publicationId.
                       validateAndConsume(activity, publicationId);



                    }

                }

                catch (JSONException e) {

                    Log.i(BaseUtils.TAG, "Failed to parse purchase data." );
                    stoploadingStore(activity);
                    e.printStackTrace();
                }

            }else{
                stoploadingStore(activity);
                Log.i(BaseUtils.TAG, "Failed to purchase" +resultCode);
            }

        }



    }


    public static  void stoploadingStore(Activity activity) {

    }

    private static  void startloadingStore(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }
    /**
     * For each owned purchase, sends the stored PurchasedProduct of publicationId to server
     * validation, with a callback that consumes that purchase's token. Any exception ends in
     * stoploadingStore. This includes the case where no row exists for publicationId, because
     * get(0) then throws.
     */
    public static void validateAndConsume(Activity activity, int publicationId) {

        try {



            // Requests owned items of type "inapp" with API version 3 and a null continuation
            // token, so only the first batch of results is read.
            Bundle ownedItems = StoreFragment.mService.getPurchases(3, activity.getPackageName(),"inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");

            // Code 0 is the success path; any other response code just stops loading.
            if(response ==0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The data and SKU lists are read at the same index i, so they are treated as
                // parallel. Each pass validates the same stored row, the first one for
                // publicationId, but consumes the token of the i-th owned purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String strPurchaseData = purchaseDataList.get(i);
                    final String s = ownedSkus.get(i);
                    JSONObject jsonObj = new JSONObject(strPurchaseData);
                    final String ownedPurchaseToken = jsonObj.get("purchaseToken").toString();
                    String packageName = jsonObj.get("packageName").toString();

                    if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "consume server " + jsonObj.toString());

                    try {
                        String s2= signatureList.get(i);
                    } catch (Exception e) {}

                    try {
                        String s2= ownedSkus.get(i);
                    } catch (Exception e) {}

                    RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
                    List<PurchasedProduct> listPurchasedProducts = purchasedProductDao.queryForEq("publicationId", publicationId);



                    // The Thread is only a callback handed to the server manager. Its run method
                    // consumes ownedPurchaseToken, which is final so the anonymous class can
                    // capture it.
                    InAppPurchaseServerManager.validateInAppPurchaseOnServer(activity, purchasedProductDao,listPurchasedProducts.get(0), new Thread(){
                        @Override
                        public void run() {
                            InAppPurchaseClient.consumePurchase(activity, ownedPurchaseToken);
                            stoploadingStore(activity);

                        }
                    });


                }

            }else{
                stoploadingStore(activity);

            }

        } catch (Exception e) {
            stoploadingStore(activity);
            e.printStackTrace();
        }

    }

    /**
     * Retries pending work for the PurchasedProduct rows stored under the static publicationId.
     * Rows not yet validated go to server validation with a callback that consumes their owned
     * token. Validated rows not yet consumed are consumed directly, and rows both validated and
     * consumed are left alone. Exceptions from the validate and consume calls are caught per row,
     * so the loop continues past them.
     */
    public static void validateAndConsumeAll(final Activity activity) {



        try {

            RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
            List<PurchasedProduct> listPurchasedProducts = purchasedProductDao.queryForEq("publicationId", publicationId);

            for (final PurchasedProduct purchasedProduct: listPurchasedProducts) {
                if (!purchasedProduct.isValidated()) {

                    try {
                        InAppPurchaseServerManager.validateInAppPurchaseOnServer(activity, purchasedProductDao,purchasedProduct, new Thread(){
                            @Override
                            public void run() {
                               InAppPurchaseClient.consumePurchase(activity, purchasedProduct.getOwnedPurchaseToken());

                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();


                    }


                }else if(!purchasedProduct.isConsumed()){


                    try {
                        consumePurchase(activity, purchasedProduct.getOwnedPurchaseToken());

                    }catch (Exception e){
                        e.printStackTrace();


                    }



                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Consumes the owned purchase with API version 3. The response code is only logged, and
     * exceptions are printed and swallowed, so callers get no signal of failure.
     */
    private static void consumePurchase(Activity activity, String ownedPurchaseToken) {

        try {
            int responseConsume = StoreFragment.mService.consumePurchase(3, activity.getPackageName(), ownedPurchaseToken);
            Log.i(BaseUtils.TAG, "Consume result response: " + responseConsume);


        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Treats the user as logged in when the private "user_login" preferences hold a non-null
     * "firstName". The value itself is not checked.
     */
    private static boolean isUserLogin(Activity activity) {

        SharedPreferences userPrefs = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String token = userPrefs.getString("firstName", null);

        if (token != null) {
            return true;
        }
        return false;

    }


    /**
     * Entry point for buying a publication. A user who is not logged in, or any exception while
     * preparing the purchase, goes to loginClass. A publication that already has a
     * PurchasedProduct row gets a dialog instead of a buy flow, with revalidation when its
     * validated flag is explicitly false.
     */
    public static void purchaseIntent(final Activity activity, Publication publication, Class loginClass) {




        if (isUserLogin(activity)) {

            RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao = BaseServerManager.getHelper(activity).getPurchasedProductRuntimeDao();
            // Looks up by the table id using the publication id, so a non-null result means a
            // purchase row already exists for this publication.
            final PurchasedProduct thisPurchasedProduct = purchasedProductDao.queryForId(publication.getPublicationId());
            if (thisPurchasedProduct == null) {
                try {
                    if (publication.getProductId() != null) {
                        String productId = publication.getProductId();
                        ArrayList<String> skuList = new ArrayList<String>();
                        skuList.add("premiumUpgrade");
                        skuList.add("gas");
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList(productId, skuList);

                        try {
                            String payload = publication.getProductPayload();
                            // A null payload stops the purchase with a security error dialog.
                            // Otherwise the payload goes to getBuyIntent as the developer payload,
                            // which handleOnActvityResult later reads back from the purchase JSON.
                            if (payload != null) {


                                Bundle buyIntentBundle = StoreFragment.mService.getBuyIntent(3, activity.getPackageName(),
                                        productId, "inapp", payload);

                                if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "adsPublicationId purchaseIntent" + publication.getPublicationId());
                                if(BaseServerManager.isDebug) Log.i(BaseUtils.TAG, "publication payload" + publication.getProductPayload());
                                buyIntentBundle.putInt("adsPublicationId", publication.getPublicationId());

                                // BUY_INTENT holds the PendingIntent for the purchase screen.
                                // Request code 1001 routes its result to handleOnActvityResult,
                                // and the fill-in intent carries adsPublicationId.
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                Intent myIntent = new Intent();
                                myIntent.putExtra("adsPublicationId", publication.getPublicationId());
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, myIntent, Integer.valueOf(0),
                                        Integer.valueOf(0), Integer.valueOf(0));

                            } else {

                                String msgOk = activity.getResources().getString(R.string.ok);
                                String msgWarning = activity.getResources().getString(R.string.error);
                                Dialog dialog = BaseUtils.showDialogError(activity, msgWarning, "A Security error has occurred can't proceed to purchase. Please restart the App and try again.", msgOk);
                                dialog.show();
                            }

                        } catch (Exception e) {

                            // Any failure while getting or launching the buy intent is treated as
                            // an earlier purchase left unconsumed, so validateAndConsume is run
                            // for this publication.
                            Dialog dialog = BaseUtils.showDialogError(activity, "Warning", "Your previous purchases were not consumed properly. Press OK to consume it again.", "OK");
                            dialog.show();
                            Log.i(BaseUtils.TAG, "Validating & consuming again PublicationID in purchase Intent: " + publication.getPublicationId());
                            validateAndConsume(activity,publication.getPublicationId());

                        }

                    } else {

                        // With no product id, a price of "coming soon" (any letter case) does
                        // nothing, and any other price shows an error dialog. A null price amount
                        // throws, and the outer catch then opens the login screen.
                        if (!publication.getPriceAmount().equalsIgnoreCase("coming soon")) {

                            String msgOk = activity.getResources().getString(R.string.ok);
                            String msgWarning = activity.getResources().getString(R.string.error);
                            Dialog dialog = BaseUtils.showDialogError(activity, msgWarning, "An error has occurred can't proceed to purchase. Please restart the App and try again.", msgOk);
                            dialog.show();

                        }


                    }
                } catch (Exception e) {

                    launchLoginToPurchase(activity,loginClass);

                }


            } else {

                try {
                    String msgOk = activity.getResources().getString(R.string.ok);
                    String msgError = activity.getResources().getString(R.string.error);

                    if(BaseServerManager.isDebug)  Log.i(BaseUtils.TAG, "publication id: "+thisPurchasedProduct.getPublicationId()+ " productId: "+ thisPurchasedProduct.getProductId()
                            + "purchase token" + thisPurchasedProduct.getPurchaseToken()+" developerPayload: "+ publication.getProductPayload());

                    // isValidated returns a Boolean, and only an explicit false triggers
                    // revalidation. Both null and true lead to the "already purchased" dialog.
                    if (thisPurchasedProduct.isValidated() != null && !thisPurchasedProduct.isValidated()) {

                        Dialog dialogValidate = BaseUtils.showDialogError(activity, msgError, "It appears that you have already " +
                                "purchased but it was not validate successfully. Press OK to validate again.", msgOk);
                        dialogValidate.show();
                        // After the dialog is shown, validation is requested with a callback that
                        // runs validateAndConsume for the stored row's publication id.
                        InAppPurchaseServerManager.validateInAppPurchaseOnServer(activity, purchasedProductDao,thisPurchasedProduct, new Thread(){
                            @Override
                            public void run() {
                                InAppPurchaseClient.validateAndConsume(activity,thisPurchasedProduct.getPublicationId());
                            }
                        });

                    }else{
                        Dialog dialog = BaseUtils.showDialogError(activity, msgError, "It appears that you have already " +
                                "purchased this product. Please try to pull-to-refresh.", msgOk);
                        dialog.show();

                    }
                }catch (Exception e){

                }

            }

        } else {

            launchLoginToPurchase(activity,loginClass);


        }
    }

   /**
    * Opens loginClass with isInAppPurchaseLogin passed as the string "true", not a boolean, so the
    * receiver has to read it with getStringExtra.
    */
   public static void launchLoginToPurchase(Activity activity, Class loginClass){

       Intent i = new Intent(activity, loginClass);
       i.putExtra("isInAppPurchaseLogin", "true");
       activity.startActivity(i);
       activity.overridePendingTransition(0, 0);
       activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
   }


}
