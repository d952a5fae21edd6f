/*
 * Checks the library screen of downloaded catalogues: the covers it shows, the reader, settings
 * and store it opens, its edit and delete mode, and that it shows its catalogues again after its
 * fragment's view is rebuilt. Each test starts Host, opens the store signed in and downloads
 * "Weekly deals" (file mauread_newspaper_101.pdf) before opening the library through openLibrary.
 * tearDown makes Host forget the database.
 */
package com.welrelia.mauread.promoking.activities.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.host.Host;

/** The library of downloaded catalogues, opened from the store's library button. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentActivityTest {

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
    @Config(qualifiers = "large")
    public void showsDownloadedCataloguesWithLargeCoversAndOpensTheReaderSettingsAndStore() throws Exception {
        // Only requests made after this point count for awaitRequest.
        final int requestsBefore = Host.reader.requestedPaths().size();
        Activity library = openLibrary();

        String screen = Host.screen(library);
        assertTrue(screen.contains("Weekly deals"));
        // Only the catalogue downloaded in setUp is listed.
        assertFalse(screen.contains("Spring cleaning"));
        // Covers are fetched as they are drawn; a large screen asks for the large size.
        View shown = library.getWindow().getDecorView();
        shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
        // The "large" qualifier on this test makes the library ask for the large cover size.
        assertTrue(TestStore.awaitRequest(requestsBefore, "/images/cover/101/large.png", 60000));

        library.findViewById(R.id.imgCover).performClick();
        // getNextStartedActivity takes the intent off the queue, so the settings tap below is
        // checked against its own intent.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the downloaded PDF in the app's files directory, and the extra tells it
        // the library opened it.
        assertEquals(new File(store.getFilesDir(), "mauread_newspaper_101.pdf").getAbsolutePath(), read.getData().getPath());
        assertEquals("library", read.getStringExtra("previousActivity"));

        library.findViewById(R.id.btnSettings).performClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsMainActivity.class.getName(), settings.getComponent().getClassName());

        library.findViewById(R.id.btnOpenMagazines).performClick();
        assertTrue(Host.next() instanceof StoreFragmentActivity);
        // Returning to the store finishes the library rather than leaving it on the back stack.
        assertTrue(library.isFinishing());
    }

    @Test
    public void editMarksCataloguesDeleteRemovesThemAndCancelLeavesEditMode() throws Exception {
        TestStore.download(store, "Spring cleaning");
        openLibrary().findViewById(R.id.btnOpenMagazines).performClick();
        // The library opened a new store, which replaces the one from setUp for the refresh below.
        store = Host.next();
        // The server withdraws catalogue 102; the store's pull to refresh finds it no longer listed.
        Host.reader.withdraw(102);
        // The swipe layout's private listener is read by reflection so the refresh runs as a pull
        // gesture would run it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                store.findViewById(R.id.swipeRefresh), "mListener");
        pull.onRefresh();
        Host.run(2000);
        Activity library = openLibrary();
        GridView grid = (GridView) library.findViewById(R.id.grid_view);
        // Both downloaded catalogues are still listed after the refresh, including 102.
        assertEquals(2, grid.getCount());

        library.findViewById(R.id.btnEditPublication).performClick();
        Host.run(300);
        assertTrue(Host.screen(library).contains("Cancel"));
        // Edit mode hides the settings button; Cancel brings it back.
        assertEquals(View.GONE, library.findViewById(R.id.btnSettings).getVisibility());
        library.findViewById(R.id.txtCancelLibrary).performClick();
        Host.run(300);
        assertTrue(Host.screen(library).contains("Edit"));
        assertFalse(Host.screen(library).contains("Cancel"));
        assertEquals(View.VISIBLE, library.findViewById(R.id.btnSettings).getVisibility());

        library.findViewById(R.id.btnEditPublication).performClick();
        Host.run(300);
        for (int i = 0; i < 2; i++) {
            // Each of the two grid items is marked for deletion.
            grid.getChildAt(i).findViewById(R.id.btnEditActionUnselected).performClick();
            Host.run(300);
        }
        library.findViewById(R.id.chkDeletePublication).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete the selected publications?",
                ((TextView) ask.findViewById(R.id.txtDialogDetails)).getText().toString());
        // Confirming the dialog deletes the marked catalogues.
        ask.findViewById(R.id.btnDialogConfirm).performClick();
        Host.run(500);

        assertEquals(0, grid.getCount());
        String screen = Host.screen(library);
        assertFalse(screen.contains("Edit"));
        assertFalse(screen.contains("Delete"));
        assertEquals(View.VISIBLE, library.findViewById(R.id.btnSettings).getVisibility());
        // Both PDF files are removed from the files directory.
        assertFalse(new File(store.getFilesDir(), "mauread_newspaper_101.pdf").exists());
        assertFalse(new File(store.getFilesDir(), "mauread_newspaper_102.pdf").exists());
        RuntimeExceptionDao<Publication, Integer> table = OpenHelperManager
                .getHelper(library, DatabaseHelper.class).getNewspaperRuntimeDao();
        // After the delete, catalogue 101 is still in the table, while 102 is not.
        assertNotNull(table.queryForId(101));
        assertNull(table.queryForId(102));
    }

    @Test
    public void aRecreatedViewShowsTheCataloguesAgain() throws Exception {
        FragmentActivity library = (FragmentActivity) openLibrary();
        FragmentManager fragments = library.getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.containerFragment);
        fragments.beginTransaction().detach(shown).commitNow();
        // commitNow runs each change at once, so the fragment's view is destroyed and then built
        // anew before the checks.
        fragments.beginTransaction().attach(shown).commitNow();
        Host.run(500);

        // One item, since setUp downloaded only one catalogue.
        assertEquals(1, ((GridView) library.findViewById(R.id.grid_view)).getCount());
        assertTrue(Host.screen(library).contains("Weekly deals"));
    }

    private Activity openLibrary() throws Exception {
        store.findViewById(R.id.btnOpenLibrary).performClick();
        Activity library = Host.next();
        assertTrue(library instanceof LibraryFragmentActivity);
        // 500 ms lets the library load its grid before the caller reads it.
        Host.run(500);
        return library;
    }
}
