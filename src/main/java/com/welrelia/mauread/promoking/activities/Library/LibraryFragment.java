/*
 * Shows the publications stored on the device in a grid and sets up the header buttons that go
 * with it. onActivityCreated loads the DAOs, marks the user settings as loaded and builds an
 * anonymous LibraryArrayAdapter whose reader class comes from the static getPdfReader. It then
 * fills the adapter with publications whose PDF is in memory and not in progress before wiring the
 * grid, filter, edit and settings buttons. The static Class fields are filled by the hosting
 * activity before the fragment exists. countItemsLibrary is shared with the adapter and decides
 * whether the edit button shows, and a Flurry session spans onStart to onStop.
 */
package com.welrelia.mauread.promoking.activities.Library;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.GenericGridFragment;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCategory;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.views.CustomTextView;

import java.sql.SQLException;

/**
 * Class responsible to list the publications stored on the device in a grid view
 */
public  class LibraryFragment extends GenericGridFragment {
	
	/**
	 * Navigation targets assigned by LibraryFragmentActivity.onCreate before it adds this
	 * fragment; until then they are null.
	 */
	public static Class<?> getPublicationGridActivity = null;
	public static Class<?> getSettingsActivity = null;
	public static Class<?> getPdfReader = null;
	
	
	/**
	 * Assigned in loadDao, which must run before the adapter is created because the adapter
	 * receives newspaperDao.
	 */
	protected RuntimeExceptionDao<Publication, Integer> newspaperDao;
	public RuntimeExceptionDao<PublicationCategory, Integer> newspaperCategoryDao;
	public RuntimeExceptionDao<PublicationCover, Integer> newspaperCoverDao;
	public RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
	protected UserSettings userSettings;
		
	/**
	 * Static so the adapter can read and set them. countItemsLibrary counts the publications added
	 * to the adapter; each load of the library starts it again from 0.
	 */
	public static boolean deletedPublication = false;
	
	public static int countItemsLibrary = 0;
		
	protected LibraryArrayAdapter adapterMagazines;			

	protected GridView mGridView;
	protected LinearLayout layoutHeaderLibrary;
	protected ImageView btnDeletePublications;
	protected TextView chkDeletePublications;
	protected CheckBox chkSelectAllPublications;
	protected CustomTextView textCancel;
	protected TextView btnEditPublications;
		
	private View btnOpenHome;
	
