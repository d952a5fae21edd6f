/*
 * Wraps the marker_info_tablet layout in a RelativeLayout and exposes the MarkerInfo view found
 * inside it. Every constructor runs initView, so the child reference is set before getMarkerInfo
 * can be called.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.welrelia.mauread.promoking.R;

public class MarkerInfoTablet extends RelativeLayout {

    MarkerInfo markerInfo;

    RelativeLayout mainLayout;
    Context context;

    public MarkerInfoTablet(Context context) {
        super(context);
        initView(context);
    }

    public MarkerInfoTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MarkerInfoTablet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        this.context = context;
        // With attachToRoot true, inflate adds the layout's views under this view and returns this
        // view itself, so mainLayout is this and the lookup below searches the new children.
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.marker_info_tablet, this, true);
        markerInfo = (MarkerInfo) mainLayout.findViewById(R.id.marker_info);
    }


    public MarkerInfo getMarkerInfo() {
        return markerInfo;
    }
}
