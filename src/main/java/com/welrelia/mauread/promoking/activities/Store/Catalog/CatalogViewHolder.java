/*
 * Binds one catalog publication to a ContentRowCatalog row in a RecyclerView: a two-part title,
 * comment and like counts, the like icon, the cover image and a button whose state follows the
 * download state. initViewHolder first refreshes the publication from the local ORMLite table. If
 * the download service still holds that publication, it reattaches a progress listener. It then
 * wires the row's like, comment, share, download and cancel callbacks. downloadPdf decides whether
 * a tap opens the stored PDF, queues a download, starts an in-app purchase or asks the user to log
 * in. The _publication field is replaced several times while a row is bound, and the static
 * members of StoreFragment (catalogAdapter, downloadService, slidingLayerShare, uiHelper) are read
 * without local checks.
 */
package com.welrelia.mauread.promoking.activities.Store.Catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Setting.Account.Login.DetailAccountLoginActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.activities.Store.comment.CommentActivity;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.publication.PublicationServerManager;
import com.welrelia.mauread.promoking.server.purchase.InAppPurchaseClient;
import com.welrelia.mauread.promoking.views.ContentRowCatalog;

/**
 * Holds one publication row; rebinding through initViewHolder changes which publication the row
 * shows, and asynchronous image results are matched against the current one by id.
 */
public class CatalogViewHolder extends RecyclerView.ViewHolder{

    /**
     * Taken from the row view and cast to Activity in many places, so the view has to be inflated
     * with an Activity context or those casts throw ClassCastException.
     */
    Context rowContext;
    /**
     * The publication the row currently shows. It can be swapped for the stored database row, for
     * the download service's own instance, or for the reloaded row after a like.
     */
    Publication _publication;
    /**
     * Typed reference to the row view; it hides the base class's itemView field, so code here
     * reaches ContentRowCatalog members without casting.
     */
    ContentRowCatalog itemView;

    /**
     * Each holder builds its own server manager on the row context; likeListener sends its retries
     * through it.
     */
    PublicationServerManager publicationServerManager;

    public CatalogViewHolder(Publication publication, ContentRowCatalog view) {
        super(view);
        _publication = publication;
        rowContext = view.getContext();
        publicationServerManager = new PublicationServerManager(rowContext);
        itemView = view;
    }

    public interface ImageRequestListener{
        public void onSuccess(Bitmap bitmap);
        public void onError();
    }