	/**
	 * layoutParent must already be inflated by onCreateView. This fragment is registered as the
	 * scroll and item-click listener, and its handlers for both are empty.
	 */
	protected void setupGridView(LibraryArrayAdapter adapterMagazines, PullToRefreshBase.Mode mode){
		mGridView = (GridView) layoutParent.findViewById(R.id.grid_view);
		mGridView.setAdapter(adapterMagazines);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);
	}

	
	/**
	 * Keeps the activity and inflated layout in inherited fields that the later lookups and
	 * listeners use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		activity = super.getActivity();
		layoutParent = inflater.inflate(R.layout.fragment_library, container, false);		
		return layoutParent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters here. The DAOs come before the adapter; the adapter is filled before it is
		// attached to the grid; and activateEditModeButtons runs after the load because it reads
		// countItemsLibrary.
		loadDao();

		//*** create the listview adapter
		adapterMagazines = new LibraryArrayAdapter(activity,R.id.txt_line1, newspaperDao) {
			@Override
			protected Class<?> getPdfReaderClass() {
				return getPdfReader;
			}
		};
		
		// The adapter above is new each time the view is created, so the publications are queried
		// and added to it every time.
		addAllPublicationsToAdapter();
		
		// Looked up through the activity; tapping it runs onBackPressed, which
		// LibraryFragmentActivity overrides to return to the store activity.
		ImageView imgBg = (ImageView) getActivity().findViewById(R.id.btnOpenMagazines);
		imgBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});		

		//*** setup the list view
		setupGridView(adapterMagazines, PullToRefreshBase.Mode.DISABLED);

		//*** Filter Library ***
		filterLibrary();

		//**** activate the text filter  ****
		activateText();

		// activate edition buttons
		activateEditModeButtons();

		// activate the more option button
		activateMoreOptionButtons();
	}

	/**
	 * Adds only publications whose PDF is in memory and not in progress, giving each its first
	 * cover. For example, 5 stored rows with 3 in memory, 1 of them in progress, add 2 items and
	 * leave countItemsLibrary at 2.
	 */
	private void addAllPublicationsToAdapter() {
		publications = newspaperDao.queryForAll();
		countItemsLibrary = 0;
		for (Publication publication : publications) {
			if (publication.isPdfInMemory() && !publication.isInProgress()) {
				ForeignCollection<PublicationCover> coverCollection = publication.getCoverImage();
				CloseableIterator<PublicationCover> coverIterator = coverCollection.closeableIterator();
				try {
					if (coverIterator.hasNext()) {
						PublicationCover cover = coverIterator.next();
						publication.setCover(cover);
					}
				} finally {
					// The ORMLite closeable iterator holds a database cursor, so it is closed in
					// finally even when reading the cover fails.
					try {
						coverIterator.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
					adapterMagazines.addNewspaper(publication);
					adapterMagazines.notifyDataSetChanged();
					LibraryFragment.countItemsLibrary++;				
			}
		}
	}


	/**
	 * Needs a UserSettings row with UserSettings.SETTINGS_ID; with none, get(0) throws
	 * IndexOutOfBoundsException. The settings-lists-loaded flag is set and written back on every
	 * creation.
	 */
	private void loadDao() {
		newspaperDao = getHelper().getNewspaperRuntimeDao();
		newspaperCategoryDao = getHelper().getNewspaperCategoryRuntimeDao();
		newspaperCoverDao = getHelper().getNewspaperCoverRuntimeDao();
		userSettingsDao = getHelper().getUserSettingsRuntimeDao();
		userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);
		userSettings.setSettingsListsLoaded(true);
		userSettingsDao.update(userSettings);
	}

	/**
	 * The filter is asked to run with the fixed text "Filtering"; what it keeps is decided by the
	 * adapter's own filter.
	 */
	private void filterLibrary() {
		adapterMagazines.getFilter().filter("Filtering");
		adapterMagazines.notifyDataSetChanged();
		
		if (BaseServerManager.isDebug){
			Log.i(BaseUtils.TAG,"adapter magazines size 3: "+ adapterMagazines.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	//******* ITEM CLICK ON THE LIST VIEW *********
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	}

	/** activate the more option button **/
	private void activateMoreOptionButtons() {
		// btnSettings is an inherited field, and the adapter hides and shows it separately through
		// its own lookup of the same id.
		btnSettings = (ImageView) layoutParent.findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseUtils.goToActivity(activity, getSettingsActivity);
			}
		});
	}

	/**
	 * Entering edit mode needs at least one item in the adapter. It shows cancel, hides delete and
	 * settings, and from then on the adapter's getView switches the header.
	 */
	private void activateEditModeButtons() {
		btnDeletePublications = (ImageView) layoutParent.findViewById(R.id.btnDeletePublication);
		chkDeletePublications = (TextView) layoutParent.findViewById(R.id.chkDeletePublication);
		chkSelectAllPublications = (CheckBox) layoutParent.findViewById(R.id.chkSelectAllPublication);
		textCancel = (CustomTextView) layoutParent.findViewById(R.id.txtCancelLibrary);
		layoutHeaderLibrary = (LinearLayout) layoutParent.findViewById(R.id.layoutHeaderLibrary);
		btnEditPublications = (TextView) layoutParent.findViewById(R.id.btnEditPublication);

		//****edit btns on click listeners ****
		btnEditPublications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterMagazines.getNewspapers().size() != 0) {
					btnEditPublications.setVisibility(View.GONE);
					textCancel.setVisibility(View.VISIBLE);
					chkDeletePublications.setVisibility(View.GONE);
					adapterMagazines.setEditMode(true);
					btnSettings.setVisibility(View.GONE);
				}
			}
		});
		
		// Uses the count from addAllPublicationsToAdapter, so this must run after the load.
		if (countItemsLibrary == 0) {
			btnEditPublications.setVisibility(View.GONE);
		} else {
			btnEditPublications.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The inherited share layer is closed whenever the fragment resumes, so it never stays
		// open on return.
		if (slidingLayerShare.isOpened()) {
			slidingLayerShare.closeLayer(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The session opens with the API key string from resources and is closed in onStop with
		// the same activity.
		FlurryAgent.onStartSession(activity, getResources().getString(R.string.flurry_api_key));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}

}
