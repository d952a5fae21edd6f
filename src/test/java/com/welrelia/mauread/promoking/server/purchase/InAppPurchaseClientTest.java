/*
 * Tests buying Premium audio guide (112) from the Tech Zone catalogues, with a billing service
 * bound through Host.bindBilling. AskedBilling records the SKUs Play is asked for and otherwise
 * defers to BillingServiceStandIn. PaidBilling builds a purchase JSON in getBuyIntent and reports
 * it as owned from getPurchases until consumePurchase clears it. Each test picks Tech Zone and
 * taps the audio guide's Download. It then checks the error dialog text through details, and the
 * receipts Host.reader received, counted from their number before the test.
 */
package com.welrelia.mauread.promoking.server.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonObject;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** Buying Premium audio guide (112, for sale) from the Tech Zone catalogues. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseClientTest {

    /**
     * Exact dialog texts the app shows. The tests compare them with equals, so the wording must
     * match character for character.
     */
    static final String LOGIN_NEEDED = "You need to be login to be able to download catalog to your library.";
    static final String NOT_CONSUMED = "Your previous purchases were not consumed properly. Press OK to consume it again.";
    static final String NOT_VALIDATED = "Sorry an error has occurred, your purchased could not be validated on our server."
            + " Please restart the app and try again.";
    static final String VALIDATE_AGAIN = "It appears that you have already purchased but it was not validate successfully."
            + " Press OK to validate again.";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    /** The unpaid stand-in, noting the products Play is asked to sell. */
    static class AskedBilling extends BillingServiceStandIn {
        /**
         * One entry per getBuyIntent call, in call order.
         */
        final List<String> asked = new ArrayList<String>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Records the SKU, then returns the parent's answer unchanged. In the unpaid test that
            // answer leads to no purchase screen and the not-consumed warning.
            asked.add(sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    }

    /** Play for a user who pays: a purchase screen for the product, then the product owned until consumed. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Both stay null until getBuyIntent runs, so getPurchases lists nothing before a purchase
         * is started.
         */
        String sku;
        String purchase;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            this.sku = sku;
            try {
                // The JSON carries the package name, SKU and payload passed in, plus the token
                // paid-token that the receipts are later checked for.
                purchase = new JSONObject().put("orderId", "GPA.1").put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                        .put("developerPayload", payload).put("purchaseToken", "paid-token").toString();
            } catch (JSONException e) {
                // JSONObject.put declares JSONException. It is rethrown unchecked so this override
                // keeps the interface's signature.
                throw new IllegalStateException(e);
            }
            // RESPONSE_CODE 0 together with a PendingIntent under BUY_INTENT is the billing API's
            // answer for a purchase that can go ahead to Play's screen.
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    screen, PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // The three lists stay the same length. Each holds one entry while a purchase is held
            // and none after it is consumed.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned(sku));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned(purchase));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", owned("signature"));
            return bundle;
        }

        private ArrayList<String> owned(String value) {
            ArrayList<String> list = new ArrayList<String>();
            // Checks purchase rather than value, so all three lists empty together even though
            // signature is never null.
            if (purchase != null) {
                list.add(value);
            }
            return list;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Consuming drops the purchase, so a later getPurchases reports nothing owned.
            purchase = null;
            return 0;
        }
    }

    @Test
    public void unpaidPurchaseAsksPlayThenWarns() throws Exception {
        AskedBilling billing = new AskedBilling();
        Host.bindBilling(billing);
        // Receipts already on the server before the test. The last check shows the unpaid attempt
        // sent none.
        int receipts = Host.reader.receipts().size();
        Activity store = TestStore.openSignedIn();
        pickTechZone(store);

        tapDownloadOnAudioGuide(store);
        Host.run(1000);

        // Play was asked once, but no purchase screen was launched, and the not-consumed warning
        // shows instead.
        assertEquals(1, billing.asked.size());
        assertNull(shadowOf(store).getLastIntentSenderRequest());
        assertEquals(NOT_CONSUMED, details(ShadowDialog.getLatestDialog()));
        assertEquals(receipts, Host.reader.receipts().size());
    }

    @Test
    public void signedOutBuyerIsSentToLogin() throws Exception {
        AskedBilling billing = new AskedBilling();
        Host.bindBilling(billing);
        // While signed out, the login-needed dialog appears before any billing call, and
        // confirming it opens login.
        Activity store = TestStore.open();
        pickTechZone(store);

        tapDownloadOnAudioGuide(store);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(LOGIN_NEEDED, ((TextView) dialog.findViewById(R.id.txtDialogDetails)).getText().toString());
        dialog.findViewById(R.id.btnDialogConfirm).performClick();

        assertEquals(DetailAccountLoginActivity.class, Host.next().getClass());
        // An empty billing.asked shows Play was never asked to sell.
        assertTrue(billing.asked.isEmpty());
    }

    @Test
    public void paidPurchaseIsStoredAndSentToTheServerWhichRefusesIt() throws Exception {
        PaidBilling play = new PaidBilling();
        Host.bindBilling(play);
        final int receipts = Host.reader.receipts().size();
        Activity store = TestStore.openSignedIn();
        pickTechZone(store);

        tapDownloadOnAudioGuide(store);
        // The store launched Play's purchase screen through an IntentSender, and its request code
        // is used to deliver the answer.
        ShadowActivity.IntentSenderRequest purchaseScreen = shadowOf(store).getLastIntentSenderRequest();
        assertNotNull(purchaseScreen);
        // Play's purchase screen answers: paid.
        shadowOf(store).callOnActivityResult(purchaseScreen.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", play.purchase)
                .putExtra("INAPP_DATA_SIGNATURE", "signature"));

        // The app sends a receipt for the purchase. It is the first after those counted at the
        // start, so index receipts reads it.
        assertTrue(Host.runUntil(receivedMoreThan(receipts), 60000));
        JsonObject receipt = Host.reader.receipts().get(receipts);
        assertEquals(store.getPackageName(), receipt.get("packageName").getAsString());
        // The receipt names publication 112 and carries the token from Play's purchase data.
        assertEquals(112, receipt.getAsJsonObject("publication").get("id").getAsInt());
        assertEquals("paid-token", receipt.get("purchaseToken").getAsString());
        // The server refuses the receipt, and the not-validated dialog follows.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NOT_VALIDATED.equals(details(ShadowDialog.getLatestDialog()));
            }
        }, 60000));

        // The purchase was stored as not validated: Download again offers to validate it again, and does.
        tapDownloadOnAudioGuide(store);
        // The second Download finds the stored, unvalidated purchase and shows the validate-again
        // message instead of buying.
        assertEquals(VALIDATE_AGAIN, details(ShadowDialog.getLatestDialog()));
        // The same token reaches the server in a second receipt, at index receipts + 1.
        assertTrue(Host.runUntil(receivedMoreThan(receipts + 1), 60000));
        assertEquals("paid-token", Host.reader.receipts().get(receipts + 1).get("purchaseToken").getAsString());
    }

    /**
     * Condition that turns true once the server holds more than the given number of receipts.
     */
    static Callable<Boolean> receivedMoreThan(final int receipts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.reader.receipts().size() > receipts;
            }
        };
    }

    /** Opens the side menu and picks Tech Zone: its catalogues are listed. */
    static void pickTechZone(Activity store) throws Exception {
        store.findViewById(R.id.btnToggleMenu).performClick();
        Host.run(500);
        // The menu entry is found by its tag in the window's decor view. Phone week showing
        // confirms that Tech Zone's catalogues were listed.
        store.getWindow().getDecorView().findViewWithTag("techzone").performClick();
        assertTrue(Host.runUntil(shows(store, "Phone week"), 60000));
    }

    /** Scrolls down to Premium audio guide and taps its Download. */
    static void tapDownloadOnAudioGuide(Activity store) throws Exception {
        // The list is read from StoreFragment's static field. Only laid-out children are searched,
        // so the list is first scrolled to its last position, where the audio guide row is laid
        // out.
        RecyclerView list = StoreFragment.recyclerView;
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.run(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.txt_catalog_title);
            // Rows without a title view are skipped, and contains allows extra text around the
            // title.
            if (title != null && title.getText().toString().contains("Premium audio guide")) {
                row.findViewById(R.id.btn_download).performClick();
                return;
            }
        }
        // The failure message includes the screen text, which shows the rows that were present.
        throw new AssertionError("no Premium audio guide row:\n" + Host.screen(store));
    }

    /**
     * Condition that turns true once the activity's screen text contains text.
     */
    static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.screen(activity).contains(text);
            }
        };
    }

    /** The message of one of the app's error dialogs (null for none). */
    static String details(Dialog dialog) {
        // Reads the detail text of the dialog's txtDialogErrorDetails view. A dialog without that
        // view makes this line throw.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.txtDialogErrorDetails)).getText().toString();
    }
}
