/*
 * Builds one catalog row by inflating a layout into itself and exposing its image, title, text,
 * like, comment, share and download controls through getters and setters. Each tap on a wired
 * control goes to onClick. For a like tap, onClick first flips the like icon. Every tap is then
 * forwarded to a single CatalogRowClickListener, and a download tap passes the row itself so the
 * receiver can update it. The download area switches between a progress bar and a labelled button:
 * setDownloadProgress drives the bar, while setCheckPromoButtonView and setDownloadButtonView hide
 * it and show the button with a given label and background. Comment and like counts live only as
 * TextView text and are parsed back when read.
 */
package com.welrelia.mauread.promoking.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Publication;

public class ContentRowCatalog extends RelativeLayout implements View.OnClickListener{
    /**
     * Both like icons stay null until setLikeButton loads them; onClick reuses whatever is stored
     * here without loading.
     */
    public Drawable likeOnstate;
    public Drawable likeOffState;
    Context _context;
    Publication publication;
    RelativeLayout _mainLayout;
    public ImageView catalogImage;
    public ImageView btnLike;
    public ImageView btnComment;
    public ImageView btnShare;
    public TextView commentCount;
    public View btnDownload;
    public TextView downloadButtonText;
    public TextView likeCount;
    public RelativeLayout progressLayout;
    public TextView rowContent;
    public CustomTextView rowTitle;
    /**
     * Always refers to this row, so the download branch of onClick can hand the row to the
     * listener.
     */
    ContentRowCatalog rowCatalog;
    /**
     * Records which icon the next like tap shows: false means the next tap shows the off icon,
     * true the on icon, and every toggle flips it.
     */
    boolean isLike=false;
    public TextView brandName;
    LinearLayout likeLayout;
    public ProgressBar btnDownloadProgress;
    CatalogRowClickListener catalogRowClickListener;

    public ContentRowCatalog(Context context) {
        super(context);
        initView(context);
    }

    public ContentRowCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ContentRowCatalog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors route here. The layout is inflated with this view as parent and
     * attachToRoot true, so inflate returns this row itself and the cast holds; every lookup below
     * then searches the inflated children.
     */
    void initView(Context context){
        _context = context;
        _mainLayout= (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.row_recycler_catalog, this, true);
        _mainLayout.findViewById(R.id.img_catalog_row);
        rowCatalog=this;
        catalogImage = (ImageView) _mainLayout.findViewById(R.id.img_catalog_row);
        btnLike = (ImageView) _mainLayout.findViewById(R.id.btn_catalog_like);
        likeLayout = (LinearLayout)_mainLayout.findViewById(R.id.layout_like);
        btnComment = (ImageView) _mainLayout.findViewById(R.id.btn_catalog_comment);
        btnShare= (ImageView) _mainLayout.findViewById(R.id.btn_catalog_share);
        btnDownload=  _mainLayout.findViewById(R.id.btn_download);
        downloadButtonText = (TextView) _mainLayout.findViewById(R.id.txt_download_btn);
        rowContent= (TextView) _mainLayout.findViewById(R.id.txt_catalog_row_content);
        rowTitle = (CustomTextView) _mainLayout.findViewById(R.id.txt_catalog_title);
        commentCount= (TextView) _mainLayout.findViewById(R.id.txt_comment_count);
        likeCount = (TextView) _mainLayout.findViewById(R.id.txt_like_count);
        progressLayout=(RelativeLayout) _mainLayout.findViewById(R.id.layout_progress);
        btnDownloadProgress=(ProgressBar) _mainLayout.findViewById(R.id.btn_download_progress);



        // The likeLayout branch in onClick runs only if a caller sets this row as its click
        // listener; a tap on the progress bar asks to cancel the download.
        btnLike.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnDownloadProgress.setOnClickListener(this);
    }

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    /**
     * Shows the on icon for true and the off icon for false, then stores the opposite in isLike so
     * a later tap switches icons; e.g. setLikeButton(true) shows the on icon and leaves isLike
     * false, so the next tap shows the off icon.
     */
    public void setLikeButton(boolean isLikePublication){
        this.isLike=isLikePublication;
        // The drawables are loaded only here, so this method must run before any like tap for
        // onClick to have icons to set.
        likeOnstate = _context.getResources().getDrawable(R.drawable.catalog_row_like_icn_onstate);
        likeOffState = _context.getResources().getDrawable(R.drawable.catalog_row_like_icn_offstate);
        if(!isLike){


            btnLike.setImageDrawable(likeOffState);
            isLike=true;
        }
        else {

            btnLike.setImageDrawable(likeOnstate);
            isLike=false;
        }
    }

