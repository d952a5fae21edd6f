package com.welrelia.mauread.promoking.activities;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.slidinglayer.SlidingLayer;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.entities.Publication;

import java.util.List;

/**
 * Base of the fragments that show publications in a grid (the store and the library). It keeps the
 * views and state they share and the database helper of OrmLiteFragment. Subclasses inflate
 * layoutParent and handle the grid's scroll and item events.
 */
public abstract class GenericGridFragment extends OrmLiteFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * The activity of the fragment shown last. Static so the static share and advert helpers of
     * the store can reach it.
     */
    protected static Activity activity;

    /**
     * The share panel of the store, read by other classes to open or close it.
     */
    public static SlidingLayer slidingLayerShare;

    /**
     * Root of the fragment's layout, set in onCreateView.
     */
    protected View layoutParent;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ImageView btnToggleMenu;
    protected ImageView btnSettings;
    protected boolean isLoadingNewspaperRefresh = false;
    /**
     * The publications read for the grid; null until they are loaded.
     */
    protected List<Publication> publications;

    public GenericGridFragment() {
    }

    /**
     * Turns on the grid's text filter, so typed text is passed to its adapter's filter. The grid
     * is the grid_view of layoutParent; call this once the adapter is set.
     */
    protected void activateText() {
        View grid = layoutParent.findViewById(R.id.grid_view);
        if (grid instanceof AbsListView) {
            ((AbsListView) grid).setTextFilterEnabled(true);
        }
    }
}
