/*
 * Drives the like button of the store's catalogue row through a signed-out and then a signed-in
 * session. A click while signed out must open DetailAccountLoginActivity. After TestUser.signIn,
 * the store reopened from Host.next must show a count of 0, and then two clicks must move the
 * count to 1 and back to 0, each with its on or off icon. The private helpers read the count text
 * and the icon's resource id, and awaitLikeCount waits for the count text to change.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.TestUser;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** Like on a catalogue row: signed out it asks for a login, signed in the server counts it both ways. */
@RunWith(RobolectricTestRunner.class)
public class CatalogViewHolderLikeTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void signedOutGoesToLoginAndSignedInLikesAndUnlikes() throws Exception {
        Activity store = TestStore.open();
        store.findViewById(R.id.btn_catalog_like).performClick();
        assertTrue(Host.next() instanceof DetailAccountLoginActivity);

        TestUser.signIn();
        // The store shown after sign-in is a new activity, so every later lookup uses this
        // reference; its limit of 120000 is twice the 60000 given to each like.
        store = TestStore.shown(Host.next(), 120000);
        assertEquals("0", likeCount(store));

        store.findViewById(R.id.btn_catalog_like).performClick();
        awaitLikeCount(store, "1");
        assertEquals(R.drawable.catalog_row_like_icn_onstate, likeIcon(store));

        store.findViewById(R.id.btn_catalog_like).performClick();
        awaitLikeCount(store, "0");
        assertEquals(R.drawable.catalog_row_like_icn_offstate, likeIcon(store));
    }

    private static String likeCount(Activity store) {
        return ((TextView) store.findViewById(R.id.txt_like_count)).getText().toString();
    }

    private static void awaitLikeCount(final Activity store, final String count) throws Exception {
        Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(likeCount(store));
            }
        }, 60000);
        // The comparison is repeated after the wait, so a timeout fails here with both values
        // shown, whatever runUntil returned.
        assertEquals(count, likeCount(store));
    }

    private static int likeIcon(Activity store) {
        // Robolectric's drawable shadow returns the resource id the drawable was created from,
        // which the test compares with the on and off icon ids.
        return shadowOf(((ImageView) store.findViewById(R.id.btn_catalog_like)).getDrawable()).getCreatedFromResId();
    }
}
