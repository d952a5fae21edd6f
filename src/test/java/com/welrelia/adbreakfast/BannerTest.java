/*
 * Drives the store's ad banner under Robolectric against the Host test server, checking which ads
 * zone-1's flipper holds, how long each stays, when impressions and clicks reach the server, and
 * how impressions stored offline are uploaded in batches. Each test starts Host and clears the
 * banner library's static database manager and upload flag, and tearDown makes Host forget the
 * database. Most tests open the store through openStore and then wait in adsOf until the flipper
 * exists and its first in-animation has ended. Later waits poll a condition with Host.runUntil up
 * to a time limit. Impression counts are compared with a count read earlier in the same test.
 */
package com.welrelia.adbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.welrelia.adbreakfast.controller.Utils;
import com.welrelia.adbreakfast.database.DatabaseManager;
import com.welrelia.adbreakfast.database.entities.Content;
import com.welrelia.adbreakfast.database.entities.Impression;
import com.welrelia.adbreakfast.server.ServerClick;
import com.welrelia.adbreakfast.server.ServerImpression;
import com.welrelia.adbreakfast.server.ServerManager;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.host.Host;

/** The ad banner at the foot of the store, against the stand-in ad server (prop-1 / zone-1). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSlidingViewAnimator.class)
public class BannerTest {

    /**
     * Group 1 is the anchor's href and group 2 is the src of an img that must follow the opening a
     * tag directly; any other markup between them makes find() fail.
     */
    private static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\"><img [^>]*src=\"([^\"]*)\"");

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The banner library keeps its database manager and upload flag in statics; each test has a new app.
        Field manager = Utils.class.getDeclaredField("databaseManager");
        manager.setAccessible(true);
        // Clearing the static gives this test a database manager of its own rather than the
        // previous test's, which was tied to an earlier application.
        manager.set(null, null);
        // uploadEnds and the upload tests read this flag, so each test starts with it false.
        Banner.isUploadingOfflineImpressions = false;
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void storeBannerShowsTheZoneAdsEachAnImageLinkedToItsTarget() throws Exception {
        // Counting from here leaves out impressions from earlier tests that may still be arriving.
        int before = Host.ads.impressionCount();
        ViewFlipper flipper = adsOf(openStore());

        String ads = System.getProperty("adbreakfast.server");
        String origin = ads.substring(0, ads.indexOf("/api/"));
        // tags sorts the ids, so the order of ads inside the flipper does not matter.
        assertEquals(Arrays.asList("ad-1", "ad-2"), tags(flipper));
        for (int i = 0; i < flipper.getChildCount(); i++) {
            String id = (String) flipper.getChildAt(i).getTag();
            Matcher link = LINK.matcher(html(flipper.getChildAt(i)));
            assertTrue(link.find());
            // The click link goes through the ad server's click endpoint for the zone; the image
            // comes from the origin, outside the API path.
            assertEquals(ads + "/click/" + id + "?zone=zone-1", link.group(1));
            assertEquals(origin + "/images/ad/" + id + ".png", link.group(2));
        }
        // The session the batch set is kept for the zone's later requests.
        assertTrue(app.getSharedPreferences("Session", Context.MODE_PRIVATE).getString("zone-1", "").startsWith("adsession="));
        // The first ad's impression has reached the server, so no later case counts it as its own.
        assertTrue(impressionsReach(before + 1));
    }

    @Test
    public void eachAdStaysItsIntervalThenTheNextSlidesIn() throws Exception {
        ViewFlipper flipper = adsOf(openStore());

        // Each timestamp is taken only once the new ad's slide-in has ended, so the differences
        // measure slide-in plus display time.
        String first = shownAfterChange(flipper);
        long firstIn = SystemClock.uptimeMillis();
        String second = shownAfterChange(flipper);
        long secondIn = SystemClock.uptimeMillis();
        String third = shownAfterChange(flipper);
        long thirdIn = SystemClock.uptimeMillis();

        // With two ads the flipper alternates, so the third ad shown is the first again.
        assertEquals(first, third);
        assertTrue(!first.equals(second));
        // Shown for its interval (ad-1 8 s, ad-2 10 s) after its 400 ms slide-in, then the other ad slides in.
        assertStayed(first, secondIn - firstIn);
        assertStayed(second, thirdIn - secondIn);
    }

    @Test
    public void eachAdThatSlidesInRecordsOneImpression() throws Exception {
        int before = Host.ads.impressionCount();

        // The first ad and the one that slides in after it make two impressions.
        shownAfterChange(adsOf(openStore()));

        assertTrue(impressionsReach(before + 2));
        // impressionsReach accepts a count at or above its target, so this equality also shows
        // that no third impression was sent.
        assertEquals(before + 2, Host.ads.impressionCount());
    }

    @Test
    public void adsTheServerAnswersExpiredLeaveTheBannerAndTheTables() throws Exception {
        // ad-3 is stored as an earlier batch left it, while it was still running; the server now answers it expired.
        final DatabaseManager db = Utils.getDatabaseManager(app).open();
        // ad-3 is written with an 8000 ms interval and linked to zone-1 before the store opens, so
        // the banner finds it in the tables.
        db.insertContentRecord("ad-3", "zone-1", "http://127.0.0.1/images/ad/ad-3.png", "image",
                System.getProperty("adbreakfast.server") + "/click/ad-3?zone=zone-1", 8000);
        db.insertRelationZoneContent("zone-1", "ad-3");
        db.close();

        final ViewFlipper flipper = adsOf(openStore());

        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags(flipper).equals(Arrays.asList("ad-1", "ad-2"));
            }
        }, 5000));
        // The same manager is reopened to read the tables after the banner has rebuilt them.
        db.open();
        List<String> stored = new ArrayList<String>();
        for (Content content : db.getAllContentsForZone("zone-1")) {
            stored.add(content.getId());
        }
        db.close();
        Collections.sort(stored);
        assertEquals(Arrays.asList("ad-1", "ad-2"), stored);
    }

    @Test
    public void impressionsMadeOfflineAreSentAsABatchWhenABannerIsNextBuiltOnline() throws Exception {
        // One above the current count: the impression of the first ad this online banner shows.
        int online = Host.ads.impressionCount() + 1;
        adsOf(openStore());
        assertTrue(impressionsReach(online));

        // Offline: no network, and the ad server cannot be reached.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        String server = System.getProperty("adbreakfast.server");
        ServerSocket closed = new ServerSocket(0);
        // A port bound and then released has no listener, so requests to it fail to connect.
        closed.close();
        // With no active network the app sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("adbreakfast.server", "http://127.0.0.1:" + closed.getLocalPort() + "/api/v1/clients");
        // The anonymous Callable can only write to a final holder, so the stored list is passed
        // out through this one-element array.
        final List<?>[] stored = new List<?>[1];
        try {
            // The store opened offline shows the stored ads; their impressions fail and are stored.
            adsOf(Robolectric.buildActivity(StoreFragmentActivity.class).setup().get());
            assertTrue(Host.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    stored[0] = DatabaseManager.getImpresssionToSend(app);
                    return stored[0].size() > 0;
                }
            }, 20000));
            // No impression reached the server while offline.
            assertEquals(online, Host.ads.impressionCount());
        } finally {
            // Restored in finally so the rest of the test and later tests run online even if an
            // assertion above fails.
            shadowOf(connectivity).setActiveNetworkInfo(network);
            System.setProperty("adbreakfast.server", server);
        }

        // The next banner built online sends them in one batch, which clears them.
        Robolectric.buildActivity(StoreFragmentActivity.class).setup();
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DatabaseManager.getImpresssionToSend(app).isEmpty();
            }
        }, 20000));
        // At least, not exactly, because the new banner's own impressions can arrive as well.
        assertTrue(Host.ads.impressionCount() >= online + stored[0].size());
    }

    @Test
    public void anUploadPassEndsOnlyOnceEveryZoneIsAnsweredSoANextPassSendsNothingTwice() throws Exception {
        // zone-1 has a stored impression; zone-2, the last zone, has none.
        storeZones("zone-1", "zone-2");
        DatabaseManager.incrementOfflineImpression(app, "zone-1", "ad-1");
        int before = Host.ads.impressionCount();
        // The server holds each batch answer for 1500 ms, so the first pass is still running while
        // zone-1 waits for its answer.
        Host.ads.batchDelay = 1500;
        try {
            ServerImpression.recordImpressionOffline(app);
            assertTrue(uploadEnds());
            ServerImpression.recordImpressionOffline(app);
            // If the first pass ended before zone-1 was answered, its impression would still be
            // stored and the second pass would send it again; this waits the full 5 s to show the
            // count stays put.
            assertFalse(impressionsReach(before + 2));
        } finally {
            // Reset in finally so later tests get immediate answers.
            Host.ads.batchDelay = 0;
        }
        assertEquals(before + 1, Host.ads.impressionCount());
    }

    @Test
    public void impressionsStoredWhileTheirZoneIsUploadingAreKeptForTheNextPass() throws Exception {
        storeZones("zone-1");
        DatabaseManager.incrementOfflineImpression(app, "zone-1", "ad-1");
        Host.ads.batchDelay = 1500;
        try {
            ServerImpression.recordImpressionOffline(app);
            // After 500 ms zone-1's batch has been sent and the server is still holding its
            // answer, so ad-2 is stored while the zone is uploading.
            Host.run(500);
            DatabaseManager.incrementOfflineImpression(app, "zone-1", "ad-2");
            assertTrue(uploadEnds());
        } finally {
            Host.ads.batchDelay = 0;
        }
        List<Impression> left = DatabaseManager.getImpresssionToSend(app);
        // The pass removed only the impression it sent; ad-2, stored mid-pass, remains for the
        // next one.
        assertEquals(1, left.size());
        assertEquals("ad-2", left.get(0).getContentId());
    }

    @Test
    public void storedZonesTakeNoIntervalFromTheirBatchId() {
        storeZones("zone-1");
        DatabaseManager db = Utils.getDatabaseManager(app).open();
        int interval = db.getAllZones().get(0).getInterval();
        db.close();
        // The numeric batch id "42" stored by storeZones is not taken as the zone's interval.
        assertEquals(0, interval);
    }

    @Test
    public void tapOnAnAdSendsTheClickAndOpensTheAdvertiserPage() throws Exception {
        ViewFlipper flipper = adsOf(openStore());
        // The current view is the ad that adsOf saw slide in.
        WebView ad = (WebView) flipper.getCurrentView();
        Matcher link = LINK.matcher(html(ad));
        assertTrue(link.find());
        int clicks = Host.ads.clickCount();

        // The tap on the ad's link, as the WebView hands it to the banner.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link.group(1));
        // The click is sent first and the advertiser page is opened afterwards, so the test waits
        // up to 10 s for an activity to be started.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 10000));

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Either ad may be current, so the expected page follows its tag.
        assertEquals(ad.getTag().equals("ad-1") ? "https://www.example.com/offers/fresh-market"
                : "https://www.example.com/offers/garden-days", opened.getDataString());
        assertEquals(clicks + 1, Host.ads.clickCount());
    }

    @Test
    public void aClickOnTheAdServerCarriesTheStoredSessionCookie() throws Exception {
        // Called first, as in storeZones, so that urlBase holds the ad server's base before the
        // cookie and click use it.
        ServerManager.getBaseURL();
        CookieManager.getInstance().setCookie(ServerManager.urlBase, "adsession=web-session");

        ServerClick.sendClick(app, ServerManager.urlBase + "/click/ad-1?zone=zone-1");
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 10000));

        // The server saw the cookie value set through CookieManager, not a session from an earlier
        // response.
        assertEquals("web-session", Host.ads.lastClickSession());
    }

    /** Starts the app from the launcher and returns the store it opens. */
    private static Activity openStore() throws Exception {
        Host.launch();
        Activity store = Host.awaitNext(20000);
        assertEquals(StoreFragmentActivity.class, store.getClass());
        return store;
    }

    /** Waits until the store's banner shows its ads and the first has slid in; returns their flipper. */
    private static ViewFlipper adsOf(Activity store) throws Exception {
        final Banner banner = (Banner) store.findViewById(R.id.adsBanner);
        final ViewFlipper[] flipper = new ViewFlipper[1];
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Until the ads load, the banner's last child is not a flipper; the wait keeps
                // polling.
                View last = banner.getChildAt(banner.getChildCount() - 1);
                flipper[0] = last instanceof ViewFlipper ? (ViewFlipper) last : null;
                // An ended in-animation means the first ad has finished sliding in.
                return flipper[0] != null && flipper[0].getInAnimation().hasEnded();
            }
        }, 20000));
        return flipper[0];
    }

    /** Runs until another ad is shown and has slid in; returns its id. */
    private static String shownAfterChange(final ViewFlipper flipper) throws Exception {
        // Tags are compared by reference; each child carries its own tag object.
        final Object shown = flipper.getCurrentView().getTag();
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the change and the end of its slide-in are required, so the caller's
                // timestamp falls after the slide.
                return flipper.getCurrentView().getTag() != shown && flipper.getInAnimation().hasEnded();
            }
        }, 30000));
        return (String) flipper.getCurrentView().getTag();
    }

    /** Stores the zones as a batch with a numeric id leaves them, and points the library at the ad server. */
    private void storeZones(String... zoneIds) {
        ServerManager.getBaseURL();
        DatabaseManager db = Utils.getDatabaseManager(app).open();
        for (String zoneId : zoneIds) {
            // Each zone is stored with the same numeric batch id.
            db.insertZoneRecord(zoneId, "42");
        }
        db.close();
    }

    /** Runs until the upload pass has started and ended. */
    private static boolean uploadEnds() throws Exception {
        // Running 200 ms first lets the pass start and set the flag; without it the flag could
        // still read false from before the start and the wait would end at once.
        Host.run(200);
        return Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Banner.isUploadingOfflineImpressions;
            }
        }, 10000);
    }

    /**
     * Returns false after 5 s if the server count stays below count; one test relies on that false
     * as a timed wait.
     */
    private static boolean impressionsReach(final int count) throws Exception {
        return Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.ads.impressionCount() >= count;
            }
        }, 5000);
    }

    private static void assertStayed(String ad, long millis) {
        long interval = ad.equals("ad-1") ? 8000 : 10000;
        // The window is interval + 400 ms of slide-in, with 300 ms slack either way; for ad-1 that
        // is 8300 to 8700 ms.
        assertTrue(ad + " stayed " + millis + " ms", millis >= interval + 300 && millis <= interval + 700);
    }

    private static List<String> tags(ViewFlipper flipper) {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            tags.add((String) flipper.getChildAt(i).getTag());
        }
        Collections.sort(tags);
        return tags;
    }

    private static String html(View view) {
        // The ad's HTML is read from the shadow's record of the last loadDataWithBaseURL call on
        // that WebView.
        return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
    }
}
