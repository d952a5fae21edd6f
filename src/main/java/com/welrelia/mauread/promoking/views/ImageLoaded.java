/*
 * Loads a publication cover into an ImageView with Ion, choosing which of the cover's three URLs
 * to fetch. When the heap's current free memory is below BaseUtils.LOW_MEMORY, it takes the small
 * URL whatever the screen. Otherwise it follows the screen size class: small screens take the
 * small URL, normal screens the medium one, and every other class the large one. Each request
 * shows the placeholder while loading and on error, resizes to 327 by 463, centre-crops and fades
 * in.
 */
package com.welrelia.mauread.promoking.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.server.BaseServerManager;

public class ImageLoaded {

    /**
     * A null imgCover makes every branch do nothing, but when it is non-null cover must be
     * non-null too. A null or empty URL for the chosen size skips the request and leaves the view
     * unchanged, with no fallback to another size. activity is read only in the normal-memory
     * path, to get the screen configuration.
     */
    public static void loadImage(Activity activity, ImageView imgCover, PublicationCover cover, boolean isToResize){

        // freeMemory counts free space in the heap as currently allocated, not the most it may
        // grow to, so the same device can take either branch depending on current heap size.
        if (Runtime.getRuntime().freeMemory() < BaseUtils.LOW_MEMORY) {
            if (BaseServerManager.isDebug)
                Log.i(BaseUtils.TAG, "Free Mem: " + Runtime.getRuntime().freeMemory());

            if (imgCover != null && cover.getSmallUrl()!= null && !cover.getSmallUrl().equalsIgnoreCase("")) {
                // Every branch resizes to the same 327 by 463 pixels, so the URL choice changes
                // only which source is fetched, not the target size.
                Ion.with(imgCover)
                        .placeholder(R.drawable.publication_placeholder)
                        .error(R.drawable.publication_placeholder)
                        .resize(327, 463)
                        .centerCrop()
                        .animateLoad(new AlphaAnimation(0.0f, 1.0f))
                        .animateIn(new AlphaAnimation(0.0f, 1.0f))
                        .load(cover.getSmallUrl());
            }

        } else {

            // Masking screenLayout keeps only the size bits; e.g. 0x12 masks to 0x02,
            // SCREENLAYOUT_SIZE_NORMAL, so the next branch runs and the medium URL is used.
            if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) { // Small

                if (imgCover != null && cover.getSmallUrl()!= null && !cover.getSmallUrl().equalsIgnoreCase("")) {
                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()
                            .animateLoad(new AlphaAnimation(0.0f, 1.0f))
                            .animateIn(new AlphaAnimation(0.0f, 1.0f))
                            .load(cover.getSmallUrl());
                }


            } else if ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) { // Medium

                if (imgCover != null &&cover.getMediumUrl()!= null && !cover.getMediumUrl().equalsIgnoreCase("")) {
                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()
                            .animateLoad(new AlphaAnimation(0.0f, 1.0f))
                            .animateIn(new AlphaAnimation(0.0f, 1.0f))
                            .load(cover.getMediumUrl());
                }

            } else { // Large - XLARGE

                // This branch takes every size class that is neither small nor normal, including
                // an undefined one.
                if (imgCover != null &&cover.getLargeUrl()!= null && !cover.getLargeUrl().equalsIgnoreCase("")) {
                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()
                            .animateLoad(new AlphaAnimation(0.0f, 1.0f))
                            .animateIn(new AlphaAnimation(0.0f, 1.0f))
                            .load(cover.getLargeUrl());
                }
            }

        }


    }
}
