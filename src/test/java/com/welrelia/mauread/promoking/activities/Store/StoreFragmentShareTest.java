/*
 * Exercises the share layer opened by a catalogue row's share button. The first test clicks SMS,
 * mail, Messenger and Facebook in turn. It reads each started intent from the store's
 * ShadowActivity queue and checks that SHARE_URL is the text sent. It then dismisses the Facebook
 * dialog and checks that Back hides the layer and the overlay. The second test gives an active
 * Facebook session publish_actions, feeds the store two activity results with request code 7, and
 * counts the share requests the reader recorded.
 */
package com.welrelia.mauread.promoking.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.host.Host;

/** The share layer of a catalogue row: every channel sends the session's share URL, and Back closes it. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentShareTest {

    /** The session's share URL: the stand-in server's application shareURL (not its website). */
    private static final String SHARE_URL = "https://www.example.com/catalogues/share";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void everyChannelSendsTheShareUrlAndBackClosesTheLayer() throws Exception {
        final Activity store = TestStore.open();
        store.findViewById(R.id.btn_catalog_share).performClick();
        // slidingLayerShare is a static on StoreFragment, so it is read without a fragment
        // instance, and the overlay must become visible together with it.
        assertTrue(StoreFragment.slidingLayerShare.isOpened());
        assertEquals(View.VISIBLE, store.findViewById(R.id.layoutOverlay).getVisibility());
        ShadowActivity shadowStore = shadowOf(store);

        store.findViewById(R.id.imgSMS).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each channel's
        // check sees only the intent its own click started.
        Intent sms = shadowStore.getNextStartedActivity();
        assertEquals(Uri.parse("sms:"), sms.getData());
        assertEquals(SHARE_URL, sms.getStringExtra("sms_body"));

        store.findViewById(R.id.imgMail).performClick();
        Intent mail = shadowStore.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(SHARE_URL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail click must start exactly one activity; any second queued intent here fails the
        // test.
        assertNull(shadowStore.getNextStartedActivity());

        store.findViewById(R.id.imgFacebookMsg).performClick();
        Intent messenger = shadowStore.getNextStartedActivity();
        // The Messenger intent must be bound to the com.facebook.orca package.
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(SHARE_URL, messenger.getStringExtra(Intent.EXTRA_TEXT));

        // Signed in with Facebook, without the Facebook app: the feed dialog opens on facebook.com.
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER,
                        Arrays.asList("public_profile")), null);
        store.findViewById(R.id.imgFacebook).performClick();
        Dialog feed = ShadowDialog.getLatestDialog();
        assertTrue(feed instanceof WebDialog);
        // The feed dialog's WebView is looked up inside its decor view, and the link parameter of
        // the URL it last loaded must carry the share URL.
        Uri page = Uri.parse(shadowOf(Host.find(feed.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals(SHARE_URL, page.getQueryParameter("link"));

        feed.dismiss();
        // Back is sent to the store itself, and closing must set the overlay to GONE, not merely
        // INVISIBLE.
        store.onBackPressed();
        assertFalse(StoreFragment.slidingLayerShare.isOpened());
        assertEquals(View.GONE, store.findViewById(R.id.layoutOverlay).getVisibility());
    }

    @Test
    public void aGrantedPublishPermissionSharesOnlyOnce() throws Exception {
        Activity store = TestStore.open();
        store.findViewById(R.id.btn_catalog_share).performClick();
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER,
                        Arrays.asList("public_profile", "publish_actions")), null);
        // As after the permission request: its result, then a later unrelated one.
        StoreFragmentActivity.requestedNewPermission = true;
        // Requests recorded before the loop are skipped, so fetches made while the store opened do
        // not count toward the frequency below.
        int requestsBefore = Host.reader.requestedPaths().size();
        for (int i = 0; i < 2; i++) {
            // onActivityResult is protected on Activity, so ReflectionHelpers calls it. Both
            // rounds pass the same code 7, RESULT_OK and an empty Intent, so only state kept by
            // the store can stop the second round from sharing again.
            ReflectionHelpers.callInstanceMethod(store, "onActivityResult",
                    ReflectionHelpers.ClassParameter.from(int.class, 7),
                    ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                    ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()));
            Host.run(1000);
        }

        List<String> requests = Host.reader.requestedPaths();
        // The share path must appear exactly once among the new requests; zero or two both fail.
        assertEquals(1, Collections.frequency(requests.subList(requestsBefore, requests.size()),
                "/publication/share/promoking"));
    }
}
