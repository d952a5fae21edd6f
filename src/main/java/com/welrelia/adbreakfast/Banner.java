/*
 * Shows rotating ads for one property and zone: the constructor reads the ids from XML attributes,
 * adds a placeholder, asks ServerGetAds to download ads, and once the zone's ads are stored builds
 * one WebView per content inside a ViewFlipper. Rotation runs as a loop: each showNext plays the
 * in-animation, onAnimationEnd records an impression for the visible ad, removes ads the server
 * reports as expired, and posts the next showNext after that ad's interval. Each read of stored
 * content opens and closes a DatabaseManager around the query. Static fields carry the deployment
 * status and the offline-upload flag across all banners.
 */
package com.welrelia.adbreakfast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import com.welrelia.adbreakfast.controller.Utils;
import com.welrelia.adbreakfast.database.DatabaseManager;
import com.welrelia.adbreakfast.database.entities.Content;
import com.welrelia.adbreakfast.database.entities.Impression;
import com.welrelia.adbreakfast.server.ServerClick;
import com.welrelia.adbreakfast.server.ServerGetAds;
import com.welrelia.adbreakfast.server.ServerImpression;
import com.welrelia.adbreakfast.server.ServerManager;

import java.util.ArrayList;
import java.util.Collections;

public class Banner extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Shared by every Banner; each constructor overwrites it with its own status attribute, or
     * "release" when that attribute is absent, so the last banner built wins.
     */
    public static String deploymentStatus;

    /**
     * Static guard shared by all banners; while it is true, constructors skip the
     * offline-impression upload.
     */
    public static boolean isUploadingOfflineImpressions = false;
    private String propId, zoneId;
    /**
     * The runnable advances the flipper by one ad, and onAnimationEnd reposts it after each flip,
     * which keeps the rotation going.
     */
    Handler handlerFlipShowNext = new Handler();
    Runnable runnableFlipShowNext = new Runnable() {
        public void run() {
            // If we have more than 1 child
            if (viewFlipperAds.getChildCount() > 1) {
                // With a single child no flip happens, so no animation ends and the rotation stops
                // there.
                viewFlipperAds.showNext();
            }
        }
    };
    private Context context;
    private ViewFlipper viewFlipperAds;

    /**
     * Throws when the propid or zoneid attribute is missing; a non-numeric banner_default_interval
     * string also escapes, because the attribute block has only a finally.
     */
    public Banner(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        // In a layout-editor preview nothing is set up, so no ids are read and no network or
        // database work starts.
        if (isInEditMode()) {
            // We are in a visual preview
        } else {

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Banner, 0, 0);

            try {
                // pass sent context to class context
                this.context = context;

                propId = ta.getString(R.styleable.Banner_propid);
                zoneId = ta.getString(R.styleable.Banner_zoneid);
                // in debug status, use the development ids if both are given
                if (ta.hasValue(R.styleable.Banner_status) && ta.getString(R.styleable.Banner_status).toLowerCase().equals("debug")) {
                    // The status is lower-cased before the comparison, so "Debug" also selects the
                    // dev ids; if either dev id is missing, the release ids stay in use and an
                    // error is logged.
                    try {
                        if (ta.hasValue(R.styleable.Banner_dev_propid) && ta.hasValue(R.styleable.Banner_dev_zoneid)) {
                            propId = ta.getString(R.styleable.Banner_dev_propid);
                            zoneId = ta.getString(R.styleable.Banner_dev_zoneid);

                        } else {
                            Log.e(Utils.tag, "Missing Development PropertyIds or/and ZoneIds");
                            propId = ta.getString(R.styleable.Banner_propid);
                            zoneId = ta.getString(R.styleable.Banner_zoneid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    propId = ta.getString(R.styleable.Banner_propid);
                    zoneId = ta.getString(R.styleable.Banner_zoneid);

                }

                if (ta.hasValue(R.styleable.Banner_status)) {
                    deploymentStatus = ta.getString(R.styleable.Banner_status);
                } else {
                    deploymentStatus = "release";
                }

                // On Honeycomb and later, the whole banner, WebViews included, is drawn in a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                // Sets the static server base URL before the requests started further down use it.
                ServerManager.urlBase = ServerManager.getBaseURL();

                viewFlipperAds = new ViewFlipper(context);

                // The default interval is a string resource parsed as an int, so a non-numeric
                // value throws out of the constructor.
                viewFlipperAds.setFlipInterval(Integer.parseInt(context.getResources().getString(R.string.banner_default_interval)));
                setClickable(true);
                if (getResources().getBoolean(R.bool.isLandscape)) {
                    // In landscape the flipper is 300dp wide, converted to pixels by display
                    // density, e.g. 600px at density 2.0; in portrait it fills the width with
                    // weight 1.
                    int wt_px = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams layoutLand = new RelativeLayout.LayoutParams(
                            wt_px, LayoutParams.WRAP_CONTENT);
                    layoutLand.addRule(RIGHT_OF);
                    viewFlipperAds.setLayoutParams(layoutLand);
                    setLayoutParams(layoutLand);
                    setGravity(Gravity.CENTER_HORIZONTAL);
                } else {

                    viewFlipperAds.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1));
                }

            } finally {
                ta.recycle();
            }

            // These checks come after the finally, so the TypedArray is recycled even when
            // construction fails.
            if (propId == null) {
                throw new Exception("AdBreakfast error: you need to add propId attribute");

            }
            if (zoneId == null) {
                throw new Exception("AdBreakfast error: you need to add zoneId attribute");
            }

            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The placeholder takes index 0; the flipper is appended later at the end, so it
                // is drawn over the placeholder.
                addView(inflater.inflate(R.layout.banner_placeholder, null), 0);

                // Replaces any params set in the landscape branch with full width and wrapped
                // height.
                setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                setBackgroundColor(getResources().getColor(android.R.color.black));


                //Animations
                viewFlipperAds.setInAnimation(context, R.anim.breakfast_in_from_right);
                viewFlipperAds.setOutAnimation(context, R.anim.breakfast_out_to_left);

                // Listening on the in-animation ties each finished flip to onAnimationEnd, which
                // records impressions and schedules the next flip.
                viewFlipperAds.getInAnimation().setAnimationListener(this);

                // The ad download starts before the offline check; any exception in this block,
                // including the upload check, is only printed.
                loadAds();

                // check if we are uploading impressions
                if (!isUploadingOfflineImpressions) {
                    // check if we have offline impressions to send
                    ArrayList<Impression> listImpression = DatabaseManager.getImpresssionToSend(context);

                    // Uploads only when stored impressions exist and the network is available;
                    // otherwise nothing is sent here.
                    if (listImpression.size() > 0) {

                        // check if we have internet available
                        if (Utils.isNetworkAvailable(context)) {
                            if (Utils.showLog) {
                                Log.i(Utils.tag, "Have offline impressions");
                            }
                            ServerImpression.recordImpressionOffline(context);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the download for this property and zone; onResponse builds the flipper only if
     * ServerGetAds confirms that ads for this zone are stored, and otherwise the placeholder stays
     * alone.
     */
    private void loadAds() {

        Runnable onResponse = new Runnable() {
            @Override
            public void run() {

                if (Utils.showLog) {
                    Log.i(Utils.tag, "Obtained all ads");
                }
                if (ServerGetAds.areAdsDownloaded(context, zoneId)) {
                    initiateViewFlipper(context);
                }
            }
        };

        ServerGetAds.RetrieveAllAds(onResponse, propId, zoneId, context);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Runs after each flip's in-animation; the current view's tag is the Content id set in
     * initiateViewFlipper, used both for the impression and to look up that ad's interval.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        if (Utils.showLog) {
            Log.i(Utils.tag, "on animate end");
        }

        try {

            // The server replies with ids of expired ads; each child whose tag matches is removed
            // from the flipper and its content is deleted for this zone, while a null or empty
            // list changes nothing.
            ServerImpression.recordImpressionOnline(getContext(), zoneId, viewFlipperAds.getCurrentView().getTag().toString(), new ServerImpression.ImpressionResponse() {
                @Override
                public ArrayList<String> getResponse(ArrayList<String> allExpireAdIds) {
                    if (allExpireAdIds != null && allExpireAdIds.size() > 0) {

                        for (String expireAd : allExpireAdIds) {
                            if (Utils.showLog) {
                                Log.i(Utils.tag, "response pacing: " + expireAd);
                            }
                            try {
                                if (viewFlipperAds != null) {

                                    int size = viewFlipperAds.getChildCount();

                                    for (int j = 0; j < size; j++) {
                                        // getChildAt returns null past the current child count, so
                                        // indices beyond a list shrunk by earlier removals are
                                        // skipped.
                                        if (viewFlipperAds.getChildAt(j) != null && viewFlipperAds.getChildAt(j).getTag().equals(expireAd)) {
                                            viewFlipperAds.removeViewAt(j);
                                            try {
                                                DatabaseManager databaseManager = Utils.getDatabaseManager(context);
                                                databaseManager.open();
                                                databaseManager.deleteContentForZone(expireAd, zoneId);
                                                databaseManager.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                    if (Utils.showLog) {
                                        Log.i(Utils.tag, "view flipper list of child: " + viewFlipperAds.getChildCount());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Reads the visible ad's own interval; postDelayed takes milliseconds, so an interval
            // of 5000 posts the next showNext 5 seconds later.
            DatabaseManager databaseManager = Utils.getDatabaseManager(context);
            databaseManager.open();
            Content c = databaseManager.getContentForZone(viewFlipperAds.getCurrentView().getTag().toString(), zoneId);
            databaseManager.close();
            // Earlier pending flips are cancelled first so only one timer runs; if no content is
            // found for the tag, no flip is posted and rotation stops.
            handlerFlipShowNext.removeCallbacks(runnableFlipShowNext);

            if (c != null)
                handlerFlipShowNext.postDelayed(runnableFlipShowNext, c.getInterval());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one WebView per stored content of the zone in random order, skipping entries whose
     * target URL is null or empty, then attaches the flipper and moves to the next ad.
     */
    private void initiateViewFlipper(final Context context) {
        if (Utils.showLog) {
            Log.i(Utils.tag, "initiateViewFlipper");
        }
        try {

            DatabaseManager databaseManager = Utils.getDatabaseManager(context);
            databaseManager.open();
            ArrayList<Content> listContents = databaseManager.getAllContentsForZone(zoneId);
            databaseManager.close();

            //Shuffle active ads

            Collections.shuffle(listContents);

            for (int i = 0; i < listContents.size(); i++) {

                String targetURL = listContents.get(i).getTargetURL();
                String content = listContents.get(i).getContent();


                if (targetURL != null && targetURL.length() > 0) {
                    WebView webview = new WebView(context);

                    webview.setPadding(0, 0, 0, 0);
                    webview.setVerticalScrollBarEnabled(false);
                    webview.setHorizontalScrollBarEnabled(false);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.setBackgroundColor(Color.TRANSPARENT);
                    webview.setInitialScale(10);
                    webview.getSettings().setUseWideViewPort(false);

                    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    webview.setScrollbarFadingEnabled(false);
                    webview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 0.8f));
                    webview.getSettings().setBuiltInZoomControls(true);
                    webview.getSettings().setSupportZoom(false);

                    // The target URL and the image source are both HTML-escaped before being
                    // placed in attributes, and a null content gives an empty src.
                    String html_content = "<html><body style='margin: 0; padding: 0;' img{max-width: 100%;}>" +
                            "<a href=\"" + TextUtils.htmlEncode(targetURL) + "\">" +
                            "<img align='middle' width='100%' src=\"" + TextUtils.htmlEncode(content == null ? "" : content) + "\"></a>" +
                            " </body></html>";


                    // The page is built from the string above rather than fetched, with no base or
                    // history URL.
                    webview.loadDataWithBaseURL(null, html_content, "text/html", "utf-8", null);

                    // The tag holds the Content id, which onAnimationEnd reads back to record
                    // impressions and to match expired ads.
                    webview.setTag(listContents.get(i).getId());
                    viewFlipperAds.addView(webview);

                    final String zoneId = this.zoneId;
                    // Taps on the ad's link are intercepted: the URL is reported through
                    // ServerClick, and returning true keeps the WebView from navigating itself.
                    webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            ServerClick.sendClick(context, url);
                            return true;
                        }

                    });

                }
            }

            try {
                // Appended as the last child so it is drawn above the placeholder.
                addView(viewFlipperAds, getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The count passed includes every stored content, including any skipped for an empty
            // URL.
            startViewFlipper(listContents.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startViewFlipper(int numberAdBanners) {

        // A count of 1 or more calls showNext once, which starts the animation loop, e.g. with 3
        // ads it moves from the first shuffled ad to the second; 0 does nothing.
        if (numberAdBanners >= 0) {

            if (numberAdBanners == 1) {
                viewFlipperAds.showNext();

            } else if (numberAdBanners > 1) {
                viewFlipperAds.showNext();
            }

        }
    }
}
