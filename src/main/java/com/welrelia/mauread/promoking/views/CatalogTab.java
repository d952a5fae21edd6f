/*
 * A two-button tab bar that reports to a CatalogTabListener which of its catalog and store-info
 * buttons was clicked. It then restyles both buttons, so the clicked one looks pressed (black
 * text, pressed background) and the other plain (white text). No click has any effect, styling
 * included, until setCatalogTabListener has been called.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.callbacks.CatalogTabListener;

public class CatalogTab extends RelativeLayout implements View.OnClickListener {

    RelativeLayout mainLayout;
    Context context;
    CustomTextView btnCatalog;
    CustomTextView btnStoreInfo;
    CatalogTabListener catalogTabListener;

    public CatalogTab(Context context) {
        super(context);
        initView(context);
    }

    public CatalogTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CatalogTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context){
        this.context = context;
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tab_catalog, this, true);
        btnCatalog = (CustomTextView) mainLayout.findViewById(R.id.btnCatalog);
        btnStoreInfo = (CustomTextView) mainLayout.findViewById(R.id.btnStoreInfo);
        btnStoreInfo.setOnClickListener(this);
        btnCatalog.setOnClickListener(this);
    }

    /**
     * Goes through onClick, so it both notifies the listener and selects the catalog look; it has
     * no effect before a listener is set.
     */
    public void performCatalogClick(){
        btnCatalog.performClick();
    }

    public void setCatalogTabListener(CatalogTabListener catalogTabListener){
        this.catalogTabListener = catalogTabListener;
    }

    @Override
    public void onClick(View v) {

        context.getResources();

        // Without a listener the click is ignored entirely, so the tabs keep their previous
        // colours.
        if(catalogTabListener != null){

            // The listener is told first and the restyle follows; only one of the two branches can
            // match a given view.
            if(v == btnCatalog){
                catalogTabListener.onCatalogClick();

                btnStoreInfo.setTextColor(Color.WHITE);
                btnCatalog.setTextColor(Color.BLACK);

                btnCatalog.setBackgroundResource(R.drawable.tab_catalog_txt_style_pressed);
                btnStoreInfo.setBackgroundResource(R.drawable.tab_catalog_store_style);
            }

            if(v == btnStoreInfo){
                catalogTabListener.onStoreInfoClick();

                btnStoreInfo.setTextColor(Color.BLACK);
                btnCatalog.setTextColor(Color.WHITE);

                btnStoreInfo.setBackgroundResource(R.drawable.tab_catalog_store_style_pressed);
                btnCatalog.setBackgroundResource(R.drawable.tab_catalog_txt_style);
            }
        }
    }
}
