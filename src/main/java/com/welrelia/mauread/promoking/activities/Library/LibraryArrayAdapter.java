/*
 * Binds each stored Publication to a portrait grid cell and, while edit mode is on, also drives
 * the library header controls that it looks up from the hosting activity. getView reuses a view
 * holder kept in the cell's tag, loads the cover and hides the download and progress widgets. It
 * then shows the selection markers and switches the header between a cancel text (nothing checked)
 * and a delete text (something checked). Marker taps change a publication's deletion mark and call
 * notifyDataSetChanged, so every cell is bound again and the header follows the new selection.
 * Confirmed deletion and cancel both leave edit mode and restore the header, and tapping a cover
 * or action button opens the PDF in the reader Activity a subclass returns from getPdfReaderClass.
 */
package com.welrelia.mauread.promoking.activities.Library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Library.adapter.BaseAdapterLibrary;
import com.welrelia.mauread.promoking.activities.Library.adapter.GenericArrayAdapter;
import com.welrelia.mauread.promoking.activities.Library.adapter.PublicationGridPortraitViewHolder;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.server.BaseServerManager;

import java.util.Calendar;

/**
 * Class responsible to create a array adapter to hold the cover
 */
public abstract class LibraryArrayAdapter extends GenericArrayAdapter{

	ImageView btnMoreOptions;
	/**
	 * Header controls from the activity's layout, not from a cell; the listeners set in getView
	 * change their visibility. The activity's content view must already hold these ids when the
	 * adapter is built, otherwise findViewById leaves the fields null.
	 */
	ImageView btnSettings;
	
	TextView btnEditPublications;
	TextView txtCancelLibrary;
	TextView chkDeletePublications;

