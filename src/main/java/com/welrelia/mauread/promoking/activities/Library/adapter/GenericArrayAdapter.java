/*
 * Adapts a list of publications for the library screen, with subclasses supplying the row views.
 * It keeps a master list and a displayed list, and getCount and getItem read only the displayed
 * one. The filter rebuilds the displayed list from the master list. Deletion and edit-mode changes
 * update publication flags, save them through the DAO shared by every instance, and then re-run
 * the filter so the grid refreshes.
 */
package com.welrelia.mauread.promoking.activities.Library.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragment;
import com.welrelia.mauread.promoking.activities.Store.StoreFragment;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.services.PublicationDownloadService;

import java.util.ArrayList;

public abstract class GenericArrayAdapter extends ArrayAdapter<Publication> implements Filterable {
	/**
	 * Static, so each new adapter overwrites the DAO used by every instance.
	 */
	protected static RuntimeExceptionDao<Publication, Integer> newspaperDao;
	protected Activity activity;
	/**
	 * True after a non-empty constraint narrowed the list, false when the master list is shown as
	 * is.
	 */
	protected boolean filtering;
	protected LayoutInflater layoutInflator;
	public ArrayList<Publication> filterItems;
	protected ArrayList<Publication> listPublication, listPublicationOriginal;
	protected OnActionClickListener onActionClickListener;
	private View layoutEmptyView;
	private RelativeLayout layoutLoadingProgress;
	protected LibraryFilter filterLibrary;
	protected DownloadBroadcast downloadBroadcast;
	
	protected boolean mBound = false;
	protected PublicationDownloadService publicationDownloadService;
	
	private boolean showDetailsOnItemClick = true;
	
	public interface OnActionClickListener {
		public void onActionClick(Publication publication);
	}
	public interface DownloadBroadcast {
		public void sendDownloadBroadcast(Intent intent);
	}
	public RelativeLayout getLoadingProgress() {
		return layoutLoadingProgress;
	}

	public View getEmptyView() {
		return layoutEmptyView;
	}

	/**
	 * Only the master list is changed and re-sorted; the grid shows the item after the next filter
	 * pass, or at once if the displayed list is the master list object itself.
	 */
	public void addNewspaper(Publication newspaper) {
		listPublicationOriginal.add(newspaper);
		BaseUtils.sortArrayListPublications(listPublicationOriginal);
	}
	
	public void stopLoadingHideEmptyView() {
		if (getLoadingProgress() != null)
			getLoadingProgress().setVisibility(View.GONE);
		if(getEmptyView() != null)
			getEmptyView().setVisibility(View.GONE);
	}
	
	/**
	 * Returns the live displayed list, which after an empty-constraint filter is the same object
	 * as the master list.
	 */
	public ArrayList<Publication> getNewspapers() {
		return listPublication;
	}
	
	public ArrayList<Publication> getOriginalNewspapers() {
		return listPublicationOriginal;
	}
	
	public GenericArrayAdapter(Activity activity, int resource, RuntimeExceptionDao<Publication, Integer> newspaperDao) {
		super(activity, resource);
		this.activity = activity;
		GenericArrayAdapter.newspaperDao = newspaperDao;
		layoutInflator = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listPublication = new ArrayList<Publication>();
		listPublicationOriginal = new ArrayList<Publication>();
		filtering = false;
	}
	
	/**
	 * Counts come from listPublication, so ArrayAdapter's own add, clear and internal storage have
	 * no effect on what is shown.
	 */
	@Override
	public int getCount() {
		return listPublication.size();
	}

	@Override
	public Publication getItem(int position) {
		return listPublication.get(position);
	}

	@Override
	public abstract View getView(int position, View contentView, ViewGroup parent);
	
	
	/**
	 * Only the displayed publications get the flag; items hidden by the filter keep their previous
	 * edit mode.
	 */
	public void setEditMode(Boolean editMode) {
		for(Publication publication : listPublication) {
			publication.setEditMode(editMode);
		}
		notifyDataSetChanged();
	}

	
	/**
	 * Stops at the first marked publication, and only the displayed list is checked.
	 */
	public boolean isAnyPublicationChecked() {
		boolean atLeaseOneChecked = false;
		for(Publication publication : listPublication) {
			if(publication.isPublicationMarkForDeletion()) {
				atLeaseOneChecked = true;
				break;
			}
		}
		return atLeaseOneChecked;
	}
	
