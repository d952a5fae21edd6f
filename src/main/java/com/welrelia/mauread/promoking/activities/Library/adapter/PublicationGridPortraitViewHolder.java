/*
 * Holds the view references for one portrait grid cell of a publication, plus the publication id
 * and an Activity, so they can be set once and read back later. It has no behavior of its own:
 * each setter stores its argument and each matching getter returns the last value stored. A new
 * holder starts with every reference null and the id at 0, so the setters must run before the
 * getters return anything useful.
 */
package com.welrelia.mauread.promoking.activities.Library.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pure data carrier with one field per view; nothing in it links fields together or checks them,
 * so any consistency between related views is up to the callers.
 */
public class PublicationGridPortraitViewHolder {

    /**
     * Only stored and returned through setActivity and getActivity; no method here reads it
     * otherwise.
     */
    private Activity activity;

    /**
     * The selected and unselected variants are two independent fields, and this class never
     * switches between them, so callers decide which one is shown.
     */
    private RelativeLayout btnEditActionSelected;
    private RelativeLayout btnEditActionUnselected;

    private RelativeLayout layoutInfo;

    private TextView txtTitle;
    private TextView txtBottomTitle;
    private TextView txtSubTitle;
    private TextView txtDescription;
    private TextView txtDate;
    private TextView txtDateSeparator;
    private TextView txtDateValue;

    private ImageView imgCover;
    private ImageView imgOverlayEdit;
    private ImageView imgOverlayDelete;
    /**
     * The three overlay images are stored separately with no shared state, so setting one leaves
     * the others unchanged.
     */
    private ImageView imgOverlayDownload;

    private ImageView btnCancelProgress;
    /**
     * The progress bar and the cancel image are unrelated as far as this class goes; neither
     * setter touches the other field.
     */
    private ProgressBar pbDownload;

    /**
     * Typed as TextView rather than Button, unlike btnActionPayment, so callers get only the
     * TextView API from getBtnAction.
     */
    private TextView btnAction;
    private RelativeLayout btnActionLayout;
    private LinearLayout btnActionPaymentLayout;
    private Button btnActionPayment;
    private TextView txtAction;
    private ImageView imgAction;
    private RelativeLayout lineSeparator;
    private ImageView imgSampleLabel;
    /**
     * A primitive int, so it reads 0 until setPublicationId runs, and an unset holder can't be
     * told apart from one holding id 0.
     */
    private int publicationId;
    private TextView txtProgress;
    private TextView txtpbLoadingText;
    private FrameLayout frameProgressBar;
    private View viewCircleLoading;

    /**
     * Leaves every field at its default, with references null and the id 0, so a getter called
     * before its setter returns null.
     */
    public PublicationGridPortraitViewHolder() {
    }

    public RelativeLayout getLineSeparator() {
        return lineSeparator;
    }

