/*
 * Drives the store screen end to end under Robolectric and reads its state through StoreFragment's
 * static adapter, RecyclerView and refresh flag. openStore launches the app, requires the next
 * activity to be the store, and calls awaitRows, which waits until the adapter holds the expected
 * catalogue count plus one advert row and no refresh is running. row and titles scroll to
 * positions and read their views. setUp clears the store's static brand and category state, and
 * tearDown puts the reader's page size back to 10 and forgets the database, so each test starts
 * from a first fetch. The tests cover listing, pull to refresh, paging, a retry after a failed
 * fetch, the brand menu, adverts, navigation buttons and first-time overlays.
 */
package com.welrelia.mauread.promoking.activities.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragmentActivity;
import com.welrelia.mauread.promoking.activities.Setting.Account.AccountSteps;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.SplashActivity;
import com.welrelia.mauread.promoking.activities.Store.Catalog.AdvertDetailActivity;
import com.welrelia.mauread.promoking.activities.Store.comment.CommentActivity;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.views.BannerHolderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** The store screen: catalogue list, refresh and paging, brand menu, adverts, its buttons and first-time overlays. */
@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    /**
     * These are the ten titles that positions 1 to 10 must show, in this order, each prefixed with
     * its brand name.
     */
    private static final List<String> FIRST_PAGE = Arrays.asList("Fresh Mart: Weekly deals",
            "Home Plus: Spring cleaning", "Tech Zone: Phone week", "Fresh Mart: Breakfast corner",
            "Book Nook: New arrivals", "Home Plus: Kitchen essentials", "Fresh Mart: Drinks festival",
            "Tech Zone: Laptops and tablets", "Home Plus: Garden days", "Fresh Mart: Family pack savings");

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Each test is a new install: the lists fetched in this process by earlier tests are forgotten.
        StoreFragmentActivity.brandLoaded.clear();
        // categoryLast is cleared alongside brandLoaded because both are statics that outlive any
        // one activity within this process.
        StoreFragmentActivity.categoryLast = null;
    }

    @After
    public void tearDown() {
        // setPageSize changes shared reader state, so it is reset to 10 for the tests that expect
        // a ten-row first page.
        Host.reader.setPageSize(10);
        Host.forgetDatabase();
    }

    /** Starts the app and returns the store once its list shows the first page of catalogues. */
    private static Activity openStore() throws Exception {
        return openStore(10);
    }

    /** Starts the app and returns the store once its list shows the first page, of this many catalogues. */
    private static Activity openStore(int firstPage) throws Exception {
        Host.launch();
        Activity store = Host.awaitNext(60000);
        assertTrue(store instanceof StoreFragmentActivity);
        // firstPage must match the reader's page size, or awaitRows never sees the count it
        // asserts and the test fails.
        awaitRows(firstPage);
        return store;
    }

    private static void awaitRows(final int catalogues) throws Exception {
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Position 0 is the advert row, so for example 10 catalogues means 11 items. The
                // refresh flag keeps the wait going while a fetch is still in flight, even if the
                // count already matches.
                return StoreFragment.catalogAdapter.getItemCount() == catalogues + 1
                        && !StoreFragment.isRefreshingPublication;
            }
        }, 60000));
        Host.run(300);
    }

    /** Scrolls the list to the row at the position (0: the advert row) and returns it. */
    private static View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled to the position first and Host.run(200) is called before the lookup.
        StoreFragment.recyclerView.scrollToPosition(position);
        Host.run(200);
        return StoreFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> titles(int from, int to) {
        List<String> titles = new ArrayList<String>();
        // Both ends are inclusive, so titles(1, 10) scrolls to each of ten rows in turn and
        // returns ten titles.
        for (int i = from; i <= to; i++) {
            titles.add(text(row(i), R.id.txt_catalog_title));
        }
        return titles;
    }

    private static RuntimeExceptionDao<Publication, Integer> publications() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getNewspaperRuntimeDao();
    }

    @Test
    public void listsAllCataloguesNewestFirstUnderTheAdvertRow() throws Exception {
        Activity store = openStore();

        assertTrue(Host.screen(store).contains("ALL CATALOGS"));
        assertTrue(row(0) instanceof BannerHolderView);
        assertEquals(FIRST_PAGE, titles(1, 10));
        View first = row(1);
        assertEquals("Fresh produce and pantry savings for the week.", text(first, R.id.txt_catalog_row_content));
        assertEquals("12", text(first, R.id.txt_comment_count));
        assertEquals("0", text(first, R.id.txt_like_count));
        assertEquals("Download", text(first, R.id.txt_download_btn));
        // The row image must end up as a decoded BitmapDrawable, not empty and not some other
        // drawable type.
        assertTrue(((ImageView) first.findViewById(R.id.img_catalog_row)).getDrawable() instanceof BitmapDrawable);
        // Catalogues not stored before are kept noted as new, for the library's notice.
        assertTrue(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class)
                .getUserSettingsRuntimeDao().queryForId(UserSettings.SETTINGS_ID).isSettingsNewNewspaper());
    }

    /**
     * Drags a finger down the list from its first catalogue row, as a person pulls to refresh (the advert row's
     * pager keeps a touch to itself while it turns). The spinner tells the layout's listener from
     * View.onAnimationEnd, which only drawing calls and Robolectric does not draw: that end is called here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Child 1 is the first catalogue row, and pressing 10 px below its top puts the touch
        // inside that row.
        int top = StoreFragment.recyclerView.getChildAt(1).getTop() + 10;
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, top, 0));
        // The moves run from 10 to 950 in steps of 20, which is 48 events spaced 20 px and 20 ms
        // apart. That gives a 950 px drag in total, after which isRefreshing must be true.
        for (int y = 10; y <= 950; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, top + y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 100, top + 950, 0));
        assertTrue(layout.isRefreshing());
        // mCircleView is a private field of SwipeRefreshLayout and onAnimationEnd is not public on
        // View, so both are reached by reflection with setAccessible.
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(spinner.get(layout));
    }

    @Test
    public void pullRefetchesAndEachBottomLoadsTheNextPageKeepingTheFirst() throws Exception {
        // With a page size of 5, the 14 stored catalogues arrive in pages of 5, 5 and 4, which is
        // what the later waits for 5, 10 and 14 rows follow.
        Host.reader.setPageSize(5);
        Activity store = openStore(5);
        // Catalogue 101 gets a stale title in the database, so the wait below can tell when the
        // pull's refetch has written "Weekly deals" back.
        Publication first = publications().queryForId(101);
        first.setTitle("Stale title");
        publications().update(first);

        pull((SwipeRefreshLayout) store.findViewById(R.id.swipeRefresh));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publications().queryForId(101).getTitle().equals("Weekly deals");
            }
        }, 60000));
        awaitRows(5);
        assertEquals("Fresh Mart: Weekly deals", text(row(1), R.id.txt_catalog_title));

        // Scrolling to the last row of a page loads the next one: row 5 leads to 10 rows, and row
        // 10 leads to 14.
        row(5);
        awaitRows(10);
        row(10);
        awaitRows(14);
        assertEquals(Arrays.asList("Book Nook: Reading club catalogue", "Tech Zone: Premium audio guide",
                "Fresh Mart: Weekend market", "Home Plus: Bedroom collection"), titles(11, 14));
        // The first page must still be in place after two more pages arrive, and the database must
        // hold exactly 14 publications, with none duplicated by the refetch.
        assertEquals(FIRST_PAGE, titles(1, 10));
        assertEquals(14, publications().countOf());
    }

    @Test
    public void aLoadedPageIsInsertedAfterTheRowsShown() throws Exception {
        Host.reader.setPageSize(5);
        openStore(5);
        final List<String> notices = new ArrayList<String>();
        // The observer is registered only after the first page is shown, so it records just the
        // notices caused by loading the second page.
        StoreFragment.catalogAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notices.add("changed " + positionStart + " " + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notices.add("inserted " + positionStart + " " + itemCount);
            }
        });

        row(5);
        awaitRows(10);
        // With catalogues at positions 1 to 5, the next five must arrive as a single insertion at
        // position 6 of 5 items, with no range-changed notice.
        assertEquals(Arrays.asList("inserted 6 5"), notices);
    }

    @Test
    public void aPullAfterAFailedStoreInfoFetchesAgain() throws Exception {
        Activity store = openStore();
        // The layout's private mListener is read by reflection, so refreshes can be triggered
        // without a drag.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                store.findViewById(R.id.swipeRefresh), "mListener");
        // The next store/info/ request is answered with status 500, and the test waits for the
        // resulting dialog and dismisses it before pulling again.
        Host.reader.refuseNext("store/info/", 500);
        pull.onRefresh();
        AccountSteps.awaitDialog(60000).dismiss();
        Host.run(500);

        // Requests are counted from here, so the wait below accepts only a publication list fetch
        // made by the second pull.
        final int requestsBefore = Host.reader.requestedPaths().size();
        pull.onRefresh();
        assertTrue(TestStore.awaitRequest(requestsBefore, "/publication/list/promoking", 60000));
    }

    private static List<String> menuBrands(Activity store) {
        ViewGroup buttons = (ViewGroup) store.findViewById(R.id.layoutSideMenuButtons);
        List<String> brands = new ArrayList<String>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each child of the side menu's button layout is one brand entry, and its txtTitle
            // holds the brand name.
            brands.add(text(buttons.getChildAt(i), R.id.txtTitle));
        }
        return brands;
    }

    @Test
    public void brandMenuFiltersAndOpensABrandThenAll() throws Exception {
        Activity store = openStore();
        store.findViewById(R.id.btnToggleMenu).performClick();
        Host.run(2000);

        assertEquals(Arrays.asList("Fresh Mart", "Home Plus", "Tech Zone", "Book Nook"), menuBrands(store));
        // Ion loads a thumbnail when the screen first draws it (Robolectric does not draw: it is drawn here); the
        // server's 96 px image then replaces the 32 dp placeholder.
        final ImageView thumbnail = (ImageView) store.findViewById(R.id.layoutSideMenuButtons).findViewById(R.id.imgIcon);
        View screen = store.getWindow().getDecorView();
        // The whole decor view is drawn once into an offscreen ARGB_8888 bitmap the size of the
        // screen, which is the drawing the thumbnail load waits for.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thumbnail.getDrawable().getIntrinsicWidth() == 96;
            }
        }, 60000));
        ((EditText) store.findViewById(R.id.txtSearch)).setText("tech");
        // The search text filters the menu with no wait in between: "tech" leaves only Tech Zone,
        // so child 0 is that brand.
        assertEquals(Arrays.asList("Tech Zone"), menuBrands(store));
        ((ViewGroup) store.findViewById(R.id.layoutSideMenuButtons)).getChildAt(0).performClick();
        // Tech Zone has three catalogues, so together with the advert row the filtered list holds
        // 4 items.
        awaitRows(3);

        assertTrue(Host.screen(store), Host.screen(store).contains("TECH ZONE"));
        assertEquals(Arrays.asList("Tech Zone: Phone week", "Tech Zone: Laptops and tablets", "Tech Zone: Premium audio guide"),
                titles(1, 3));
        store.findViewById(R.id.btnToggleMenu).performClick();
        // Reopening the menu and choosing all categories must bring back ALL CATALOGS, with Weekly
        // deals again at position 1.
        store.findViewById(R.id.btnAllCategories).performClick();
        Host.run(1000);
        assertTrue(Host.screen(store).contains("ALL CATALOGS"));
        assertEquals("Fresh Mart: Weekly deals", text(row(1), R.id.txt_catalog_title));
    }

    @Test
    public void advertRowShowsTheAdvertsAndItsPageLinksOpenThroughTheApp() throws Exception {
        openStore();
        final ViewPager pager = (ViewPager) row(0).findViewById(R.id.viewPager);
        // The advert pager holds two pages, and the wait then lasts until the visible advert image
        // has a drawable.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) pager.findViewById(R.id.advert_image)).getDrawable() != null;
            }
        }, 60000));

        pager.findViewById(R.id.advert_image).performClick();
        Activity advert = Host.next();
        assertTrue(advert instanceof AdvertDetailActivity);
        WebView page = (WebView) advert.findViewById(R.id.advert_detail_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/mauread/promoking/pages/advert-1.html"));

        String link = "promoking://open?publicationId=113&brand=freshmart";
        // The promoking link must be taken out of the WebView, and the intent it starts must carry
        // that exact data string; the next activity must be SplashActivity.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // peekNextStartedActivity leaves the intent in the application's queue, while
        // getNextStartedActivity below removes the one it reads.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(link, open.getDataString());
        assertTrue(Host.next() instanceof SplashActivity);

        String play = "https://play.google.com/store/apps/details?id=com.example.freshmart";
        // A Play Store URL is also taken out of the WebView: the started intent carries the URL,
        // and the advert activity must be finishing afterwards.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, play));
        assertEquals(play, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(advert.isFinishing());
    }

    @Test
    public void libraryAndSettingsOpenFromTheStore() throws Exception {
        Activity store = openStore();

        store.findViewById(R.id.btnOpenLibrary).performClick();
        assertTrue(Host.next() instanceof LibraryFragmentActivity);
        store.findViewById(R.id.btnSettings).performClick();
        assertTrue(Host.next() instanceof SettingsMainActivity);
    }

    private static boolean overlayShown(Activity activity) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both count as hidden.
        return activity.findViewById(R.id.layoutInstruction).getVisibility() == View.VISIBLE;
    }

    /** The screen's first-time overlay shows, a tap hides it, and the screen opened again has none. */
    private static void overlayOnce(Activity first, Callable<Activity> again) throws Exception {
        assertTrue(overlayShown(first));
        first.findViewById(R.id.layoutInstruction).performClick();
        assertTrue(!overlayShown(first));
        // again is called only after the first overlay has been tapped away, so it checks that a
        // new instance of the screen also shows no overlay.
        assertTrue(!overlayShown(again.call()));
    }

    @Test
    public void firstTimeOverlaysShowOnceAndATapHidesThem() throws Exception {
        final Activity store = openStore();
        overlayOnce(store, new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                // Relaunching the app must lead back to the store with its ten rows before the
                // overlay is checked.
                Host.launch();
                Activity again = Host.awaitNext(60000);
                awaitRows(10);
                return again;
            }
        });
        final Callable<Activity> settings = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                // The click goes through the static StoreFragmentActivity.activity, so each call
                // acts on whichever store instance that field holds at the time.
                StoreFragmentActivity.activity.findViewById(R.id.btnSettings).performClick();
                return Host.next();
            }
        };
        // settings.call opens the first Settings screen, and overlayOnce calls the same callable
        // again to open a second one; comments works the same way through row 1's comment button.
        overlayOnce(settings.call(), settings);
        final Callable<Activity> comments = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                row(1).findViewById(R.id.btn_catalog_comment).performClick();
                Activity comment = Host.next();
                assertTrue(comment instanceof CommentActivity);
                return comment;
            }
        };
        overlayOnce(comments.call(), comments);
    }
}
