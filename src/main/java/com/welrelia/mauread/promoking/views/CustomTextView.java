/*
 * TextView that sets its typeface from an asset path given in the customfont attribute. Both
 * attribute constructors read the path, recycle the TypedArray and apply the font, while the
 * context-only constructor leaves the default typeface.
 */
package com.welrelia.mauread.promoking.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrelia.mauread.promoking.maureadmodular.R;

public class CustomTextView extends TextView{

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A null or unknown path makes createFromAsset fail.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
		String typefacePathName = a.getString(R.styleable.customfont_customfont);
		a.recycle();
		// Unlike CustomButton there is no isInEditMode guard, so the asset also loads when the
		// layout editor draws the view.
		init(typefacePathName);
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
		String typefacePathName = a.getString(R.styleable.customfont_customfont);
		a.recycle();
		init(typefacePathName);
	}

	/**
	 * A new Typeface is created from the asset on every construction; nothing is cached between
	 * views.
	 */
	private void init(String typefacePathName) {
		 Typeface tf = Typeface.createFromAsset(getContext().getAssets(), typefacePathName);
		 setTypeface(tf);
	}

}
