/*
 * Shows one advertisement's large cover image as a pager page and opens the advertisement through
 * StoreFragment when the image is tapped. The advertisement arrives as a JSON string in the
 * arguments set by newInstance and is parsed in onCreate. The view is inflated in onCreateView,
 * and the image is fetched with Ion in onActivityCreated. The Ion callback sets the bitmap and the
 * click handler on the UI thread. onCreate runs before onActivityCreated, so the advertisement is
 * parsed before the image URL is read from it.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;

import javax.annotation.Nullable;

public class AdvertPagerFragment extends Fragment {

     Context context;
     FragmentActivity activity;
     Advertisement advertisement;
     static final String ADVERT_KEY = "advert";
     RelativeLayout layoutParent;
     ImageView imageview;

    /**
     * Arguments are kept and restored by the framework when it recreates the fragment, so onCreate
     * can parse the JSON again. Any exception is logged and null is returned.
     */
    public static AdvertPagerFragment newInstance(String advert) {
        AdvertPagerFragment fragment = null ;

        try {
            Bundle args = new Bundle();
            args.putString(ADVERT_KEY, advert);
            fragment = new AdvertPagerFragment();
            fragment.setArguments(args);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("advert_error", "error",e);
        }
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; a fragment built any other way gets null here and
        // fails on getString.
        String advertJson = getArguments().getString(ADVERT_KEY);
        advertisement = new Gson().fromJson(advertJson, Advertisement.class);
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The layout's root must be a RelativeLayout or the cast throws; it is inflated without a
        // parent and returned to the framework to attach.
        layoutParent = (RelativeLayout) inflater.inflate(R.layout.fragmet_advert_pager, null, false);
        imageview = (ImageView) layoutParent.findViewById(R.id.advert_image);
        // Requires a non-null container; a fragment added without one throws here.
        context = container.getContext();
        return layoutParent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        try {
            // Every link in this chain must be non-null; a NullPointerException is caught below
            // and printed, leaving the image empty.
            Ion.with(activity).load(advertisement.coverImage.images.large.url)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, final Bitmap result) {
                            try{
                             // Views are touched only on the UI thread. The click handler is
                             // attached only after the load completes, so a tap before then does
                             // nothing. The exception argument is not checked, so on failure the
                             // image is set to whatever result holds.
                             activity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     imageview.setImageBitmap(result);
                                     imageview.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             StoreFragment.startAdvertActivity(advertisement);
                                         }
                                     });
                                 }
                             });
                            }catch (Exception ex){

                            }
                    }
                } );
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public Advertisement getAdvert(){
        return advertisement;
    }
}
