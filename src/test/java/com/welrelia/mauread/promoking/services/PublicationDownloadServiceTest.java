/*
 * Tests catalogue downloads run by the store's bound download service, with Host.reader holding
 * each PDF answer halfway so that progress can be observed. Each test taps a row's Download and
 * waits with awaitHalfway or completed. It then releases downloads and checks the row's button
 * text, the notification keyed by publication id, the stored mauread_newspaper_<id>.pdf, and the
 * service's private queue counter, read by reflection. The cases cover progress, the
 * three-download limit, cancelling before and after the redirect, a double tap, two parallel
 * downloads, and expired sessions that can or cannot be renewed.
 */
package com.welrelia.mauread.promoking.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.views.ContentRowCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** Downloads started from the store's rows, run by the store's bound PublicationDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class PublicationDownloadServiceTest {

    private Activity store;

    @Before
    public void setUp() throws Exception {
        Host.start();
        store = TestStore.openSignedIn();
        // Each PDF answer stops halfway until released, so downloads are seen in progress.
        Host.reader.holdDownloads(true);
    }

    @After
    public void tearDown() {
        // Held answers are released first, so none is left waiting when the database is dropped.
        Host.reader.holdDownloads(false);
        Host.forgetDatabase();
    }

    @Test
    public void downloadShowsProgressThenStoresThePdfAndOffersCheckPromo() throws Exception {
        ContentRowCatalog row = TestStore.row(store, "Weekly deals");
        row.btnDownload.performClick();
        awaitHalfway(row);

        // At 50 % the row shows its progress bar in place of the plain button.
        assertEquals(View.VISIBLE, row.btnDownloadProgress.getVisibility());
        // The service updates its notification from the download's own thread.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification progress = notification(101);
                // getMax is checked first, so the percentage never divides by zero. The maths is
                // integer: progress 512 of max 1024 gives 100 * 512 / 1024 = 50.
                return shadowOf(progress).getMax() > 0
                        && 100 * shadowOf(progress).getProgress() / shadowOf(progress).getMax() == 50;
            }
        }, 60000));
        assertEquals("Weekly deals", shadowOf(notification(101)).getContentTitle());
        assertEquals("Download in progress", shadowOf(notification(101)).getContentText());

        // Releasing the held answer lets the transfer finish, and the Download completed toast
        // marks the end.
        Host.reader.holdDownloads(false);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Download completed".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 60000));

        // The stored file is named by publication id and must have the same byte count as the
        // server's catalog-5.pdf.
        File pdf = new File(store.getFilesDir(), "mauread_newspaper_101.pdf");
        assertEquals(new File("stubs/server/data/pdf/catalog-5.pdf").length(), pdf.length());
        assertEquals("Check Promo", TestStore.row(store, "Weekly deals").downloadButtonText.getText().toString());
        assertEquals("Download completed", shadowOf(notification(101)).getContentText());
        // The signed, tokenised address answered with a redirect, which gave the file.
        List<String> paths = Host.reader.requestedPaths();
        assertTrue(paths.indexOf("/content/pdf/101") < paths.indexOf("/files/catalog-5.pdf"));
    }

    @Test
    public void fourthDownloadAtOnceGetsTheLimitDialog() throws Exception {
        // Three downloads held at 50 % fill the limit before the fourth tap.
        for (String title : new String[] {"Weekly deals", "Spring cleaning", "Phone week"}) {
            ContentRowCatalog row = TestStore.row(store, title);
            row.btnDownload.performClick();
            awaitHalfway(row);
        }

        TestStore.row(store, "Breakfast corner").btnDownload.performClick();
        Host.run(500);

        // The fourth download gets the downloadLimitReached dialog. Only three notifications
        // exist, and its row still offers Download.
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(store.getString(R.string.downloadLimitReached),
                ((TextView) limit.findViewById(R.id.txtDialogErrorDetails)).getText().toString());
        assertEquals(3, shadowOf(notificationManager()).size());
        assertEquals("Download", TestStore.row(store, "Breakfast corner").downloadButtonText.getText().toString());

        // The three already queued still complete.
        Host.reader.holdDownloads(false);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The three queued titles complete under ids 101, 102 and 103.
                return completed(101) && completed(102) && completed(103);
            }
        }, 60000));
    }

    @Test
    public void tappingTheProgressBarAsksThenCancelsTheDownload() throws Exception {
        ContentRowCatalog row = TestStore.row(store, "Weekly deals");
        row.btnDownload.performClick();
        awaitHalfway(row);

        // Tapping the progress bar asks first. Confirming cancels, and only then is the held
        // answer released.
        row.btnDownloadProgress.performClick();
        final Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no question on tapping the progress bar", ask);
        assertEquals("Do you want to stop the Download?",
                ((TextView) ask.findViewById(R.id.txtDialogDetails)).getText().toString());
        ask.findViewById(R.id.btnDialogConfirm).performClick();
        Host.reader.holdDownloads(false);
        // The cancelled transfer ends quietly: the row offers Download again, with no warning and no failure notice.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Download".equals(TestStore.row(store, "Weekly deals").downloadButtonText.getText().toString());
            }
        }, 60000));
        // One more second gives any late warning time to appear. The latest dialog still being the
        // question means none did.
        Host.run(1000);
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertNull(notification(101));
        // Neither the notification nor a partial file is left behind.
        assertFalse(new File(store.getFilesDir(), "mauread_newspaper_101.pdf").exists());
        // The cancelled download is counted off once, so none is left running.
        assertEquals(0, queue());
    }

    @Test
    public void cancelledBeforeTheRedirectAnswersDownloadsNothing() throws Exception {
        ContentRowCatalog row = TestStore.row(store, "Weekly deals");
        row.btnDownload.performClick();
        // Here the cancel comes before awaitHalfway, while the first request is still unanswered.
        row.btnDownloadProgress.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogConfirm).performClick();
        Host.reader.holdDownloads(false);
        Host.run(3000);

        assertEquals("Download", TestStore.row(store, "Weekly deals").downloadButtonText.getText().toString());
        assertNull(notification(101));
        assertFalse(new File(store.getFilesDir(), "mauread_newspaper_101.pdf").exists());
        assertEquals(0, queue());
        // The service's hasDownloadBeenCancelled, read from StoreFragment's static field, is false
        // once this early cancel has been handled.
        assertFalse(StoreFragment.downloadService.hasDownloadBeenCancelled);
    }

    @Test
    public void secondTapBeforeTheRedirectAnswersStartsNoSecondDownload() throws Exception {
        // Counts earlier fetches of catalog-5.pdf so that only this test's fetches are checked:
        // two quick taps must add exactly one.
        int fetched = Collections.frequency(Host.reader.requestedPaths(), "/files/catalog-5.pdf");
        ContentRowCatalog row = TestStore.row(store, "Weekly deals");
        row.btnDownload.performClick();
        row.btnDownload.performClick();
        awaitHalfway(row);
        Host.reader.holdDownloads(false);
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return completed(101);
            }
        }, 60000));
        // One more second lets any second transfer begin before the fetches are counted.
        Host.run(1000);

        assertEquals(fetched + 1, Collections.frequency(Host.reader.requestedPaths(), "/files/catalog-5.pdf"));
        assertEquals(0, queue());
    }

    @Test
    public void twoDownloadsStartedTogetherEachStoreTheirOwnFile() throws Exception {
        // Nothing is held here. directDownloads is switched off in finally, so a failed wait does
        // not carry it into later tests.
        Host.reader.holdDownloads(false);
        Host.reader.directDownloads(true);
        try {
            ContentRowCatalog first = TestStore.row(store, "Weekly deals");
            ContentRowCatalog second = TestStore.row(store, "Spring cleaning");
            first.btnDownload.performClick();
            second.btnDownload.performClick();
            assertTrue(Host.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return completed(101) && completed(102);
                }
            }, 60000));
        } finally {
            Host.reader.directDownloads(false);
        }
        // Each file must match its own source, catalog-5 for 101 and catalog-3 for 102, so neither
        // transfer wrote into the other's file.
        assertEquals(new File("stubs/server/data/pdf/catalog-5.pdf").length(),
                new File(store.getFilesDir(), "mauread_newspaper_101.pdf").length());
        assertEquals(new File("stubs/server/data/pdf/catalog-3.pdf").length(),
                new File(store.getFilesDir(), "mauread_newspaper_102.pdf").length());
    }

    @Test
    public void downloadWhoseSessionCannotBeRenewedOffersDownloadAgain() throws Exception {
        Host.reader.holdDownloads(false);
        // Every token is expired and the next session/validate/ call answers 500, so the session
        // cannot be renewed.
        Host.reader.expireAllTokens();
        Host.reader.refuseNext("session/validate/", 500);

        TestStore.row(store, "Weekly deals").btnDownload.performClick();
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure shows both in the notification text and in a row that offers
                // Download again.
                return "Download failed".equals(shadowOf(notification(101)).getContentText())
                        && "Download".equals(TestStore.row(store, "Weekly deals").downloadButtonText.getText().toString());
            }
        }, 60000));
    }

    @Test
    public void downloadRefusedForAnExpiredSessionRenewsItAndCompletes() throws Exception {
        Host.reader.holdDownloads(false);
        // Tokens are expired but validation is allowed, so the content request is refused, the
        // session is renewed and the request is repeated.
        Host.reader.expireAllTokens();

        TestStore.download(store, "Weekly deals");

        assertTrue(completed(101));
        List<String> paths = Host.reader.requestedPaths();
        // Different first and last indexes for /content/pdf/101 prove it was asked at least twice.
        // The path list is the failure message.
        assertTrue(paths.toString(), paths.indexOf("/content/pdf/101") < paths.lastIndexOf("/content/pdf/101"));
        assertEquals(new File("stubs/server/data/pdf/catalog-5.pdf").length(),
                new File(store.getFilesDir(), "mauread_newspaper_101.pdf").length());
    }

    private static void awaitHalfway(final ContentRowCatalog row) throws Exception {
        assertTrue("the download did not start", Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 50 is where held answers stop, so reaching it shows the transfer started and is
                // now waiting.
                return row.getDownloadProgress() == 50;
            }
        }, 60000));
    }

    private static boolean completed(int publicationId) {
        Notification notification = notification(publicationId);
        // A missing notification counts as not completed.
        return notification != null && "Download completed".equals(shadowOf(notification).getContentText());
    }

    /** The downloads the store's service counts as running. */
    private static int queue() throws Exception {
        // Reads the private int field queue on the live service by reflection. Renaming or
        // retyping that field breaks these tests.
        Field queue = PublicationDownloadService.class.getDeclaredField("queue");
        queue.setAccessible(true);
        return queue.getInt(StoreFragment.downloadService);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id) {
        // Null when no notification with that id has been posted.
        return shadowOf(notificationManager()).getNotification(id);
    }
}