    public TextView getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName.setText(brandName);
    }

    public TextView getRowTitle() {
        return rowTitle;
    }

    public void setRowTitle(SpannableString rowTitle) {
        this.rowTitle.setText(rowTitle);
    }

    /**
     * This overload writes the string unchanged while the int overload formats a number;
     * getCommentCount parses the text back, so only plain digit strings keep it readable.
     */
    public void setCommentCount(String commentCount) {
        this.commentCount.setText(commentCount);
    }

    public TextView getRowContent() {
        return rowContent;
    }

    public void setRowContent(String rowContent) {
        this.rowContent.setText(rowContent);
    }
    public void setCatalogRowClickListener(CatalogRowClickListener catalogRowClickListener) {
        this.catalogRowClickListener = catalogRowClickListener;
    }

    public ProgressBar getBtnDownloadProgress() {
        return btnDownloadProgress;
    }

    /**
     * onClick matches taps against this field, so a replacement bar reaches the cancel branch only
     * if this row is also its click listener.
     */
    public void setBtnDownloadProgress(ProgressBar btnDownloadProgress) {
        this.btnDownloadProgress = btnDownloadProgress;
    }

    public TextView getDownloadButtonText() {
        return downloadButtonText;
    }

    public void setDownloadButtonText(String downloardButtonText) {
        this.downloadButtonText.setText(downloardButtonText);
    }

    public ImageView getCatalogImage() {
        return catalogImage;
    }

    public void setCatalogImage(Drawable catalogImage) {
        this.catalogImage.setImageDrawable(catalogImage);
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public ImageView getBtnLike() {
        return btnLike;
    }

    public void setBtnLike(Drawable btnLike) {
        this.btnLike.setImageDrawable(btnLike);
    }

    public ImageView getBtnComment() {
        return btnComment;
    }

    public void setBtnComment(Drawable btnComment) {
        this.btnComment.setImageDrawable(btnComment);
    }

    public ImageView getBtnShare() {
        return btnShare;
    }
    /**
     * Parses the visible text, so any label that is not a plain integer, such as "12 comments",
     * throws NumberFormatException.
     */
    public int getCommentCount() {
        return Integer.parseInt(commentCount.getText().toString());
    }

    public void setCommentCount(int commentCount) {
        // Concatenation yields decimal text, e.g. 7 becomes "7", which getCommentCount reads back
        // as 7.
        this.commentCount.setText(""+commentCount);
    }




    /**
     * Same parsing rule as getCommentCount: the like label must hold only an integer.
     */
    public int getLikeCount() {
        return Integer.parseInt(likeCount.getText().toString());
    }

    public void setLikeCount(int likeCount) {
        this.likeCount.setText(""+likeCount);
    }

    public void setBtnShare(Drawable btnShare) {
        this.btnShare.setImageDrawable(btnShare);
    }

    /**
     * Ends with the progress bar gone and the button and label visible with the given text and
     * background drawable resource. If the bar was visible it is faded out and the button always
     * gets the scale-in animation; otherwise the show flag decides whether the button animates.
     */
    public void setCheckPromoButtonView(String txt,int drawableId, boolean show){
        if(btnDownloadProgress.getVisibility()==View.VISIBLE)
        {
            // Load the animations:
            Animation starAnim = AnimationUtils.loadAnimation(_context,
                    android.R.anim.fade_out);

            btnDownloadProgress.startAnimation(starAnim);
            btnDownloadProgress.setVisibility(GONE);
            btnDownload.setVisibility(VISIBLE);

             downloadButtonText.setVisibility(VISIBLE);
              downloadButtonText.setText(txt);
              downloadButtonText.setBackgroundDrawable(_context.getResources().getDrawable(drawableId));
                // Grows the button around its centre from zero width and a tenth of its height to
                // full size: x 0 to 1, y 0.1 to 1, pivots at 0.5 of its own width and height, over
                // 400 ms, with fillAfter keeping the full-size end state.
                ScaleAnimation myScale = new ScaleAnimation(0.0f, 1.0f, 0.1f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                myScale.setFillAfter(true);
                myScale.setDuration(400);
                // setAnimation attaches the animation instead of starting it at once, so it plays
                // when the button is next drawn.
                btnDownload.setAnimation(myScale);

        }
        else
        {
            btnDownloadProgress.setVisibility(GONE);
            btnDownload.setVisibility(VISIBLE);
           downloadButtonText.setVisibility(VISIBLE);
            downloadButtonText.setText(txt);
            downloadButtonText.setBackgroundDrawable(_context.getResources().getDrawable(drawableId));
            ScaleAnimation myScale = new ScaleAnimation(0.0f, 1.0f, 0.1f, 1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            myScale.setFillAfter(true);
            myScale.setDuration(400);
            // Only in this branch does show matter; with show false the button appears without
            // animating.
            if(show)
            btnDownload.setAnimation(myScale);
        }

    }
    /**
     * Reaches the same end state as setCheckPromoButtonView but with no fade or scale animation.
     */
    public void setDownloadButtonView(String txt, int drawableId)
    {
        btnDownload.setVisibility(VISIBLE);
        downloadButtonText.setText(txt);
        downloadButtonText.setVisibility(VISIBLE);
        downloadButtonText.setBackgroundDrawable(_context.getResources().getDrawable(drawableId));
        btnDownloadProgress.setVisibility(GONE);

    }
    public int getDownloadProgress(){
      return   btnDownloadProgress.getProgress();
    }

    public ProgressBar getDownloadProgressView(){
        return   btnDownloadProgress;
    }

    /**
     * ProgressBar clamps the value to its range, 0 to its max (100 unless changed), so
     * out-of-range progress shows as empty or full.
     */
    public void setDownloadProgress(int progress){

        btnDownloadProgress.setProgress(progress);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {

        // A view equals at most one control, so one listener method runs per tap. The listener is
        // called without a null check, so setCatalogRowClickListener must be called before any
        // wired control is tapped.
        if(v==btnLike ||v==likeLayout) {
            int likeCountAux=0;
            if(publication!=null)
             likeCountAux=publication.getTotalLikes();

            if(!isLike){


                btnLike.setImageDrawable(likeOffState);
                isLike=true;
            }
            else {

                btnLike.setImageDrawable(likeOnstate);
                isLike=false;
            }
            // The icon has already been flipped by the time like() runs, so the listener sees the
            // new state.
            catalogRowClickListener.like();
        }
        if(v==btnComment) {
            catalogRowClickListener.comment();

        }
        if(v==btnShare) {

            catalogRowClickListener.share();
        }
        if(v==btnDownload) {

            // Passing the row lets the listener call setDownloadProgress or the button-view
            // setters on the same row.
            catalogRowClickListener.download(rowCatalog);
        }
        if(v==btnDownloadProgress){

            catalogRowClickListener.cancelDownload();
        }


    }



    /**
     * ORMLite's OpenHelperManager hands back one shared DatabaseHelper for the given context.
     */
    protected static DatabaseHelper getHelper(Context context){
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * The returned DAO works on Publication rows keyed by Integer ids and throws unchecked
     * exceptions instead of SQLException.
     */
    public RuntimeExceptionDao<Publication, Integer> getPublicationDao(Context context){

        return getHelper(context).getNewspaperRuntimeDao();
    }


    /**
     * Receives the row's taps, one method per control; download gets the row so the receiver can
     * change its download area.
     */
    public interface CatalogRowClickListener {

        public void like();
        public void comment();
        public void share();
        public void download(ContentRowCatalog v);
        public void cancelDownload();

    }


}
