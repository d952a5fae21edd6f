/*
 * Shows one advertisement as an image in the fragmet_advert_pager layout. Constructors that get no
 * Advertisement only inflate the layout. The one that gets an Advertisement also starts an Ion
 * download of its large cover image as a Bitmap, and when the download completes it puts the
 * bitmap into the advert_image view.
 */
package com.welrelia.mauread.promoking.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;

public class PagerView extends RelativeLayout {

    RelativeLayout mainLayout;
    ImageView imageView;
    Context context;
    Advertisement advertisement;

    public PagerView(Context context) {
        super(context);
        initView(context, null);
    }

    public PagerView(Context context, Advertisement advertisement) {
        super(context);
        initView(context, advertisement);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, null);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, null);
    }

    /**
     * The advertisement is stored before the layout is inflated; a null advertisement skips the
     * download and leaves the image view as the layout defines it.
     */
    void initView(final Context context, final Advertisement advertisement) {
        this.context = context;
        this.advertisement = advertisement;
        mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.fragmet_advert_pager, this, true);
        imageView = (ImageView) mainLayout.findViewById(R.id.advert_image);
        if(this.advertisement!=null) {
            Ion.with(context)
                    .load(this.advertisement.coverImage.images.large.url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, final Bitmap result) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(result);
                        }
                    });
                }
            });
        }
    }


}
