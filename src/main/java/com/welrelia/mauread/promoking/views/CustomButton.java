/*
 * Button that takes its typeface from an app asset whose path comes from the customfont XML
 * attribute. The attribute constructors read the path and recycle the TypedArray, and they skip
 * font loading in the layout editor's edit mode. The context-only constructor keeps the default
 * typeface.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.welrelia.mauread.promoking.maureadmodular.R;

public class CustomButton extends Button{

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray must be recycled once read, and getString returns null when the attribute
        // is absent from the XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        String typefacePathName = a.getString(R.styleable.customfont_customfont);
        a.recycle();
        if(!isInEditMode()){
            init(typefacePathName);
        }
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
        String typefacePathName = a.getString(R.styleable.customfont_customfont);
        a.recycle();
        if(!isInEditMode()){
            init(typefacePathName);
        }
    }

    private void init(String typefacePathName) {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), typefacePathName);
        setTypeface(tf);
    }

}
