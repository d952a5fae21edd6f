/*
 * Builds view holders for publication grid cells and detail pages, clips bitmaps to rounded
 * corners, and loads cover art through Ion. The portrait binder looks up each grid widget by
 * resource id and stores it in a new holder. The details binder calls the portrait binder first
 * and then adds the detail-page widgets to the same holder. Any id that is absent from the
 * inflated layout leaves the matching holder field null. The cover loader picks the small, medium
 * or large cover URL from free heap memory and the screen-size class, then has Ion load it into
 * the ImageView.
 */
package com.welrelia.mauread.promoking.activities.Library.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.server.BaseServerManager;

public class BaseAdapterLibrary {
	/**
	 * Shared by every caller and replaced on each portrait bind, so it only refers to the most
	 * recently built holder; callers should keep the returned reference instead of relying on this
	 * field.
	 */
	private static PublicationGridFullDetailViewHolder viewHolder;
	
	/**
	 * Returns a fresh holder every call; only the grid-cell widgets are set here, so the
	 * detail-page fields of the returned full-detail holder stay null unless the details binder
	 * fills them afterwards.
	 */
	public static PublicationGridFullDetailViewHolder setViewsFromPortraitToViewHolder(Activity activity, View view) {
		viewHolder = new PublicationGridFullDetailViewHolder();
		viewHolder.setLayoutInfo((RelativeLayout) view.findViewById(R.id.layoutInfo));
		viewHolder.setTxtTitle((TextView) view.findViewById(R.id.txtTitle));
		viewHolder.setTxtSubTitle((TextView) view.findViewById(R.id.txtSubTitle));
		viewHolder.setTxtDescription((TextView) view.findViewById(R.id.txtDescription));
		viewHolder.setImgCover((ImageView) view.findViewById(R.id.imgCover));
		viewHolder.setImgAction((ImageView) view.findViewById(R.id.imgAction));
		viewHolder.setPbDownload((ProgressBar) view.findViewById(R.id.pbDownload));
		viewHolder.setFrameProgressBar((FrameLayout) view.findViewById(R.id.frameProgressBar));
		viewHolder.setTxtProgress((TextView) view.findViewById(R.id.txtProgress));
		viewHolder.setViewCircleLoading(view.findViewById(R.id.viewCircleLoading));
		viewHolder.setTxtpbLoadingText((TextView) view.findViewById(R.id.txtpbLoadingText));
		viewHolder.setBtnAction((TextView) view.findViewById(R.id.btnAction));
		viewHolder.setBtnActionLayout((RelativeLayout) view.findViewById(R.id.btnActionLayout));
		viewHolder.setImgOverlayDelete((ImageView) view.findViewById(R.id.imgOverlayDelete));
		viewHolder.setImgOverlayEdit((ImageView) view.findViewById(R.id.imgOverlayEdit));
		viewHolder.setImgOverlayDownload((ImageView) view.findViewById(R.id.imgOverlayDownload));
		viewHolder.setImgSampleLabel((ImageView) view.findViewById(R.id.imgSample));
		viewHolder.setTxtTitleBottom((TextView) view.findViewById(R.id.txtPublicationTitle));
		viewHolder.setTxtDateValue((TextView) view.findViewById(R.id.txtDateValue));
		viewHolder.setTxtDate((TextView) view.findViewById(R.id.txtDate));
		viewHolder.setBtnEditActionSelected((RelativeLayout) view.findViewById(R.id.btnEditActionSelected));
		viewHolder.setBtnEditActionUnselected((RelativeLayout) view.findViewById(R.id.btnEditActionUnselected));
		// The activity is kept in the holder alongside the views, so the holder lives no longer
		// than its screen.
		viewHolder.setActivity(activity);
		return viewHolder;
	}
	/**
	 * Reuses the portrait binding, so a details layout that also carries the grid ids gets both
	 * sets of widgets; this local shadows the static field but refers to the same newly built
	 * object.
	 */
	public static PublicationGridFullDetailViewHolder setViewsFromPublicationDetailsToViewHolder(Activity activity, View view) {
		PublicationGridFullDetailViewHolder viewHolder = setViewsFromPortraitToViewHolder(activity, view);
		viewHolder.setTxtPublishedDate((TextView) view.findViewById(R.id.txtPublishedDate));
		viewHolder.setTxtPrintLength((TextView) view.findViewById(R.id.txtPrintLength));
		viewHolder.setTxtCategory((TextView) view.findViewById(R.id.txtCategory));
		viewHolder.setTxtPublisher((TextView) view.findViewById(R.id.txtPublisher));
		viewHolder.setTxtSeller((TextView) view.findViewById(R.id.txtSeller));
		viewHolder.setTxtAuthor((TextView) view.findViewById(R.id.txtAuthor));
		viewHolder.setTxtISBN((TextView) view.findViewById(R.id.txtISBN));
		viewHolder.setTxtSize((TextView) view.findViewById(R.id.txtSize));
		viewHolder.setTxtSeries((TextView) view.findViewById(R.id.txtSeries));
		viewHolder.setTxtBookTitle((TextView) view.findViewById(R.id.txtBookTitle));
		viewHolder.setTxtLanguage((TextView) view.findViewById(R.id.txtLanguage));
		viewHolder.setLblBookDescription((TextView) view.findViewById(R.id.lblBookDescription));
		viewHolder.setTxtBookDescription((TextView) view.findViewById(R.id.txtBookDescription));
		viewHolder.setBtnActionPayment((Button) view.findViewById(R.id.btnActionPayment));
		viewHolder.setBtnActionPaymentLayout((LinearLayout) view.findViewById(R.id.btnActionPaymentLayout));
		viewHolder.setLayoutDescription((LinearLayout) view.findViewById(R.id.layoutDescription));
		return viewHolder;
	}
	
