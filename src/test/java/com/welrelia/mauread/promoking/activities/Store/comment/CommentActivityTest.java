/*
 * Drives the comment screen under Robolectric, opened from the store's first catalogue row, with
 * Host started before each test and its database dropped after. Each test reaches the screen
 * through openComments, which taps the row's comment button and waits until a known comment is
 * listed. shows and row then read the screen text and the RecyclerView's children to check paging,
 * reporting, posting while signed out, and the instruction overlay that shows only once.
 * openComments, shows and row are package-level statics, so CommentEditTest reuses them.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** Reading a catalogue's comments (Weekly deals, 101: 12 comments, 10 a page), reporting one, the overlay, signed out. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Texts the tests look for in the list. NEWEST and TENTH are on the first page, and OLDEST
     * appears only after the earlier comments are loaded.
     */
    static final String NEWEST = "See you at the market!";
    static final String TENTH = "Love the fresh bread.";
    static final String OLDEST = "Great prices this week!";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void showsNewestPageThenOlderCommentsOnLoadMore() throws Exception {
        Activity comments = openComments(TestStore.openSignedIn());

        String screen = Host.screen(comments);
        // The first page stops short of OLDEST, so the Load earlier link must be shown to reach
        // it.
        assertTrue(screen, screen.contains(NEWEST) && screen.contains(TENTH) && !screen.contains(OLDEST));
        assertTrue(screen, screen.contains("Load earlier comments"));

        // Loading ends when OLDEST appears. With every comment shown, the link is gone and NEWEST
        // is still listed.
        comments.findViewById(R.id.layoutLoadMore).performClick();
        assertTrue(Host.runUntil(shows(comments, OLDEST), 60000));
        screen = Host.screen(comments);
        assertTrue(screen, screen.contains("Is the coffee offer valid in every store?") && screen.contains(NEWEST));
        assertFalse(screen, screen.contains("Load earlier comments"));
    }

    @Test
    public void reportingAnotherUsersCommentHidesItsFlag() throws Exception {
        Activity comments = openComments(TestStore.openSignedIn());
        View row = row(comments, "Looking forward to next week.");
        // This is not the signed-in user's own comment, so its row offers no trash icon.
        assertEquals(View.GONE, row.findViewById(R.id.imgTrash).getVisibility());

        ((SwipeLayout) row).open();
        // The row has to be swiped open before its flag icon can be tapped.
        row.findViewById(R.id.imgFlag).performClick();

        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Comment Flagged!".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 60000));
        // Once the comment is flagged, its flag icon is hidden and the server holds exactly one
        // report for comment 11.
        assertEquals(View.GONE, row.findViewById(R.id.imgFlag).getVisibility());
        assertEquals(1, Host.reader.reportCount(11));
    }

    @Test
    public void signedOutPostOpensLogin() throws Exception {
        Activity comments = openComments(TestStore.open());

        ((EditText) comments.findViewById(R.id.editTextComment)).setText("Hello");
        // Sending while signed out opens the login screen with the isInAppPurchaseLogin extra, and
        // the typed text is not added to the list.
        comments.findViewById(R.id.btnSend).performClick();

        Activity login = Host.next();
        assertEquals(DetailAccountLoginActivity.class, login.getClass());
        assertTrue(login.getIntent().hasExtra("isInAppPurchaseLogin"));
        assertNull(row(comments, "Hello"));
    }

    @Test
    public void instructionOverlayShowsOnlyTheFirstTime() throws Exception {
        Activity store = TestStore.open();
        Activity comments = openComments(store);
        View overlay = comments.findViewById(R.id.layoutInstruction);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Tapping the overlay hides it, and the menu toggle then finishes the comment screen.
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        comments.findViewById(R.id.btnToggleMenu).performClick();
        assertTrue(comments.isFinishing());

        // When the screen is reopened from the same store, the overlay stays hidden. The choice
        // that it has been seen outlives the first comment screen.
        comments = openComments(store);
        assertEquals(View.GONE, comments.findViewById(R.id.layoutInstruction).getVisibility());
    }

    /** The comment button of the store's first row (Weekly deals), once its comments are listed. */
    static Activity openComments(Activity store) throws Exception {
        // Host.next gives the screen the click started. Waiting for a known comment means every
        // caller starts from a listed first page, and Host.state() is the failure message if the
        // wait fails.
        store.findViewById(R.id.btn_catalog_comment).performClick();
        Activity comments = Host.next();
        boolean listed = Host.runUntil(shows(comments, "Looking forward to next week."), 60000);
        assertTrue(Host.state(), listed);
        return comments;
    }

    /**
     * Condition for Host.runUntil that turns true once the activity's screen text contains text.
     */
    static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.screen(activity).contains(text);
            }
        };
    }

    /** The listed row showing the comment, or null. */
    static View row(Activity comments, String text) {
        // Only the rows laid out as children are searched, so a comment scrolled out of view also
        // gives null.
        RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtComment)).getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }
}
