/*
 * Abstract PagerAdapter whose subclasses build a page for a value of T and give the values before
 * and after it; the constructor ignores its argument.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class InfinitePagerAdapter<T> extends PagerAdapter {

    public InfinitePagerAdapter(T initValue){
    }

    public abstract ViewGroup instantiateItem(T value);

    public abstract T getNextIndicator();

    public abstract T getPreviousIndicator();

}