    public void setLineSeparator(RelativeLayout lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public TextView getTxtDateSeparator() {
        return txtDateSeparator;
    }

    public void setTxtDateSeparator(TextView txtDateSeparator) {
        this.txtDateSeparator = txtDateSeparator;
    }

    public RelativeLayout getBtnActionLayout() {
        return btnActionLayout;
    }

    public void setBtnActionLayout(RelativeLayout btnActionLayout) {
        this.btnActionLayout = btnActionLayout;
    }

    public LinearLayout getBtnActionPaymentLayout() {
        return btnActionPaymentLayout;
    }

    public void setBtnActionPaymentLayout(LinearLayout btnActionPaymentLayout) {
        this.btnActionPaymentLayout = btnActionPaymentLayout;
    }

    public Button getBtnActionPayment() {
        return btnActionPayment;
    }

    public void setBtnActionPayment(Button btnActionPayment) {
        this.btnActionPayment = btnActionPayment;
    }

    public ImageView getImgSampleLabel() {
        return imgSampleLabel;
    }

    public void setImgSampleLabel(ImageView imgSampleLabel) {
        this.imgSampleLabel = imgSampleLabel;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(int publicationId) {
        this.publicationId = publicationId;
    }

    public TextView getTxtpbLoadingText() {
        return txtpbLoadingText;
    }

    public void setTxtpbLoadingText(TextView txtpbLoadingText) {
        this.txtpbLoadingText = txtpbLoadingText;
    }

    public FrameLayout getFrameProgressBar() {
        return frameProgressBar;
    }

    public void setFrameProgressBar(FrameLayout frameProgressBar) {
        this.frameProgressBar = frameProgressBar;
    }

    public View getViewCircleLoading() {
        return viewCircleLoading;
    }

    public void setViewCircleLoading(View viewCircleLoading) {
        this.viewCircleLoading = viewCircleLoading;
    }

    public TextView getTxtDate() {
        return txtDate;
    }

    public void setTxtDate(TextView txtDate) {
        this.txtDate = txtDate;
    }

    /**
     * The accessor pair is named TxtTitleBottom while the field is txtBottomTitle, so searching
     * for the field name won't find these methods.
     */
    public TextView getTxtTitleBottom() {
        return txtBottomTitle;
    }

    public void setTxtTitleBottom(TextView txtBottomTitle) {
        this.txtBottomTitle = txtBottomTitle;
    }

    public TextView getTxtDateValue() {
        return txtDateValue;
    }

    public void setTxtDateValue(TextView txtDateValue) {
        this.txtDateValue = txtDateValue;
    }

    public RelativeLayout getBtnEditActionSelected() {
        return btnEditActionSelected;
    }

    public void setBtnEditActionSelected(RelativeLayout btnEditActionSelected) {
        this.btnEditActionSelected = btnEditActionSelected;
    }

    public RelativeLayout getBtnEditActionUnselected() {
        return btnEditActionUnselected;
    }

    public void setBtnEditActionUnselected(RelativeLayout btnEditActionUnselected) {
        this.btnEditActionUnselected = btnEditActionUnselected;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ImageView getBtnCancelProgress() {
        return btnCancelProgress;
    }

    public void setBtnCancelProgress(ImageView btnCancelProgress) {
        this.btnCancelProgress = btnCancelProgress;
    }

    public TextView getTxtProgress() {
        return txtProgress;
    }

    public void setTxtProgress(TextView txtProgress) {
        this.txtProgress = txtProgress;
    }

    public RelativeLayout getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(RelativeLayout layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setTxtTitle(TextView txtTitle) {
        this.txtTitle = txtTitle;
    }

    public TextView getTxtSubTitle() {
        return txtSubTitle;
    }

    public void setTxtSubTitle(TextView txtSubTitle) {
        this.txtSubTitle = txtSubTitle;
    }

    public TextView getTxtDescription() {
        return txtDescription;
    }

    public void setTxtDescription(TextView txtDescription) {
        this.txtDescription = txtDescription;
    }

    public ImageView getImgCover() {
        return imgCover;
    }

    public void setImgCover(ImageView imgCover) {
        this.imgCover = imgCover;
    }

    public TextView getBtnAction() {
        return btnAction;
    }

    public void setBtnAction(TextView btnAction) {
        this.btnAction = btnAction;
    }

    public TextView getTxtAction() {
        return txtAction;
    }

    public void setTxtAction(TextView txtAction) {
        this.txtAction = txtAction;
    }

    public ImageView getImgAction() {
        return imgAction;
    }

    public void setImgAction(ImageView imgAction) {
        this.imgAction = imgAction;
    }

    public ProgressBar getPbDownload() {
        return pbDownload;
    }

    public void setPbDownload(ProgressBar pbDownload) {
        this.pbDownload = pbDownload;
    }

    public void setImgOverlayEdit(ImageView imgOverlayEdit) {
        this.imgOverlayEdit = imgOverlayEdit;
    }

    public ImageView getImgOverlayEdit() {
        return imgOverlayEdit;
    }

    public void setImgOverlayDelete(ImageView imgOverlayDelete) {
        this.imgOverlayDelete = imgOverlayDelete;
    }

    public ImageView getImgOverlayDelete() {
        return imgOverlayDelete;
    }

    public void setImgOverlayDownload(ImageView imgOverlayDownload) {
        this.imgOverlayDownload = imgOverlayDownload;
    }

    public ImageView getImgOverlayDownload() {
        return imgOverlayDownload;
    }
}
