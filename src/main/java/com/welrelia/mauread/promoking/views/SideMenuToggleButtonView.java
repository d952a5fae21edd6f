/*
 * A side-menu entry made of a title, a left indicator strip, a background row and a rounded icon,
 * built by inflating button_side_menu_category and adding it as the only child. Its text and
 * starting selection come from XML attributes, and setText and setIconUrl change them later.
 * Touches on the inflated row highlight it by hand and call performClick on this view when
 * released inside its bounds. setSelectedState only recolours, while setSelected also updates the
 * View selected flag that onTouch reads.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;

public class SideMenuToggleButtonView extends FrameLayout implements View.OnTouchListener {
    private String text;
    public boolean isSelected;
    public TextView txtTitle;
    public ImageView imgLeftIndicator;
    public LinearLayout layoutBackground;
    public DynamicImageViewRounded imgIcon;
    public Rect rect;
    private boolean selected;


    public SideMenuToggleButtonView(Context context) {
        super(context);
        initView(null);
    }

    public SideMenuToggleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public SideMenuToggleButtonView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(attrs);
    }

    public void setIconUrl(String url){
        Ion.with(imgIcon)
                .placeholder(R.drawable.sidemenu_mauread_placeholder)
                .error(R.drawable.sidemenu_mauread_placeholder)
                .load(url);
    }

    public void setText(String text){
        this.text = text;
        txtTitle.setText(text);
    }

    private void initView(AttributeSet set) {
        View view = inflate(getContext(), R.layout.button_side_menu_category, null);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        imgLeftIndicator = (ImageView) view.findViewById(R.id.imgLeftIndicator);
        layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        imgIcon = (DynamicImageViewRounded) view.findViewById(R.id.imgIcon);



        if (set != null){
            TypedArray ta = null;
            try {
                ta = getContext().obtainStyledAttributes(set, R.styleable.SideMenuToggleButtonView);
                text  = ta.getString(R.styleable.SideMenuToggleButtonView_sideMenuText);
                selected  = ta.getBoolean(R.styleable.SideMenuToggleButtonView_sideMenuSelected, false);
            }finally {
                if (ta != null)
                    ta.recycle();
            }
        }

        view.setOnTouchListener(this);

        txtTitle.setText(text);
        // This calls the overridden setSelected, so the View flag and the colours both start from
        // sideMenuSelected, which is false when the attribute is absent or the view is built from
        // code.
        setSelected(selected);

        addView(view);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the View is selected, every touch is swallowed with no effect, so a selected entry
        // can't be clicked again until setSelected(false).
        if (!isSelected()) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSelectedState(true);
                // These are the row's bounds in its parent's coordinates. Later events add v's
                // left and top to the touch point to compare in the same space: with bounds
                // (0,100,300,150), a touch at (10,20) becomes (10,120), which is inside.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }

            Log.i(BaseUtils.TAG, " setOnItemClickListener");
            // && binds tighter than ||, so the highlight clears on a move outside the bounds, or
            // on any cancel or outside event.
            if (event.getAction() == MotionEvent.ACTION_MOVE && !rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE)
                setSelectedState(false);
            else if (event.getAction() == MotionEvent.ACTION_UP && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                setSelectedState(true);
                performClick();
            }
        }

        // Returning true consumes every event, including the ones ignored while selected.
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setSelectedState(selected);
    }



    public void setSelectedState(boolean selected) {
        if(selected) {
            layoutBackground.setBackgroundColor(getResources().getColor(R.color.primary_color));
            imgLeftIndicator.setBackgroundColor(getResources().getColor(R.color.primary_color));
            txtTitle.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            layoutBackground.setBackgroundColor(Color.TRANSPARENT);
            imgLeftIndicator.setBackgroundColor(Color.TRANSPARENT);
            // The text stays white in both states; only the two backgrounds change.
            txtTitle.setTextColor(getResources().getColor(R.color.white));
        }
    }




}
