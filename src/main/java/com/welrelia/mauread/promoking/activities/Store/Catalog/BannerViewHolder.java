/*
 * Holds the catalog list's banner row, passing the given BannerHolderView to
 * RecyclerView.ViewHolder as its item view; the constructor stores nothing else.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.welrelia.mauread.promoking.views.BannerHolderView;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    AutoScrollViewPager viewPager;
    Resources resources;
    Context context;
    public BannerViewHolder(BannerHolderView itemView, Context _context) {
        super(itemView);

    }
}