	/**
	 * Looks the header views up once, through the activity rather than a cell view, so every cell
	 * binding updates the same header widgets.
	 */
	public LibraryArrayAdapter(Activity activity,
			int textViewResourceId,
			RuntimeExceptionDao<Publication, Integer> newspaperDao) {
		super(activity, textViewResourceId,newspaperDao);
		this.chkDeletePublications = (TextView) activity.findViewById(R.id.chkDeletePublication);
		this.btnEditPublications = (TextView) activity.findViewById(R.id.btnEditPublication);
		this.btnSettings = (ImageView) activity.findViewById(R.id.btnSettings);
		this.txtCancelLibrary = (TextView) activity.findViewById(R.id.txtCancelLibrary);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PublicationGridPortraitViewHolder publicationViewHolder;
		// A new cell is inflated only when there is no view to recycle, and its holder is stored
		// as the tag; a recycled view hands back that same holder, so the child views are never
		// searched for again.
		if (view == null) {
			view = layoutInflator.inflate(R.layout.cell_publication_portrait, null);
			
			//**** set the viewHolder ****
			publicationViewHolder = BaseAdapterLibrary.setViewsFromPortraitToViewHolder(activity, view);
			
			view.setTag(publicationViewHolder);
		}
		else{
			publicationViewHolder = (PublicationGridPortraitViewHolder) view.getTag();
		}
		
		final Publication publication = getItem(position);

		// LibraryFragment sets only the first cover from a publication's cover collection, so a
		// publication with no cover rows skips this. Any exception from loading is printed and
		// binding carries on.
		if (publication.getCover() != null) {
			try {
				BaseAdapterLibrary.loadImage(activity,publicationViewHolder.getImgCover(), publication.getCover(), !publication.isPdfInMemory());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// The holder is stored on the publication, and the branches below reach the cell views
		// through it.
		publication.setPublicationViewHolder(publicationViewHolder);

		Calendar datePublication = Calendar.getInstance();
		datePublication.setTimeInMillis(publication.getStartDate());

		publicationViewHolder.getTxtTitleBottom().setText(publication.getTitle());
		
		// Every branch hides the loading circle, progress text, download bar and loading text.
		// Publications added by LibraryFragment.addAllPublicationsToAdapter already pass
		// isPdfInMemory, so they take this branch; only here is the sample label set.
		if (publication.isPdfInMemory()) {
			publication.getPublicationViewHolder().getBtnAction()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getPbDownload()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtProgress()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getViewCircleLoading()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtpbLoadingText()
					.setVisibility(View.GONE);

			if (publication.isSample()) {
				publication.getPublicationViewHolder().getImgSampleLabel()
						.setVisibility(View.VISIBLE);
			} else {
				publication.getPublicationViewHolder().getImgSampleLabel()
						.setVisibility(View.GONE);
			}
		}  else if (publication.isInProgress()) {
			// Reached only when isPdfInMemory is false, so a publication that is both in memory
			// and in progress takes the first branch.
			if (BaseServerManager.isDebug){
				Log.i("MaureadModular", "in progress");
			}
			publication.getPublicationViewHolder().getViewCircleLoading()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtProgress()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getPbDownload()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtpbLoadingText()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getBtnAction()
					.setVisibility(View.GONE);

		} else if (publication.canDownload() && publication.isPdfUrlPresent()) {
			publication.getPublicationViewHolder().getBtnAction()
					.setVisibility(View.GONE);
			
			publication.getPublicationViewHolder().getPbDownload()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtProgress()
					.setVisibility(View.GONE);
			
			publication.getPublicationViewHolder().getViewCircleLoading()
					.setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtpbLoadingText().setVisibility(View.GONE);
		} else {
			// Unlike the branches above, this one leaves btnAction as it is, so a recycled cell
			// keeps the action button visibility it had for its previous item unless edit mode
			// hides it below.
			publication.getPublicationViewHolder().getViewCircleLoading().setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtProgress().setVisibility(View.GONE);
			publication.getPublicationViewHolder().getPbDownload().setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtProgress().setVisibility(View.GONE);
			publication.getPublicationViewHolder().getTxtpbLoadingText().setVisibility(View.GONE);
		}
		
		// Runs for each bound cell, so the header shown is whatever the most recently bound cell
		// in edit mode set. isAnyPublicationChecked picks delete text (some mark) or cancel text
		// (none).
		if (publication.isEditMode()) {
			
			publication.getPublicationViewHolder().getBtnAction().setVisibility(View.GONE);
			if (isAnyPublicationChecked()) {
				
				if(txtCancelLibrary.getVisibility()!=View.GONE)
					txtCancelLibrary.setVisibility(View.GONE);
				
				if(chkDeletePublications.getVisibility()!=View.VISIBLE)
					chkDeletePublications.setVisibility(View.VISIBLE);
				
				// The listener is replaced on every binding in this state; it checks
				// isAnyPublicationChecked again at click time because marks may have changed since
				// the cell was bound.
				chkDeletePublications.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isAnyPublicationChecked()) {
							
							String msgDeleteQuestion = activity.getResources().getString(R.string.libraryDeleteQuestion);
							String msgYes 			 = activity.getResources().getString(R.string.deleteit);
							String msgNo             = activity.getResources().getString(R.string.never_mind);
							String msgConfirmation   = activity.getResources().getString(R.string.confirmation);
							
							// The runnable passed to the confirmation dialog does the deletion and
							// resets the header; with nothing confirmed the library is left
							// unchanged.
							Dialog dialog = BaseUtils.showDialogConfirm(activity, msgConfirmation, msgDeleteQuestion, msgYes, msgNo, new Runnable() {
								
								@Override
								public void run() {
									if (BaseServerManager.isDebug){
										Log.i(BaseUtils.TAG, "deleting selected publications");
									}
									// Static flag on LibraryFragment; within these files it is
									// only ever set to true.
									LibraryFragment.deletedPublication = true;
									deleteSelectedPublications();								
									
									// countItemsLibrary is the count from the last library load
									// and this block does not change it. For example, after a load
									// of 3 items, deleting all 3 still shows the edit button.
									if (LibraryFragment.countItemsLibrary != 0) {
										btnEditPublications.setVisibility(View.VISIBLE);
									}
									chkDeletePublications.setVisibility(View.GONE);
									btnSettings.setVisibility(View.VISIBLE);
									// Edit mode must be off before the rebind so that every cell
									// takes the else branch below and hides both selection
									// markers.
									setEditMode(false);
									notifyDataSetChanged();
								}
							});
							dialog.show();
						}
					}
				});

			} else {
				// No publication is marked, so the header offers cancel instead of delete.
				chkDeletePublications.setVisibility(View.GONE);
				txtCancelLibrary.setVisibility(View.VISIBLE);
				txtCancelLibrary.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Cancel leaves edit mode without deleting; any deletion marks are left as
						// they are. The edit button comes back only if the last load counted at
						// least one item.
						setEditMode(false);
						if (LibraryFragment.countItemsLibrary != 0) {
							btnEditPublications.setVisibility(View.VISIBLE);
						}
						chkDeletePublications.setVisibility(View.GONE);
						txtCancelLibrary.setVisibility(View.GONE);
						btnSettings.setVisibility(View.VISIBLE);

						notifyDataSetChanged();
					}
				});
			}

			// Exactly one of the two markers is visible per cell, and it reflects the
			// publication's deletion mark.
			if (publication.isPublicationMarkForDeletion()) {
				publication.getPublicationViewHolder().getBtnEditActionSelected().setVisibility(View.VISIBLE);
				publication.getPublicationViewHolder().getBtnEditActionUnselected().setVisibility(View.GONE);
			}
			else{
				publication.getPublicationViewHolder().getBtnEditActionUnselected().setVisibility(View.VISIBLE);
				publication.getPublicationViewHolder().getBtnEditActionSelected().setVisibility(View.GONE);
			}

		} else {
			// Outside edit mode neither marker shows.
			publication.getPublicationViewHolder().getBtnEditActionSelected().setVisibility(View.GONE);
			publication.getPublicationViewHolder().getBtnEditActionUnselected().setVisibility(View.GONE);
		}

		// onActionClickListener, an inherited field, is told first and in any mode. The reader
		// opens only outside edit mode and only for a PDF in memory, with its internal path parsed
		// as the Intent data and "previousActivity" set to "library".
		publicationViewHolder.getImgCover().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onActionClickListener != null){
							onActionClickListener.onActionClick(publication);
						}
						if (BaseServerManager.isDebug){
							Log.i(BaseUtils.TAG, "Download button clicked!");
						}

						if (!publication.isEditMode()) {

							if (publication.isPdfInMemory()) {

								if (BaseServerManager.isDebug){
									Log.i(BaseUtils.TAG,"pdf internal path: " + publication.getPdfInternalPath());
								}
								Uri uri = Uri.parse(publication.getPdfInternalPath());

								Intent intent = new Intent(getContext(),getPdfReaderClass());
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								intent.putExtra("previousActivity", "library");
								activity.startActivity(intent);
							}
						} 
					}
				});

		// Marking then rebinding every cell flips the header. For example, tapping the first
		// unmarked cell makes isAnyPublicationChecked true, so the next binding hides cancel and
		// shows delete.
		publicationViewHolder.getBtnEditActionUnselected().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 publication.markPublicationForDeletion(true);
						 notifyDataSetChanged();
					}
				});

		// Clearing the last mark makes isAnyPublicationChecked false on rebind, so the header goes
		// back to cancel.
		publicationViewHolder.getBtnEditActionSelected().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 publication.markPublicationForDeletion(false);
						 notifyDataSetChanged();
					}
				});

		// Unlike the cover listener, this one has no edit-mode check and adds no
		// "previousActivity" extra. It still opens the reader only when the PDF is in memory.
		publicationViewHolder.getBtnAction().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onActionClickListener != null){
							onActionClickListener.onActionClick(publication);
						}
						if (BaseServerManager.isDebug){
							Log.i(BaseUtils.TAG, "Download button clicked!");
						}
						
						//**** when pdf is in memory 
						if (publication.isPdfInMemory()) {

							if (BaseServerManager.isDebug){
								Log.i(BaseUtils.TAG,"pdf internal path: " + publication.getPdfInternalPath());
							}
							Uri uri = Uri.parse(publication.getPdfInternalPath());
							
							Intent intent = new Intent(getContext(),getPdfReaderClass());
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(uri);
							activity.startActivity(intent);
						}
					}
				});

		return view;
	}
	
	/**
	 * Target Activity for the reader Intent; LibraryFragment's anonymous subclass returns its
	 * static getPdfReader, which LibraryFragmentActivity sets to MuPDFActivity.
	 */
	protected abstract Class getPdfReaderClass();
	
}
