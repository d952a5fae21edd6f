package com.welrelia.mauread.promoking.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.SplashActivity;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;
import com.welrelia.mauread.promoking.views.ContentRowCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** A publication opened from an ad link or a push: the store on its brand, then the download or the reader. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentActivityAdLinkTest {

    private static final Uri AD_LINK = Uri.parse("promoking://open?publicationId=113&brand=freshmart");

    @Before
    public void setUp() throws Exception {
        Host.start();
        // As in a new process: no brand's catalogues fetched yet (the store keeps this in a static).
        StoreFragmentActivity.brandLoaded.clear();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    private static Activity start(Intent intent) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Activity store = Host.awaitNext(60000);
        assertTrue(store instanceof StoreFragmentActivity);
        return store;
    }

    private static Publication stored(int id) {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getNewspaperRuntimeDao().queryForId(id);
    }

    @Test
    public void adLinkAndPushOpenTheBrandThenDownloadOrReadThePublication() throws Exception {
        // First start from an ad link: the store opens on the link's brand, and the publication, fetched
        // from the server, is downloaded.
        final Activity store = start(new Intent(Intent.ACTION_VIEW, AD_LINK));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.screen(store).contains("Fresh Mart: ");
            }
        }, 60000));
        assertTrue(Host.screen(store), Host.screen(store).contains("FRESH MART"));
        assertEquals(5 + 1, StoreFragment.catalogAdapter.getItemCount());
        awaitDownloaded(113);

        // A push for a stored publication that is not downloaded: it is downloaded.
        start(new Intent().putExtra("isPublicationFromPushed", true)
                .putExtra("pushedPublicationId", "110").putExtra("pushedBrandCode", "freshmart"));
        awaitDownloaded(110);

        // The ad link again: the downloaded publication opens in the reader.
        start(new Intent(Intent.ACTION_VIEW, AD_LINK));
        Activity reader = Host.awaitNext(60000);
        assertTrue(String.valueOf(reader), reader instanceof MuPDFActivity);
        assertEquals(stored(113).getPdfInternalPath(), reader.getIntent().getData().toString());
    }

    @Test
    public void aLinkedPublicationDownloadedBeforeItsRowIsBoundKeepsItsPdf() throws Exception {
        // The brand's list arrives while the download runs (held halfway), and the row is bound only after it ends.
        Host.reader.holdDownloads(true);
        final Activity store = start(new Intent(Intent.ACTION_VIEW, AD_LINK));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.screen(store).contains("Fresh Mart: ") && stored(113).isInProgress();
            }
        }, 60000));
        Host.reader.holdDownloads(false);
        awaitDownloaded(113);

        ContentRowCatalog row = TestStore.row(store, "Weekend market");
        assertEquals("Check Promo", row.downloadButtonText.getText().toString());
        assertTrue(stored(113).isPdfInMemory());
    }

    private static void awaitDownloaded(final int id) throws Exception {
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(id) != null && stored(id).isPdfInMemory() && !stored(id).isInProgress();
            }
        }, 60000));
    }
}
