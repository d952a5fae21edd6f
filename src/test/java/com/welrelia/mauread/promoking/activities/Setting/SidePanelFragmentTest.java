/*
 * Checks the share rows of the settings side panel on a phone, both the row itself and its arrow
 * button, for e-mail, Facebook and Twitter. Each test opens settings through SettingsScreen,
 * drains start-up intents with started(), then taps and inspects the intents, dialogs or
 * permission requests the app produces. One test feeds a Facebook result through the settings
 * activity into SidePanelFragment.uiHelper; another checks that the Twitter share waits until
 * storage permission is granted. tearDown signs out of Facebook because the SDK keeps its session
 * for the whole process.
 */
package com.welrelia.mauread.promoking.activities.Setting;

import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.started;
import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.welrelia.mauread.promoking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** Sharing the app from the settings' side panel on a phone: its rows and their arrows. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelFragmentTest {

    /**
     * The text that the arrow buttons and the e-mail share are expected to send.
     */
    private static final String SHARE_URL = "https://www.example.com/catalogues/share";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        SettingsScreen.signOutOfFacebook();
        Host.forgetDatabase();
    }

    @Test
    public void emailRowAndArrowOfferTheMailAppsTheAppsAddress() throws Exception {
        Activity settings = SettingsScreen.open();
        started();

        tap(settings.findViewById(R.id.layoutEmailShare));
        settings.findViewById(R.id.btnArrowShareEmail).performClick();

        // The row tap and the arrow click each start a chooser, so exactly two intents are
        // expected, each wrapping the same kind of mail intent.
        List<Intent> shares = started();
        assertEquals(2, shares.size());
        for (Intent chooser : shares) {
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            assertEquals(SHARE_URL, mail.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void facebookRowOpensTheFeedDialogAndArrowHandsTheAddressToFacebook() throws Exception {
        // Signing in before the app opens means the Facebook row finds an open session and shows
        // the web feed dialog rather than asking to log in.
        SettingsScreen.signInWithFacebook();
        Activity settings = SettingsScreen.open();
        started();

        tap(settings.findViewById(R.id.layoutFacebookShare));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog);
        assertTrue(dialog.isShowing());
        // The dialog's WebView is found inside its window; the address it last loaded must be the
        // feed dialog carrying the app's link, URL-encoded as it appears in a query.
        String feed = shadowOf(Host.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(feed, feed.contains("dialog/feed") && feed.contains(Uri.encode("http://deals-app.example")));

        settings.findViewById(R.id.btnArrowShareFacebook).performClick();
        Intent share = started().get(0);
        // The arrow does not use the dialog; it targets the Facebook app's package directly with
        // the share address.
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareDialogResultIsHandedToTheSidePanelsHelper() throws Exception {
        Activity settings = SettingsScreen.open();
        // The native share dialog's call, as present() returns it and the row tracks it.
        FacebookDialog.PendingCall call = new FacebookDialog.PendingCall(0xfacf);
        SidePanelFragment.uiHelper.trackPendingDialogCall(call);

        // Android hands the Facebook app's answer to the settings activity that started it.
        ((SettingsMainActivity) settings).onActivityResult(call.getRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.platform.protocol.CALL_ID", call.getCallId().toString()));

        // The pending call can only be seen through saved state: the helper writes the call under
        // this key while it still waits, so a null shows the activity's onActivityResult passed
        // the answer on and the helper cleared the call.
        Bundle state = new Bundle();
        SidePanelFragment.uiHelper.onSaveInstanceState(state);
        assertNull("the call is still waiting for its answer",
                state.getString("com.facebook.UiLifecycleHelper.pendingFacebookDialogCallKey"));
    }

    @Test
    public void twitterRowSharesTheBannerOnceStorageIsGranted() throws Exception {
        final byte[] banner = SettingsScreen.serveBanner(RuntimeEnvironment.getApplication());
        Activity settings = SettingsScreen.open();
        started();

        tap(settings.findViewById(R.id.layoutTwitterShare));
        // The Twitter row asks for external storage write access with request code 17 before
        // sharing, and the answer below must come back with that same code.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(17, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Two seconds pass with no answer, and no send intent may appear in that time, so the
        // share is shown to wait on the permission.
        Host.run(2000);
        for (Intent intent : started()) {
            assertTrue("shared before the answer", !Intent.ACTION_SEND.equals(intent.getAction()));
        }

        // The person allows it; Android answers the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calling the activity's callback directly plays the part of Android's reply; granting on
        // the application first makes later permission checks in the app pass as well.
        settings.onRequestPermissionsResult(17, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        final Intent[] tweet = new Intent[1];
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keeps the last intent drained on each poll, so tweet ends as the most recently
                // started one.
                for (Intent intent : started()) {
                    tweet[0] = intent;
                }
                return tweet[0] != null;
            }
        }, 60000));
        assertEquals(Intent.ACTION_SEND, tweet[0].getAction());
        assertEquals("Hey guys, I'm using Promo King to find out what the best prices out there are. "
                + "http://deals-app.example", tweet[0].getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) tweet[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(banner, Files.readAllBytes(image.toPath()));
        // assertSame on the last request shows that no new permission request was made after the
        // grant.
        assertSame("asked again after the grant", request, shadowOf(settings).getLastRequestedPermission());

        // The arrow skips the banner and hands the share address straight to the Twitter app's
        // package.
        settings.findViewById(R.id.btnArrowShareTwitter).performClick();
        Intent share = started().get(0);
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(SHARE_URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
