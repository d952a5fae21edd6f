/*
 * Extends the PDF reader activity with two ways of leaving it, back to the library screen or to
 * the store screen. When the thumbnail grid is showing, a library close only dismisses the grid
 * and restores the reader controls. Otherwise each close posts a delayed Runnable, 300 ms for the
 * library and 500 ms for the store, which calls returnToActivity. Both paths share countRunnable,
 * so only the first real close request ever schedules a return. returnToActivity opens the target
 * screen with a custom transition and finishes this activity.
 */
package com.welrelia.mauread.promoking.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragmentActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;

public class MuPDFActivity extends BaseMuPDFActivity {

    /**
     * Used for enable close to Library
     **/

                                            /***********
                                                    * Callback used to return to the Library
                                                    *********/
    Handler handlerEnableBackLibrary = new Handler();
    /**
     * Handler() binds to the looper of the thread that builds the activity, so the Runnable runs
     * there after the delay.
     */
    Runnable runEnableBackLibrary = new Runnable() {
        @Override
        public void run() {
            returnToActivity(MuPDFActivity.this, LibraryFragmentActivity.class);
        }
    };

    Handler handlerEnableBackStore = new Handler();
    Runnable runEnableBackStore = new Runnable() {
        @Override
        public void run() {
            returnToActivity(MuPDFActivity.this, StoreFragmentActivity.class);
        }
    };

    /**
     * Shared by both close paths and never reset here. After one return is scheduled, any later
     * library or store close sees a count above 1 and posts nothing.
     */
    int countRunnable = 0;


    /***********
     * Call to Library
     *********/
    @Override
    public void onCloseToLibrary() {
        /***************
         * WHEN OPEN THUMBNAIL ON LEFT CANCEL THE LIST USING MAIN BTN
         */

        if (gridPreviewThumbnails.getVisibility() == View.VISIBLE) {
            // This branch only dismisses the grid and preview, swaps the resume button back to the
            // thumbnails button and shows the bookmark layout. It leaves countRunnable untouched,
            // so a later close can still schedule the return.
            gridPreviewThumbnails.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(thisActivity.getApplicationContext(), android.R.anim.fade_out);
            gridPreviewThumbnails.startAnimation(animation);

            layoutPreview.setVisibility(View.GONE);

            layoutBookmark.setVisibility(View.VISIBLE);
            btnThumbnailsPage.setVisibility(View.VISIBLE);
            btnThumbnailsPageResume.setVisibility(View.GONE);
        } else {
            countRunnable++; //Only the first close request schedules the return
            // Worked case: first close gives countRunnable 1, so the return is posted; a second
            // close within the 300 ms gives 2, so no duplicate return is posted.
            if (countRunnable <= 1) {
                handlerEnableBackLibrary.postDelayed(runEnableBackLibrary, 300);
            }
        }
    }


    @Override
    public void onCloseToStore(){
        countRunnable++; //Only the first close request schedules the return
        if(countRunnable<=1) {
            handlerEnableBackStore.postDelayed(runEnableBackStore, 500);
        }
    }

    /**
     * The flags come first because startActivity reads them. overridePendingTransition is called
     * right after startActivity so that Android applies these animations to this switch. finish
     * then removes the reader from the back stack.
     */
    public void returnToActivity(Activity currentActivity, Class<?> PreviousActivityClass) {
        Intent i = new Intent(currentActivity, PreviousActivityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(i);
        currentActivity.overridePendingTransition(R.anim.down_scale,R.anim.hold_slide_down);
        currentActivity.finish();
    }

}
