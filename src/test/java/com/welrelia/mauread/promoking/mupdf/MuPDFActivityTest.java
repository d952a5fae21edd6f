/*
 * Tests the catalogue reader, MuPDFActivity, opened in three ways: from a store row's button, from
 * the download notification and from the library's cover. setUp starts Host, opens the signed-in
 * store and downloads Weekly deals, so every test has that PDF available, and tearDown drops the
 * database. checkPromo taps rows on the store field. close returns the screen the reader went back
 * to, and the first test stores that screen in the field so later taps reach the live store.
 */
package com.welrelia.mauread.promoking.mupdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragmentActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/** The reader, opened on a downloaded catalogue from the store, the notification and the library. */
@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest {

    /**
     * The screen that checkPromo taps. It is reassigned to the store the reader returns to after
     * each close.
     */
    private Activity store;

    @Before
    public void setUp() throws Exception {
        Host.start();
        store = TestStore.openSignedIn();
        TestStore.download(store, "Weekly deals");
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void checkPromoOpensTheCatalogueWhosePagesTurnAndWhoseBookmarksAreKeptPerCatalogue() throws Exception {
        TestStore.download(store, "Spring cleaning");
        Activity reader = checkPromo("Weekly deals");

        // Weekly deals has five pages, and Next and Previous move the counter by one.
        assertTrue(Host.screen(reader).contains("Page 1 of 5"));
        assertNotNull(((ImageView) reader.findViewById(R.id.imgReaderPage)).getDrawable());
        reader.findViewById(R.id.btnReaderNextPage).performClick();
        assertTrue(Host.screen(reader).contains("Page 2 of 5"));
        reader.findViewById(R.id.btnReaderPreviousPage).performClick();
        assertTrue(Host.screen(reader).contains("Page 1 of 5"));

        // The page grid opens over the bookmark, and a tapped thumbnail shows its page.
        reader.findViewById(R.id.btnThumbnailsPage).performClick();
        GridView thumbnails = (GridView) reader.findViewById(R.id.gridPreviewThumbnails);
        assertEquals(View.VISIBLE, thumbnails.getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.layoutBookmark).getVisibility());
        assertEquals(5, thumbnails.getAdapter().getCount());
        // Position 3 is the fourth thumbnail, so the reader jumps to page 4 and the grid closes.
        thumbnails.performItemClick(null, 3, 3);
        assertTrue(Host.screen(reader).contains("Page 4 of 5"));
        assertEquals(View.GONE, thumbnails.getVisibility());
        // Reopening the grid and tapping Resume closes it and brings the bookmark bar back.
        reader.findViewById(R.id.btnThumbnailsPage).performClick();
        reader.findViewById(R.id.btnThumbnailsPageResume).performClick();
        assertEquals(View.GONE, thumbnails.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layoutBookmark).getVisibility());

        // The bookmark is set on page 4, the page the thumbnail chose.
        reader.findViewById(R.id.btnReaderBookmark).performClick();
        assertTrue(bookmark(reader).isChecked());
        store = close(reader, StoreFragmentActivity.class);

        // Another catalogue has its own bookmarks.
        Activity other = checkPromo("Spring cleaning");
        // Three Next taps on the three-page Spring cleaning stop at page 3 of 3, and its bookmark
        // toggle is off.
        other.findViewById(R.id.btnReaderNextPage).performClick();
        other.findViewById(R.id.btnReaderNextPage).performClick();
        other.findViewById(R.id.btnReaderNextPage).performClick();
        assertTrue(Host.screen(other).contains("Page 3 of 3"));
        assertFalse(bookmark(other).isChecked());
        // Back is used here instead of close, and Host.next then gives the store that the reader
        // returned to.
        other.onBackPressed();
        Host.run(600);
        store = Host.next();

        // The download-complete notification opens the first one again, its bookmark kept.
        NotificationManager notifications = (NotificationManager) store.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 101 was posted for the Weekly deals download, and sending its content
        // intent opens the reader again.
        shadowOf(notifications).getNotification(101).contentIntent.send();
        Activity again = Host.next();
        assertTrue(again instanceof MuPDFActivity);
        // Three Next taps from page 1 reach page 4, where the bookmark set earlier still shows as
        // checked.
        for (int page = 1; page < 4; page++) {
            again.findViewById(R.id.btnReaderNextPage).performClick();
        }
        assertTrue(Host.screen(again).contains("Page 4 of 5"));
        assertTrue(bookmark(again).isChecked());
        close(again, StoreFragmentActivity.class);
    }

    @Test
    public void fromTheLibraryCloseFirstHidesThePageGridThenReturnsToTheLibrary() throws Exception {
        // Host.run(500) runs between opening the library and tapping its cover.
        store.findViewById(R.id.btnOpenLibrary).performClick();
        Activity library = Host.next();
        Host.run(500);
        library.findViewById(R.id.imgCover).performClick();
        Activity reader = Host.next();
        assertTrue(Host.screen(reader).contains("Page 1 of 5"));

        reader.findViewById(R.id.btnThumbnailsPage).performClick();
        // With the grid open, Close only hides the grid: the thumbnails button comes back and no
        // new screen is started.
        reader.findViewById(R.id.btnReaderClose).performClick();
        Host.run(600);
        assertEquals(View.GONE, reader.findViewById(R.id.gridPreviewThumbnails).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btnThumbnailsPage).getVisibility());
        assertNull(Host.next());

        // A second Close then leaves the reader for the library it came from.
        close(reader, LibraryFragmentActivity.class);
    }

    private Activity checkPromo(String title) throws Exception {
        // After setUp's download, the row's download button opens the reader instead of starting a
        // download.
        TestStore.row(store, title).btnDownload.performClick();
        Activity reader = Host.next();
        assertTrue(reader instanceof MuPDFActivity);
        return reader;
    }

    private static ToggleButton bookmark(Activity reader) {
        return (ToggleButton) reader.findViewById(R.id.btnReaderBookmark);
    }

    /** Taps Close and returns the screen the reader went back to, checking it is the one expected. */
    private static Activity close(Activity reader, Class<?> screen) throws Exception {
        // Host.run(600) runs before Host.next is read, and the class check confirms where Close
        // led.
        reader.findViewById(R.id.btnReaderClose).performClick();
        Host.run(600);
        Activity next = Host.next();
        assertTrue(reader.isFinishing());
        assertTrue(screen.isInstance(next));
        return next;
    }
}