	  // The magic of rounding: Needs the current bitmap + the round parameter
    public static Bitmap roundCornerImage(Bitmap raw, float round) {
        //get the image's width and height
        int width = raw.getWidth();
        // The output bitmap has the same size as raw, and raw itself is only read from.
        int height = raw.getHeight();
 
        //create a TARGET bitmap, to hold the rounded image
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //create a canvas with the specified bitmap to draw into
        Canvas canvas = new Canvas(result);
        // Clears the new ARGB_8888 bitmap to fully transparent, so pixels outside the rounded rect
        // end with alpha 0 after the SRC_IN pass.
        canvas.drawARGB(0, 0, 0, 0);
 
        //create a new ant-aliased Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Only the alpha of this colour matters: SRC_IN keeps source pixels where the destination
        // is opaque, so the black shape acts purely as a mask and its colour never shows.
        paint.setColor(Color.parseColor("#000000"));
        // rect == the bounds of the original bitmap
        Rect rect = new Rect(0, 0, width, height);
        // Source and destination share these bounds, so the bitmap is drawn unscaled; for example
        // a 200x300 raw with round 20 gives a 200x300 result with 20px-radius transparent corners.
        RectF rectF = new RectF(rect);
 
        /**
         * get a rounded rect of the same bounds of the original bitmap.
         * the second param "round" is the amount of x- and y-radius to apply to the corners.
         */
        canvas.drawRoundRect(rectF, round, round, paint);
 
        //set an "transfer mode" so the rounded rect (above) becomes the mask for the original bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
 
        /**
         * NOTE: this is now an INTERSECTION, yo...
         * so whatever is drawn last retains it's "color", and only the interection of the 2 draw
         * operations will show up (the other parts get the transparent color)
         */
 
        //draw the original bitmap upon this "rounded rect"
        canvas.drawBitmap(raw, rect, rect, paint);
        //return the combination bitmap now
        return result;
    }
    
    /**
     * Null imgCover, or a null or empty URL for the chosen size, requests nothing and leaves the
     * view as it was; publicationCover itself must be non-null. Every branch asks Ion for a
     * 327x463 center-cropped image, with the placeholder shown while loading and on error, and
     * isPortraitMode picks between identical requests.
     */
    public static void loadImage(Activity activity, ImageView imgCover, PublicationCover publicationCover, boolean isPortraitMode) {
		// freeMemory counts unused bytes in the heap currently allocated, not the maximum heap, so
		// this can be true even when the heap could still grow; the small cover is then used on
		// any screen size.
		if(Runtime.getRuntime().freeMemory() < BaseUtils.LOW_MEMORY) {
			if(BaseServerManager.isDebug)
				Log.i(BaseUtils.TAG, "Free Mem: " + Runtime.getRuntime().freeMemory());
			if(imgCover != null && publicationCover.getSmallUrl() != null && !publicationCover.getSmallUrl().equalsIgnoreCase(""))
					Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getSmallUrl());
		} else {
			// Masking screenLayout isolates the size bucket: SMALL uses the small URL, NORMAL the
			// medium URL, and every other bucket falls through to the large URL.
			if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				if(imgCover != null && publicationCover.getSmallUrl() != null && !publicationCover.getSmallUrl().equalsIgnoreCase("")) {
					if(isPortraitMode)
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getSmallUrl());
					else
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getSmallUrl());
				}
			} else if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				if(imgCover != null && publicationCover.getMediumUrl() != null && !publicationCover.getMediumUrl().equalsIgnoreCase(""))
					if(isPortraitMode)
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getMediumUrl());
					else
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getMediumUrl());
			} else {
				// This branch covers LARGE, XLARGE and an undefined size alike.
				if(imgCover != null && publicationCover.getLargeUrl() != null && !publicationCover.getLargeUrl().equalsIgnoreCase(""))
					if(isPortraitMode)
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getLargeUrl());
					else
						Ion.with(imgCover).placeholder(R.drawable.publication_placeholder).error(R.drawable.publication_placeholder).resize(327,463).centerCrop().load(publicationCover.getLargeUrl());
			}
		}
	}
}