	/**
	 * Each marked displayed publication lowers the library count by one, has its PDF removed and
	 * its download state reset, and is saved. Those already deleted from the CMS are also dropped
	 * from both lists and the database. A final filter pass then rebuilds the grid.
	 */
	public void deleteSelectedPublications() {
		ArrayList<Publication> listPublicationToDelete = new ArrayList<Publication>();
		if(BaseServerManager.isDebug)
			Log.i(BaseUtils.TAG, "publication deletion started");
		for(Publication publication : listPublication) {
			if(publication.isPublicationMarkForDeletion()) {
				if(BaseServerManager.isDebug)
					Log.i(BaseUtils.TAG, "publication deleted");
				LibraryFragment.countItemsLibrary--;
				// An ongoing download is cancelled first, but only when the store's download
				// service exists; otherwise the file is deleted without a cancel.
				if(!publication.isInProgress()){
					publication.deletePdfFile();
					publication.setInProgress(false); 
					publication.setProgress(0);
					publication.setCanDownload(true);
					publication.markPublicationForDeletion(false);
					publication.setEditMode(false);
				} else {
					if(BaseServerManager.isDebug)
						Log.i(BaseUtils.TAG, "Download cancelled");
					if (StoreFragment.downloadService != null)
						StoreFragment.downloadService.cancelDownload(publication, true);
					publication.deletePdfFile();
					publication.setInProgress(false);
					publication.setProgress(0);
					publication.setCanDownload(true);
					publication.markPublicationForDeletion(false);
					publication.setEditMode(false);
					newspaperDao.update(publication);
				}
				newspaperDao.update(publication);
				if(publication.isDeletedFromCMS()) {
					listPublicationToDelete.add(publication);
				}
			} 
		} 
		// Removal runs in a second loop because removing from listPublication inside the for-each
		// above would throw ConcurrentModificationException.
		for(Publication publication : listPublicationToDelete) {
			if(BaseServerManager.isDebug)
				Log.i(BaseUtils.TAG, "removing newspaper deleted from cms");
			listPublicationOriginal.remove(publication);
			listPublication.remove(publication);
			newspaperDao.delete(publication);
			newspaperDao.refresh(publication);
		}
		// Any non-empty text takes the narrowing branch; Filter runs performFiltering on a worker
		// thread and swaps the displayed list afterwards on the UI thread.
		getFilter().filter("Filtering");
		
		if(BaseServerManager.isDebug)
			Log.i(BaseUtils.TAG, "newspaper deletion ended");
	}

	/**
	 * Triggers one filter request and one immediate notify for each marked publication in the
	 * master list; the notify happens before the asynchronous filter has published its result.
	 */
	public void filterLibrary() {
		for(Publication publication : listPublicationOriginal) {
			if(publication.isPublicationMarkForDeletion()) {
				getFilter().filter("Re-Filtering");
				notifyDataSetChanged();
				if(BaseServerManager.isDebug)
					Log.i("MaureadModular", "Publication " + publication.getPublicationId() + " deleted");
			}
		}		
	}
	
	/**
	 * Created lazily once per adapter and reused for every later filter call.
	 */
	@Override
	public Filter getFilter() {
		if (filterLibrary == null) {
			filterLibrary = new LibraryFilter();
		}		
		return filterLibrary;
	}
	
	private class LibraryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if(BaseServerManager.isDebug)
				Log.i("MaureadModular", "re-filtering");
			constraint = constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();
			// The constraint text is never compared with publications; whether it is empty is all
			// that decides the branch.
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Publication> filteredItems = new ArrayList<Publication>();		
			
				for (int i = 0, l = listPublicationOriginal.size(); i < l; i++) {
					Publication filteredNewspaper = listPublicationOriginal.get(i);
					// For example, from a master list of five with two downloaded and one removed
					// from the CMS, three publications are shown.
					if(filteredNewspaper.isPdfInMemory() || filteredNewspaper.isDeletedFromCMS())
					filteredItems.add(filteredNewspaper);
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
				filtering = true;
			} else {
				// Hands back the master list object itself, so after publishing, the displayed
				// list and the master list are the same object and changes to one appear in the
				// other.
				synchronized (this) {
					result.values = listPublicationOriginal;
					result.count = listPublicationOriginal.size();
					filtering = false;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the list reference that getCount and getItem read, then redraws.
			listPublication = (ArrayList<Publication>) results.values;
			notifyDataSetChanged();
		}	
	}
	
}
