/*
 * Tests the signed-in user posting and deleting comments, reusing openComments and row from
 * CommentActivityTest, with Host started before each test and its database dropped after. The
 * posting test holds Host.reader's monitor to inspect the row the app adds before the server
 * answers, then releases it and waits for that row to become deletable. The deleting test checks
 * the Snackbar's Undo, and checks that the delete reaches Host.reader only after a delay.
 */
package com.welrelia.mauread.promoking.activities.Store.comment;

import static com.welrelia.mauread.promoking.activities.Store.comment.CommentActivityTest.openComments;
import static com.welrelia.mauread.promoking.activities.Store.comment.CommentActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.TestStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.host.Host;

/** The signed-in test user posting a comment on Weekly deals (101) and deleting their own (id 12). */
@RunWith(RobolectricTestRunner.class)
public class CommentEditTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void postedCommentShowsAtOnceThenAsTheServersOwn() throws Exception {
        final Activity comments = openComments(TestStore.openSignedIn());
        final String text = "Open on Sunday?";

        ((EditText) comments.findViewById(R.id.editTextComment)).setText(text);
        synchronized (Host.reader) {
            // The stand-in server answers under its own lock: holding it keeps the answer back.
            comments.findViewById(R.id.btnSend).performClick();
            // Runs one second inside the lock, so the locally added row is drawn while the
            // server's answer is still held back.
            Host.run(1000);
            View posted = row(comments, text);
            assertEquals("Test", ((TextView) posted.findViewById(R.id.txtUsername)).getText().toString());
            assertEquals("Now", ((TextView) posted.findViewById(R.id.txtTimePosted)).getText().toString());
            // Not yet the server's comment, so it cannot be deleted.
            assertFalse(posted.findViewById(R.id.imgTrash).isEnabled());
        }

        // Outside the lock the answer arrives, and the row's trash icon becomes enabled once it is
        // the server's comment.
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(comments, text);
                return row != null && row.findViewById(R.id.imgTrash).isEnabled();
            }
        }, 60000));
        String screen = Host.screen(comments);
        // An equal first and last index means the text is shown once, so the server's comment
        // replaced the local row instead of being added next to it. The input box is also cleared.
        assertEquals("listed once", screen.indexOf(text), screen.lastIndexOf(text));
        assertEquals("", ((EditText) comments.findViewById(R.id.editTextComment)).getText().toString());
    }

    @Test
    public void deleteOffersUndoAndIsSentOnlyAfterTheDelay() throws Exception {
        final Activity comments = openComments(TestStore.openSignedIn());
        final String own = CommentActivityTest.NEWEST;

        // The delete hides the row at once and shows the Snackbar. Undo brings the row back, and
        // three seconds later comment 12 is still on the server.
        deleteRow(comments, own);
        assertNull(row(comments, own));
        assertTrue(Host.screen(comments).contains("Comment Deleted"));
        comments.findViewById(R.id.snackbar_action).performClick();
        Host.run(3000);
        assertNotNull(row(comments, own));
        assertTrue(Host.reader.hasComment(12));

        // Without Undo, the server still has comment 12 right after the delete and loses it only
        // once the delay has run.
        deleteRow(comments, own);
        assertTrue(Host.reader.hasComment(12));
        assertTrue(Host.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Host.reader.hasComment(12);
            }
        }, 60000));
        assertNull(row(comments, own));
    }

    /** Swipes the row open, taps its trash icon and lets the list and the Snackbar show. */
    private static void deleteRow(Activity comments, String text) {
        View row = row(comments, text);
        ((SwipeLayout) row).open();
        row.findViewById(R.id.imgTrash).performClick();
        Host.run(300);
    }
}
