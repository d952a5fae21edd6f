/*
 * EditText whose single constructor reads an asset font path from the customfont attribute and
 * applies it, so it is built from XML with that attribute set.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welrelia.mauread.promoking.maureadmodular.R;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        String typefacePathName = a.getString(R.styleable.customfont_customfont);
        a.recycle();
        // There is no isInEditMode check here, so the font also loads when the layout editor
        // renders this view.
        init(typefacePathName);
    }

    private void init(String typefacePathName) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), typefacePathName);
        setTypeface(tf);
    }

}
