/*
 * An EditText that, when built from XML, loads its typeface from the asset path given in the
 * customfont attribute, then sets its hint text colour and background colour from app resources.
 * None of this runs in the layout editor's edit mode.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welrelia.mauread.promoking.maureadmodular.R;

    public class SemiBoldEditText extends EditText {

        public SemiBoldEditText(Context context) {
            super(context);
            init(null);
        }

        public SemiBoldEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        public SemiBoldEditText(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(attrs);
        }

        private void init(AttributeSet attrs) {
            // isInEditMode is true in the layout editor preview, where asset fonts and these
            // resources are skipped, so the view shows with its defaults.
            if (!isInEditMode()) {

                Resources res = getContext().getResources();

                if (attrs != null) {
                    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.customfont);

                    // customfont is the asset path; it must name a font in assets.
                    String typefacePathName = a.getString(R.styleable.customfont_customfont);
                    // The TypedArray is recycled as soon as its one string is read, because
                    // nothing else is taken from it.
                    a.recycle();
                    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), typefacePathName);
                    setTypeface(tf);
                }

                setHintTextColor(res.getColor(com.welrelia.mauread.promoking.R.color.editText_txt_color));
                setBackgroundColor(getResources().getColor(com.welrelia.mauread.promoking.R.color.edit_text_colors));
            }
        }
    }
