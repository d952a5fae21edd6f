/*
 * Holds the views of a publication detail page, namely book metadata text views and the
 * description container, on top of the grid-cell views it inherits. It is filled by
 * BaseAdapterLibrary.setViewsFromPublicationDetailsToViewHolder and read back through plain
 * getters. Each field stays null until its setter runs.
 */
package com.welrelia.mauread.promoking.activities.Library.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

public class PublicationGridFullDetailViewHolder extends PublicationGridPortraitViewHolder {
	/**
	 * Every field here is null for holders built only by the portrait binder, so code shared with
	 * grid cells must null-check before using them.
	 */
	private TextView txtISBN, txtAuthor, txtBookTitle, txtLanguage, lblBookDescription, txtBookDescription, 
			txtPublishedDate, txtPrintLength, txtCategory, txtPublisher, txtSeller, txtSize, txtSeries;
	/**
	 * Container for the description label and text, kept so the whole description block can be
	 * handled as one view.
	 */
	private LinearLayout layoutDescription;
	
	
	
	/**
	 * Fields start null; the binder sets them after construction.
	 */
	public PublicationGridFullDetailViewHolder() {
		super();
	}

	public TextView getTxtISBN() {
		return txtISBN;
	}

	public void setTxtISBN(TextView txtISBN) {
		this.txtISBN = txtISBN;
	}

	public LinearLayout getLayoutDescription() {
		return layoutDescription;
	}

	public void setLayoutDescription(LinearLayout layoutDescription) {
		this.layoutDescription = layoutDescription;
	}

	public TextView getTxtAuthor() {
		return txtAuthor;
	}

	public void setTxtAuthor(TextView txtAuthor) {
		this.txtAuthor = txtAuthor;
	}

	public TextView getTxtBookTitle() {
		return txtBookTitle;
	}

	public void setTxtBookTitle(TextView txtBookTitle) {
		this.txtBookTitle = txtBookTitle;
	}

	public TextView getTxtLanguage() {
		return txtLanguage;
	}

	public void setTxtLanguage(TextView txtLanguage) {
		this.txtLanguage = txtLanguage;
	}

	/**
	 * The description label is held apart from the description text, so each can be set on its
	 * own.
	 */
	public TextView getLblBookDescription() {
		return lblBookDescription;
	}

	public void setLblBookDescription(TextView lblBookDescription) {
		this.lblBookDescription = lblBookDescription;
	}

	public TextView getTxtBookDescription() {
		return txtBookDescription;
	}

	public void setTxtBookDescription(TextView txtBookDescription) {
		this.txtBookDescription = txtBookDescription;
	}

	
	public TextView getTxtPublishedDate() {
		return txtPublishedDate;
	}

	public void setTxtPublishedDate(TextView txtPublishedDate) {
		this.txtPublishedDate = txtPublishedDate;
	}

	public TextView getTxtPrintLength() {
		return txtPrintLength;
	}

	public void setTxtPrintLength(TextView txtPrintLength) {
		this.txtPrintLength = txtPrintLength;
	}

	public TextView getTxtCategory() {
		return txtCategory;
	}

	public void setTxtCategory(TextView txtCategory) {
		this.txtCategory = txtCategory;
	}

	public TextView getTxtPublisher() {
		return txtPublisher;
	}

	public void setTxtPublisher(TextView txtPublisher) {
		this.txtPublisher = txtPublisher;
	}

	public TextView getTxtSeller() {
		return txtSeller;
	}

	public void setTxtSeller(TextView txtSeller) {
		this.txtSeller = txtSeller;
	}

	public TextView getTxtSize() {
		return txtSize;
	}

	public void setTxtSize(TextView txtSize) {
		this.txtSize = txtSize;
	}

	public TextView getTxtSeries() {
		return txtSeries;
	}

	public void setTxtSeries(TextView txtSeries) {
		this.txtSeries = txtSeries;
	}
	
}
