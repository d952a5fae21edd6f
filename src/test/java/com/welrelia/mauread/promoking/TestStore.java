package com.welrelia.mauread.promoking;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.views.ContentRowCatalog;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;

/** The store as the signed-in test user sees it, and the catalogue rows on it. */
public final class TestStore {

    private TestStore() {
    }

    /** Starts the app from the launcher and returns the store with its rows shown. */
    public static Activity open() throws Exception {
        // As in a new process: no brand's catalogues fetched yet (the store keeps this in a static).
        StoreFragmentActivity.brandLoaded.clear();
        Host.launch();
        return shown(Host.awaitNext(120000), 120000);
    }

    /**
     * Starts the app from the launcher, signs the test user in once the store shows its rows (as a person
     * would), and returns the store the app opens then, with its rows shown.
     */
    public static Activity openSignedIn() throws Exception {
        open();
        TestUser.signIn();
        return shown(Host.next(), 120000);
    }

    /** Lets the app run until it has asked the reader stand-in for the path since it had taken that many requests. */
    public static boolean awaitRequest(final int requestsBefore, final String path, long millis) throws Exception {
        return Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> requests = Host.reader.requestedPaths();
                return requests.subList(requestsBefore, requests.size()).contains(path);
            }
        }, millis);
    }

    /** Waits until the store shows its first catalogue row, and returns the store. */
    public static Activity shown(final Activity store, long millis) throws Exception {
        if (!Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findRow(store, "Weekly deals") != null;
            }
        }, millis)) {
            throw new AssertionError("the store shows no catalogue:\n" + Host.screen(store) + Host.state());
        }
        return store;
    }

    /** Scrolls the store's list to the catalogue with this title and returns its row, waiting for the list. */
    public static ContentRowCatalog row(Activity store, String title) {
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        long end = System.currentTimeMillis() + 10000;
        do {
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                Host.run(100);
                ContentRowCatalog row = findRow(store, title);
                if (row != null) {
                    return row;
                }
            }
            Host.run(200);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no row for " + title + ":\n" + Host.screen(store));
    }

    private static ContentRowCatalog findRow(Activity store, String title) {
        RecyclerView list = (RecyclerView) store.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ContentRowCatalog
                    && ((ContentRowCatalog) child).getRowTitle().getText().toString().endsWith(": " + title)) {
                return (ContentRowCatalog) child;
            }
        }
        return null;
    }

    /** Taps the row's Download button and waits until the row offers "Check Promo". */
    public static void download(Activity store, final String title) throws Exception {
        final Activity shown = store;
        row(store, title).btnDownload.performClick();
        if (!Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Check Promo".equals(findRowText(shown, title));
            }
        }, 60000)) {
            throw new AssertionError(title + " was not downloaded:\n" + Host.screen(store));
        }
    }

    private static String findRowText(Activity store, String title) {
        ContentRowCatalog row = findRow(store, title);
        return row == null ? null : row.downloadButtonText.getText().toString();
    }
}
