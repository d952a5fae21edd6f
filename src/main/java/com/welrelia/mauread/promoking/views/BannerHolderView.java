/*
 * Inflates a banner layout into itself at construction and fills its auto-scrolling pager with
 * adverts fetched through AdvertServerManager. Every constructor ends in initView(Context), which
 * sizes the pager and requests the advert list. When a non-empty list arrives, the pager is
 * configured, given an AdvertPagerAdapter, and shown or hidden according to the static isVisible
 * flag. The context is cast to Activity and FragmentActivity, so the view must be created by a
 * FragmentActivity. isVisible is read only when the list arrives, so setVisibility has to be
 * called before then to apply.
 */
package com.welrelia.mauread.promoking.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.Catalog.AdvertPagerAdapter;
import com.welrelia.mauread.promoking.server.advertisement.AdvertServerManager;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;

import java.util.List;

public class BannerHolderView extends LinearLayout {



    AutoScrollViewPager viewPager;
    Resources resources;
    Context context;
    AdvertServerManager advertServerManager;
    LinearLayout mainlayout;

    /**
     * Static, so it is shared by every BannerHolderView; changing it later does not touch a pager
     * that is already shown.
     */
    static boolean isVisible = false;

    public BannerHolderView(Context context) {
        super(context);
        initView(context);
    }

    public BannerHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BannerHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * The attributes are not read; both styled constructors end in the same setup as the plain
     * one.
     */
    private void initView(Context context, AttributeSet attrs) {

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With a root and attachToRoot true, inflate returns the root, so mainlayout is this view
        // itself.
        mainlayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_banner_holder, this, true);
        viewPager = (AutoScrollViewPager) mainlayout.findViewById(R.id.viewPager);
        advertServerManager = AdvertServerManager.getInstance(context);

        resources = context.getResources();

        setViewPager();
    }

    public static void setVisibility(boolean visibility) {
        isVisible = visibility;
    }

    /**
     * For example, a 1080 px wide screen gives a 540 px banner; the view work for the request is
     * posted through runOnUiThread.
     */
    void setViewPager(){
        // banner height is half the screen width
        viewPager.getLayoutParams().height = resources.getDisplayMetrics().widthPixels / 2;

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                advertServerManager.getAdvertList(new AdvertServerManager.AdvertResponseListener() {
                    @Override
                    public void onSuccess(final List<Advertisement> advertisementList) {
                        // View changes are posted to the UI thread again, whichever thread
                        // delivers this callback.
                        Log.i("advert_list", "store fragment success");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty list leaves the pager without an adapter and
                                // with its layout visibility unchanged.
                                if(advertisementList != null && advertisementList.size() > 0) {
                                    viewPager.setClipToPadding(false);
                                    viewPager.setOffscreenPageLimit(2);
                                    viewPager.startAutoScroll();
                                    // 10000 ms, so one page every ten seconds.
                                    viewPager.setInterval(10000);
                                    viewPager.setSlideBorderMode(2);
                                    viewPager.setBorderAnimation(false);
                                    // Picks a position near the middle of the int range that is a
                                    // multiple of the list size: with 4 adverts, 1073741823 % 4 =
                                    // 3, giving 1073741820.
                                    viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE/2 % advertisementList.size()));

                                    AdvertPagerAdapter adapter = new AdvertPagerAdapter(advertisementList, ((FragmentActivity)context).getSupportFragmentManager());
                                    viewPager.setAdapter(adapter);

                                    if(isVisible)
                                        viewPager.setVisibility(View.VISIBLE);
                                    else
                                        viewPager.setVisibility(View.GONE);

                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode) {
                        // Errors are only logged; the pager is left without an adapter.
                        Log.i("advert_list", "store fragment error");
                    }
                });
            }
        });
    }
}
