/*
 * Checks BaseUtils.handleErrorResponse on a bare Activity, with null error inputs and a retry
 * Runnable. The call shows a dialog, and tapping the dialog's confirm button closes it and runs
 * the retry exactly once.
 */
package com.welrelia.mauread.promoking.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.welrelia.mauread.promoking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void offlineDialogClosesOnConfirmAndRunsTheRetryOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicInteger retries = new AtomicInteger();

        // With every argument but the retry and the activity null, the call shows a dialog. The
        // counter records how many times the retry ran.
        BaseUtils.handleErrorResponse(null, null, null, new Runnable() {
            @Override
            public void run() {
                retries.incrementAndGet();
            }
        }, activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnDialogErrorConfirm).performClick();
        // Idling the main looper runs anything the click posted before the dialog and the counter
        // are checked.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals(1, retries.get());
    }
}
