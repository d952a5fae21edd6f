/*
 * Drives the app under Robolectric to the about page: it opens settings, taps the terms row and
 * presses Back on the screen that opens, then checks what the about page shows and where each of
 * its controls leads. Host.start runs before each test and Host.forgetDatabase after it, so every
 * test begins with no stored data. clickLink finds a link by the words its span covers in the text
 * view and fires that span directly, standing in for a tap on the text.
 */
package com.welrelia.mauread.promoking.activities.Setting.Feedback;

import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.started;
import static com.welrelia.mauread.promoking.activities.Setting.SettingsScreen.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.PrivacyPolicy.DetailPrivacyPolicyMaureadActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsScreen;
import com.welrelia.mauread.promoking.activities.Setting.TermsConditions.DetailTermsConditionsMaureadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;

/** The about page, reached with Back from the terms page: review, feedback, version, about text and links. */
@RunWith(RobolectricTestRunner.class)
public class DetailLoveMaureadFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void aboutPageShowsVersionAndTextAndOpensReviewFeedbackTermsAndPrivacy() throws Exception {
        Activity settings = SettingsScreen.open();
        tap(settings.findViewById(R.id.layoutTermOfUse));
        // Back on the terms page is what lands on the about page here, so the activity Host.next
        // gives after this press is the one checked below.
        Host.next().onBackPressed();
        Activity about = Host.next();

        String screen = Host.screen(about);
        assertTrue(screen, about instanceof DetailLoveMaureadActivity && screen.contains("Version 1.0"));
        assertTrue(screen, screen.contains("About this app Browse the latest promotional catalogues"));

        tap(about.findViewById(R.id.frameReview));
        // started() drains every intent started so far, so the review intent is read from what
        // this tap produced and the feedback check below sees only what its own tap starts.
        Intent review = started().get(0);
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.welrelia.mauread.promoking", review.getDataString());

        tap(about.findViewById(R.id.frameFeedbackAndSupport));
        Intent feedback = started().get(0);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertArrayEquals(new String[]{"contact@app.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        clickLink((TextView) about.findViewById(R.id.linkTextView), "Terms of Use");
        assertTrue(Host.next() instanceof DetailTermsConditionsMaureadActivity);
        // The about page is still the current activity, so the same link text view is looked up
        // again for the second link.
        clickLink((TextView) about.findViewById(R.id.linkTextView), "Privacy Policy");
        assertTrue(Host.next() instanceof DetailPrivacyPolicyMaureadActivity);
    }

    /** Taps the link showing the given words, as the text view's movement method does. */
    private static void clickLink(TextView view, String words) {
        // The cast holds only if the view was given spanned text; plain text would throw
        // ClassCastException here before the loop is reached.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The covered text is trimmed before comparing, so spaces around the link words still
            // match; the first matching span wins and the rest are not looked at.
            if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().trim().equals(words)) {
                link.onClick(view);
                // onClick starts the next screen outside any touch dispatch, so the looper runs
                // for 200 ms to let that start finish before Host.next is asked for it.
                Host.run(200);
                return;
            }
        }
        // Reached only when no span covered the words; the message carries the whole text so the
        // links it did hold can be seen.
        throw new AssertionError("no link " + words + " in " + text);
    }
}