    /**
     * Uses the native Facebook share dialog when the installed app supports it, and otherwise
     * falls back to the web feed dialog that StoreFragment publishes.
     */
    public void facebookShareDialog(){

        if (FacebookDialog.canPresentShareDialog(rowContext,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

            // Dialog feature is available
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder((Activity)rowContext)
                    .setName(_publication.getTitle())
                    .setLink("http://catalog-app.example")
                    .setDescription("Testing share publication with id " + _publication.getPublicationId())
                    .setPicture("http://s14.postimg.org/51lcheem9/promoking_banner.png")
                    .build();
            // The pending call is registered with the shared lifecycle helper so the dialog's
            // result can be matched when the activity receives it.
            StoreFragment.uiHelper.trackPendingDialogCall(shareDialog.present());

        } else {
            // Fallback: publish the post using the Feed Dialog
            StoreFragment.publishFeedDialog(rowContext,_publication.getPublicationId(),_publication.getTitle());
        }
    }

    /**
     * Called each time a row is bound. Every row action below reads the _publication field at the
     * moment it runs, not the parameter, so they always act on the latest replacement.
     */
    void initViewHolder(final CatalogViewHolder holder, final Publication publication) {

        _publication = publication;
        // The stored row supplies the current comment total, so counts changed since the list was
        // loaded show on rebind.
        Publication publicationUpdate = getPublicationDao(rowContext).queryForId(publication.getPublicationId());
        _publication.setTotalComments(publicationUpdate.getTotalComments());
        // A copy listed while its download ran still says "in progress" once the download has
        // ended. The stored row then holds the outcome, such as the downloaded file's path.
        if (_publication.isInProgress() && !publicationUpdate.isInProgress()) {
            _publication = publicationUpdate;
        }


        SpannableString ss = new SpannableString(_publication.getDescription());

        SpannableString coverTitle = new SpannableString(_publication.getTitle());
        // Example: brand "Acme" gives "Acme: ", length 6; spans 0..6 are red and bold, and spans
        // from 6 to the end are red only.
        SpannableString brandNamePart = new SpannableString(_publication.getBrandName()+": ");

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Concatenating the spannables goes through toString, so rowTitle starts with no spans and
        // all styling is added below.
        SpannableString rowTitle = new SpannableString(""+brandNamePart+coverTitle);

        rowTitle.setSpan(new ForegroundColorSpan(rowContext.getResources().getColor(R.color.secondary_red)), 0, brandNamePart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        rowTitle.setSpan(boldSpan, 0, brandNamePart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rowTitle.setSpan(new ForegroundColorSpan(rowContext.getResources().getColor(R.color.secondary_red)), brandNamePart.length(), rowTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        itemView.setRowTitle(rowTitle);
        itemView.rowContent.setText(_publication.getDescription());
        itemView.setCommentCount(_publication.getTotalComments());
        itemView.setLikeCount(_publication.getTotalLikes());


        // A true canLike means the user has not liked yet, so the off-state heart is shown;
        // setLikeButton then receives the inverse, meaning "already liked".
        boolean canLike = _publication.getCanLike();

        if(canLike) {
            itemView.btnLike.setImageDrawable(ContextCompat.getDrawable(rowContext, R.drawable.catalog_row_like_icn_offstate));
        }
        else {
            itemView.btnLike.setImageDrawable(ContextCompat.getDrawable(rowContext, R.drawable.catalog_row_like_icn_onstate));
        }

        itemView.setLikeButton(!canLike);

        // Read after the possible swap above, so a finished download shows its finished state
        // here.
        boolean isDownloaded = _publication.isPdfInMemory();
        boolean isDownloading = _publication.isInProgress();

        // Cover loading needs an Activity for its UI-thread posts; rows with no cover keep
        // whatever image the view already has.
        if(_publication.getCover() != null) { loadImage((Activity) rowContext, _publication, itemView.getCatalogImage()); }


        // One listener per bind. It is attached either to the service's copy of a running download
        // or, on a download tap, to _publication.
        final Publication.DownloadProgressListener downloadProgressListener = new Publication.DownloadProgressListener() {

            @Override
            public void start() {
                // This collapses the download button from full size to zero width and a tenth of
                // its height, about the view's centre (0.5 of its size on both axes).
                ScaleAnimation scale = new ScaleAnimation(
                        1,
                        0,
                        1,
                        .1f,
                        Animation.RELATIVE_TO_SELF,
                        .5f,
                        Animation.RELATIVE_TO_SELF,
                        .5f
                );

                // fillAfter keeps the button collapsed after the 400 ms animation, until
                // onAnimationEnd hides it outright.
                scale.setFillAfter(true);
                scale.setDuration(400);

                itemView.downloadButtonText.setText("");
                itemView.downloadButtonText.setVisibility(View.GONE);

                itemView.btnDownloadProgress.setVisibility(View.VISIBLE);

                itemView.btnDownload.setAnimation(scale);

                scale.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only after the collapse does the button leave layout and the progress
                        // view fade in, so the two never appear to jump.
                        Animation fadeIn = AnimationUtils.loadAnimation(rowContext, android.R.anim.fade_in);
                        itemView.btnDownload.setVisibility(View.GONE);
                        itemView.btnDownloadProgress.setVisibility(View.VISIBLE);
                        itemView.btnDownloadProgress.startAnimation(fadeIn);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void inProgress(final int progress) {

                ((Activity) rowContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At 0 percent only the progress view is forced visible; from 1 percent
                        // on, the button and its label are also hidden, in case start() never ran
                        // for this row.
                        if(progress >0 ){
                            itemView.btnDownload.setVisibility(View.GONE);
                            itemView.downloadButtonText.setText("");
                            itemView.downloadButtonText.setVisibility(View.GONE);
                        }
                        itemView.btnDownloadProgress.setVisibility(View.VISIBLE);
                        itemView.btnDownloadProgress.setProgress(progress);
                        itemView.btnDownloadProgress.refreshDrawableState();

                    }
                });
            }

            @Override
            public void downloadComplete() {
                // The stored row holds the download's outcome, such as the file path. Replacing
                // the adapter item makes the row rebind into the Check Promo state; if the row is
                // missing, nothing changes.
                Publication storedPublication = getPublicationDao(rowContext).queryForId(_publication.getPublicationId());
                if (storedPublication != null){
                    StoreFragment.catalogAdapter.replaceItem(storedPublication);

                }
            }

            @Override
            public void cancel() {
                Log.e("tag", "publication download cancel");
                // Clears and persists the in-progress flag so a later bind does not treat the
                // publication as downloading. The adapter refresh and the button reset then show
                // the plain Download state.
                _publication.setInProgress(false);
                _publication.isPdfInMemory();
                getPublicationDao(rowContext).update(_publication);
                StoreFragment.catalogAdapter.updateAdapter(null);
                itemView.setDownloadButtonView("Download", R.drawable.rounded_download);
            }
        };


        if (isDownloading){
            boolean isPublicationInDownloadService = false;
            /**
             * reattach the progress listener if the download service still runs this publication
             */

            for (Publication downloadPub : StoreFragment.downloadService.newspapersToDownload){

                if (downloadPub.getPublicationId() == _publication.getPublicationId()){
                   _publication = downloadPub;
                    itemView.btnDownloadProgress.setVisibility(View.VISIBLE);
                    // lastProgress restores the bar to the last reported value at once, instead of
                    // waiting for the next callback.
                    itemView.btnDownloadProgress.setProgress(downloadPub.lastProgress);

                    // The listener is attached only when the service reports the publication as
                    // actively tracked; a queued but untracked entry leaves the flag false.
                    if (StoreFragment.downloadService.getDownloadingPublication(_publication.getPublicationId()) != null) {
                        StoreFragment.downloadService.getDownloadingPublication(_publication.getPublicationId()).setDownloadProgressListener(downloadProgressListener);
                        isPublicationInDownloadService = true;
                    } else {
                        isPublicationInDownloadService = false;
                    }

                }
            }

            // A row still flagged as downloading that the service no longer holds would otherwise
            // show a progress bar forever, so the flag is cleared, saved and replaced by the
            // Download button.
            if (!isPublicationInDownloadService){
                /**
                 * not in the download queue anymore:
                 * mark as not downloading and show the download button again
                 */
                _publication.setInProgress(false);
                getPublicationDao(rowContext).update(_publication);
                itemView.setDownloadButtonView("Download", R.drawable.rounded_download);
            }

        }else if(isDownloaded){
                // Downloaded publications get the Check Promo button; tapping it goes through
                // downloadPdf, which opens the stored file.
                itemView.setCheckPromoButtonView("Check Promo", R.drawable.rounded_check_promo, false);

        }else{
            Log.i("pdf not downloading", "not");
            itemView.setDownloadButtonView("Download", R.drawable.rounded_download);
        }




        /***
         * Callbacks for the row actions
         */
        itemView.setCatalogRowClickListener(new ContentRowCatalog.CatalogRowClickListener() {
            @Override
            public void like() {

                // Only logged-in users can like; everyone else is sent to the login screen with a
                // slide-in transition.
                if (isUserLogin((Activity) rowContext)) {

                    boolean canLike = _publication.getCanLike();
                    // The current canLike flag goes to the server with likeListener, which reloads
                    // the row once the call succeeds.
                    publicationServerManager.likePublication(_publication.getPublicationId(), canLike, likeListener);

                } else {
                    Intent i = new Intent(rowContext, DetailAccountLoginActivity.class);
                    rowContext.startActivity(i);
                    ((Activity) rowContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }

            }

            @Override
            public void comment() {
                Intent intent = new Intent(rowContext, CommentActivity.class);
                // The activity is started with NEW_TASK, and the comment screen receives only the
                // publication id under "chosenPublicationId".
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("chosenPublicationId", _publication.getPublicationId());
                rowContext.startActivity(intent);
                ((Activity) rowContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }

            @Override
            public void share(){

                try {
                    // The share layer reads the publication from this static field, so it is set
                    // before the layer opens; any exception, such as a missing layer, is only
                    // logged.
                    StoreFragmentActivity.sharePublication = _publication;
                    StoreFragment.slidingLayerShare.openLayer(true);
                }
                catch(Exception e){
                    Log.e("sharing","publication sharing error",e);
                }
            }

            @Override
            public void download(ContentRowCatalog itemView) {

                // The listener and the progress bar are attached before downloadPdf, so callbacks
                // fired by a download that starts at once already reach this row.
                _publication.setDownloadProgressListener(downloadProgressListener);
                _publication.setDownloadProgressBar(CatalogViewHolder.this.itemView.btnDownloadProgress);
                downloadPdf(itemView, _publication);


            }


            @Override
            public void cancelDownload() {

                // Cancelling happens only after the user confirms; the service then calls the
                // listener's cancel(), which resets the row.
                BaseUtils.showDialogConfirm(rowContext, "Cancel Download", "Do you want to stop the Download?", "YES", "NO", new BaseUtils.AlertDialogListener() {
                    @Override
                    public void positiveButton() {
                        StoreFragment.downloadService.cancelDownload(_publication, true);
                    }

                    @Override
                    public void cancelButton() {
                    }
                }).show();
            }
        });
    }

    private void setProgressView(int progress) {
    }

    /**
     * Login is judged only by whether "user_login" preferences hold a non-null "firstName"; any
     * stored value, including an empty one, counts as logged in.
     */
    private boolean isUserLogin(Activity activity){
        SharedPreferences loggedUser = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String firstName = loggedUser.getString("firstName", null);
        if(firstName != null) return true;

        return false;
    }

    /**
     * Created once per holder and reused for retries. On success, the stored row is reloaded so
     * the like count and canLike match what was saved, and the adapter item is replaced.
     */
    PublicationServerManager.CatalogSharingListener likeListener = new PublicationServerManager.CatalogSharingListener() {
        @Override
        public void onSuccess() {

            // Reassigning _publication here means the row's later actions see the updated like
            // state even before the adapter rebinds.
            _publication = getPublicationDao(rowContext).queryForId(_publication.getPublicationId());
            StoreFragment.catalogAdapter.replaceItem(_publication);
        }

        @Override
        public void onError(int errorCode) {
            Log.i("Like listener", "errorCode: " + errorCode);
            // The retry flag comes from the view: a row showing "liked" retries with canLike
            // false.
            final boolean canLike = !itemView.isLike();
            ErrorHandling.handleErrorResponse((Activity)rowContext, 1, errorCode, new ErrorHandling.ErrorHandlingListener() {
                @Override
                public void onValidated() {
                    // Retries the same request once ErrorHandling reports the error as resolved.
                    // The same listener is passed again, so a repeated failure goes through this
                    // path again.
                    publicationServerManager.likePublication((_publication.getPublicationId()), canLike, likeListener);
                }

                @Override
                public void onError() {

                }
            });
        }
    };

    /**
     * Swaps the row view used by later binds; rowContext and the server manager stay those of the
     * constructor's view.
     */
    public void setItemView(ContentRowCatalog itemView){
        this.itemView = itemView;
    }

    /**
     * Tablet layouts are chosen through the is_tablet resource, which decides where the login and
     * purchase flows go.
     */
    static boolean isMultiPane(Activity activity){
        return activity.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Ion loads straight into the view, resized to 327x463 and center-cropped, with the
     * placeholder shown while loading and on error. Small screens use the small URL, normal
     * screens the medium URL, and any other size class the large URL. When free heap is below
     * LOW_MEMORY or the API level is under 21, the small URL is used regardless.
     */
    public void loadImage(final Activity activity, final ImageView imgCover, final PublicationCover cover, boolean deviceIsLowMemory) {
        // freeMemory measures free space inside the current Java heap, not device memory, so the
        // same device can take either branch from one call to the next.
        if  (!(Runtime.getRuntime().freeMemory() < BaseUtils.LOW_MEMORY ) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if ((activity.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

                if (imgCover != null && cover.getSmallUrl() != null && !cover.getSmallUrl().equalsIgnoreCase("")) {


                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()
                            .load(cover.getSmallUrl());
                }
            } else if ((activity.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (imgCover != null && cover.getMediumUrl() != null && !cover.getMediumUrl().equalsIgnoreCase("")) {

                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()
                            .load(cover.getMediumUrl());
                }
            } else {
                if (imgCover != null && cover.getLargeUrl() != null && !cover.getLargeUrl().equalsIgnoreCase("")) {

                    Ion.with(imgCover)
                            .placeholder(R.drawable.publication_placeholder)
                            .error(R.drawable.publication_placeholder)
                            .resize(327, 463)
                            .centerCrop()

                            .load(cover.getLargeUrl());
                }
            }
        }
        else {
            // Fallback path; a missing or empty small URL leaves the view untouched, with no
            // placeholder set.
            if (imgCover != null && cover.getSmallUrl() != null && !cover.getSmallUrl().equalsIgnoreCase("")) {

                Ion.with(imgCover)
                        .placeholder(R.drawable.publication_placeholder)
                        .error(R.drawable.publication_placeholder)
                        .resize(327, 463)
                        .centerCrop()
                        .load(cover.getSmallUrl());
            }
        }
    }

    /**
     * Unlike the other overload, this one fetches a bitmap and sets it by hand. The placeholder is
     * set first, so a recycled row never keeps the previous publication's cover while the new one
     * loads.
     */
    public void loadImage(final Activity activity, final Publication publication , final ImageView imgCover) {
        final PublicationCover cover = publication.getCover();
        imgCover.setImageDrawable(activity.getResources().getDrawable(R.drawable.publication_placeholder));
        if  (!(Runtime.getRuntime().freeMemory() < BaseUtils.LOW_MEMORY ) && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if ((activity.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {

                if (imgCover != null && publication.getCover().getSmallUrl() != null && !publication.getCover().getSmallUrl().equalsIgnoreCase("")) {
                    // The request is started from a new thread. Its results reach the view only
                    // through setCatalogBitmap and setCatalogErrorImage, which post to the UI
                    // thread, and only while the row still shows this publication.
                    new Thread(new Runnable() {
                        @Override
                        public void run(){
                            imageRequest(activity, cover.getSmallUrl(), new ImageRequestListener() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (_publication.getPublicationId() == publication.getPublicationId())
                                        setCatalogBitmap(activity, imgCover, bitmap);
                                }

                                @Override
                                public void onError() {
                                    if (_publication.getPublicationId() == publication.getPublicationId())
                                        setCatalogErrorImage(activity, imgCover);
                                }
                            });
                        }
                    }).start();
                }
            } else if ((activity.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                // Normal screens use the medium URL, with the same stale-result check as the small
                // branch.
                if (imgCover != null && publication.getCover().getMediumUrl() != null && !publication.getCover().getMediumUrl().equalsIgnoreCase("")) {

                    new Thread(new Runnable() {
                        @Override
                        public void run(){
                            imageRequest(activity, cover.getMediumUrl(), new ImageRequestListener() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (_publication.getPublicationId() == publication.getPublicationId())
                                        setCatalogBitmap(activity, imgCover, bitmap);
                                }

                                @Override
                                public void onError() {
                                    if (_publication.getPublicationId() == publication.getPublicationId())
                                        setCatalogErrorImage(activity, imgCover);
                                }
                            });
                        }
                    }).start();
                }
            } else {
                // Large, extra-large and undefined size classes use the large URL.
                if (imgCover != null && publication.getCover().getLargeUrl() != null && !publication.getCover().getLargeUrl().equalsIgnoreCase("")) {

                            new Thread(new Runnable() {
                                @Override
                                public void run(){
                                    imageRequest(activity, cover.getLargeUrl(), new ImageRequestListener() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            if (_publication.getPublicationId() == publication.getPublicationId())
                                                setCatalogBitmap(activity, imgCover, bitmap);
                                        }

                                        @Override
                                        public void onError() {
                                            if (_publication.getPublicationId() == publication.getPublicationId())
                                                setCatalogErrorImage(activity, imgCover);
                                        }
                                    });
                                }
                            }).start();
                }
            }
        }
        else {
            // On low heap or before API 21, the small URL is fetched whatever the screen size.
            if (imgCover != null && publication.getCover().getSmallUrl() != null && !publication.getCover().getSmallUrl().equalsIgnoreCase("")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run(){
                                imageRequest(activity, cover.getSmallUrl(), new ImageRequestListener() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        if (_publication.getPublicationId() == publication.getPublicationId())
                                            setCatalogBitmap(activity, imgCover, bitmap);
                                    }

                                    @Override
                                    public void onError() {
                                        if (_publication.getPublicationId() == publication.getPublicationId())
                                            setCatalogErrorImage(activity, imgCover);
                                    }
                                });
                            }
                        }).start();
            }
        }
    }

    /**
     * Resolves to exactly one listener call: onSuccess with the decoded bitmap when Ion reports no
     * exception, and onError otherwise.
     */
    public void imageRequest(Activity activity, String imageURL, final ImageRequestListener imageRequestListener){

        Ion.with(activity)
                .load(imageURL)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if(e == null)
                            imageRequestListener.onSuccess(result);
                        else
                            imageRequestListener.onError();
                    }
                });
    }

    /**
     * Same preference check as the private overload, but read through the row's own context.
     */
    public boolean isUserLogin(){
        SharedPreferences loggedUser = rowContext.getSharedPreferences("user_login", Context.MODE_PRIVATE);
        String firstName = loggedUser.getString("firstName", null);
        if(firstName != null) return true;

        return false;
    }

    /**
     * Logged-in users with a stored full PDF get the reader. A downloadable full edition with a
     * PDF URL is queued, unless the queue already holds 3 or more files. Otherwise, a publication
     * that allows downloading goes to in-app purchase, and one that does not gets a refusal
     * dialog. Example: a sample edition fails both of the first two checks, so with canDownload
     * true it goes to purchase.
     */
    public void downloadPdf(final ContentRowCatalog itemView, final Publication publication){

        if(isUserLogin()) {

            if (publication.isPdfInMemory() && !publication.isSample()){
                FlurryAgent.logEvent("openCatalog(" + publication.getTitle() + ")");
                // The stored internal path becomes the reader's data URI; "previousActivity" tells
                // the reader it was opened from the store.
                Uri uri = Uri.parse(publication.getPdfInternalPath());

                Intent readerIntent = new Intent(rowContext, MuPDFActivity.class);
                readerIntent.setAction(Intent.ACTION_VIEW);
                readerIntent.putExtra("previousActivity", "store");
                readerIntent.setData(uri);

                rowContext.startActivity(readerIntent);
            }
            else if (publication.canDownload() && publication.isPdfUrlPresent() && !publication.isSample()) {
                String msgDeleteQuestion = rowContext.getResources().getString(R.string.downloadLimitReached);
                String msgOk = rowContext.getResources().getString(R.string.ok);
                String msgWarning = rowContext.getResources().getString(R.string.warning);

                try{
                // The limit counts the service's fileQueue; at 3 or more entries the download is
                // refused with the warning dialog instead of being queued.
                if (StoreFragment.downloadService != null  && StoreFragment.downloadService.fileQueue.size() >= 3) {

                    if (BaseServerManager.isDebug)
                        Log.i(BaseUtils.TAG,"Adding download to queue for file: " + rowContext.getFilesDir() + "mauread_newspaper_" + publication.getPublicationId() + ".pdf");
                    if (BaseServerManager.isDebug)
                        Log.i(BaseUtils.TAG,"queue size: " + StoreFragment.downloadService.fileQueue.size());

                    Dialog dialog = BaseUtils.showDialogError(rowContext, msgWarning, msgDeleteQuestion, msgOk);
                        dialog.show();

                } else {
                    // Progress is set to 0 of 100 and the in-progress flag is set before
                    // downloadStarted and the hand-off, so a rebind during the download finds the
                    // publication marked as downloading.
                    publication.setInProgress(true);
                    publication.setProgressTotal(100);
                    publication.setProgress(0);
                    publication.downloadStarted();
                    StoreFragment.downloadService.downloadPublication((Activity) rowContext, publication);
                }


            }catch (Exception e){
                e.printStackTrace();
                // Any exception while checking or queueing ends in cancelDownloadForce, so the
                // publication does not stay flagged as in progress.
                publication.cancelDownloadForce();
            }

            }

            else { //Check Inapp Purchase
                if(publication.canDownload()) {
                    try {
                        {
                            // The purchase flow reads the target publication from this static
                            // field, so it is set before the intent starts; tablets go to
                            // settings, phones to the login detail screen.
                            InAppPurchaseClient.publicationId = publication.getPublicationId();
                            try{

                                if (isMultiPane((Activity)rowContext))
                                InAppPurchaseClient.purchaseIntent((Activity) rowContext, publication, SettingsMainActivity.class);
                                else
                                InAppPurchaseClient.purchaseIntent((Activity) rowContext, publication, DetailAccountLoginActivity.class);

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    // Reached when canDownload is false; the user only gets an OK dialog.
                    BaseUtils.showDialogConfirm(rowContext, "Download", "Catalog cannot be downloaded.", "OK").show();
                }
            }
        }
        else{
            BaseUtils.showDialogConfirm(rowContext, "Download", "You need to be login to be able to download catalog to your library.", "Ok", "Cancel", new BaseUtils.AlertDialogListener() {
                @Override
                public void positiveButton() {
                    // After confirming, tablets open the settings screen and phones open the login
                    // screen.
                    boolean isTablet = rowContext.getResources().getBoolean(R.bool.is_tablet);

                    if(isTablet)
                        BaseUtils.goToActivity((Activity) rowContext, SettingsMainActivity.class);
                    else
                        BaseUtils.goToActivity((Activity) rowContext, DetailAccountLoginActivity.class);
                }

                @Override
                public void cancelButton() {

                }
            }).show();
        }
    }



    /**
     * Called from worker threads in loadImage, so the bitmap is posted to the UI thread before it
     * touches the view.
     */
    public void setCatalogBitmap(Activity activity, final ImageView catalogImageView, final Bitmap bitmap){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                catalogImageView.setImageBitmap(bitmap);

            }
        });
    }
    /**
     * Resets the cover to the placeholder on the UI thread after a failed request.
     */
    public void setCatalogErrorImage(final Activity activity, final ImageView catalogImage){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                catalogImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.publication_placeholder));
            }
        });
    }

    public Publication get_publication() {
        return _publication;
    }


    /**
     * Computes the percentage on a background thread and posts it to the row. Example: 37 of 50
     * gives 0.74 × 100 = 74. Only values above 1 are posted, so 0 and 1 percent leave the view
     * unchanged; with both values 0, the NaN result casts to 0 and nothing is posted.
     */
    void downloadProgress(final ContentRowCatalog itemView) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final int progress = (int) (((float) _publication.getProgress() / (float) _publication.getProgressTotal()) * 100.0);
                    if(progress > 1) {

                        ((Activity) rowContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    itemView.setDownloadProgress(progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * OpenHelperManager hands back the shared DatabaseHelper instance for this context, creating
     * it on first use.
     */
    protected static DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * RuntimeExceptionDao rethrows SQL errors as unchecked exceptions, so the queries and updates
     * in this class have no checked exceptions to catch.
     */
    public RuntimeExceptionDao<Publication, Integer> getPublicationDao(Context context) {

        return getHelper(context).getNewspaperRuntimeDao();
    }
}
