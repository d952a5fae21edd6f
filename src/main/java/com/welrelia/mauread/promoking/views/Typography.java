/*
 * Maps a font weight to one of three MuseoSans asset files and builds the Typeface from the
 * activity's assets. A new Typeface is created on every call, with no caching.
 */
package com.welrelia.mauread.promoking.views;

import android.app.Activity;
import android.graphics.Typeface;

public class Typography {


    public static Typeface getTypefaceMuseo(Activity activity, int fontWeight){
       Typeface fontMuseo;
        if(fontWeight == 300)
            /* Font weight is 300 */
            fontMuseo = Typeface.createFromAsset(activity.getAssets(), "MuseoSans_300.otf");
        else if(fontWeight == 500)
            /* Font weight is 500 */
            fontMuseo = Typeface.createFromAsset(activity.getAssets(), "MuseoSans_500.otf");
        else if(fontWeight == 700)
            /* Font weight is 700 */
            fontMuseo = Typeface.createFromAsset(activity.getAssets(), "MuseoSans_700.otf");
        else
            /* Any other weight falls back to 300 */
            fontMuseo = Typeface.createFromAsset(activity.getAssets(), "MuseoSans_300.otf");

        return fontMuseo;
    }
}
