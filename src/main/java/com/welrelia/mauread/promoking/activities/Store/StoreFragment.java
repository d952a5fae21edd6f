/*
 * Shows a grid or list of publications read from the local database, either every catalog or only
 * those of one brand, and refreshes it from the server when first shown and on each swipe. When
 * the last item comes into view it fetches the next page. initFragment wires views, DAOs and
 * listeners. pullToRefreshPublicationList runs a background thread that fetches publications and
 * then store info, and every path ends in populateAdapter, which rebuilds the list on the UI
 * thread and shows either the store tab with its map or the advert pager. Many fields are static
 * and shared with StoreFragmentActivity, LibraryFragment and the download service. onStart binds
 * the download and billing services, and the download connection opens or downloads an
 * advert-linked publication.
 */
package com.welrelia.mauread.promoking.activities.Store;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.slidinglayer.SlidingLayer;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.GenericGridFragment;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragment;
import com.welrelia.mauread.promoking.activities.Library.LibraryFragmentActivity;
import com.welrelia.mauread.promoking.activities.Setting.SettingsMainActivity;
import com.welrelia.mauread.promoking.activities.Store.Catalog.AdvertDetailActivity;
import com.welrelia.mauread.promoking.activities.Store.Catalog.CatalogAdapter;
import com.welrelia.mauread.promoking.callbacks.CatalogTabListener;
import com.welrelia.mauread.promoking.callbacks.ContentMapListener;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCategory;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.database.entities.Store;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.mupdf.MuPDFActivity;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.advertisement.AdvertServerManager;
import com.welrelia.mauread.promoking.server.advertisement.data.Advertisement;
import com.welrelia.mauread.promoking.server.publication.PublicationServerManager;
import com.welrelia.mauread.promoking.server.publication.data.StoreInfoResponse;
import com.welrelia.mauread.promoking.services.PublicationDownloadService;
import com.welrelia.mauread.promoking.views.BannerHolderView;
import com.welrelia.mauread.promoking.views.CatalogTab;
import com.welrelia.mauread.promoking.views.ContentMap;
import com.welrelia.mauread.promoking.views.StorePhones;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Fields such as activity, layoutParent, mSwipeRefreshLayout, slidingLayerShare, btnToggleMenu,
 * btnSettings and isLoadingNewspaperRefresh are not declared here and come from
 * GenericGridFragment. activity is static, because the static methods below use it.
 */
public class StoreFragment extends GenericGridFragment {

	/**
	 * Bundle keys under which onSaveInstanceState stores mHeaderDisplay and mAreMarginsFixed, and
	 * from which initFragment reads them back after recreation.
	 */
	private static final String KEY_HEADER_POSITIONING = "key_header_mode";
	private static final String KEY_MARGINS_FIXED = "key_margins_fixed";


	/**
	 * These view references are static, so they point at the views of whichever instance ran
	 * initFragment last, and code with no instance at hand can reach them.
	 */
	public static CatalogTab catalogTab;
	public static StorePhones storePhones;

	public static AutoScrollViewPager advertViewpager;

	public static ContentMap contentMap;
	public static LinearLayout mapContainer;

	/**
	 * The current brand's stores as read by setCatalogTab(). It is set to null when the advert
	 * layout is chosen and before a brand refresh starts.
	 */
	public static List<Store> stores;

	public static RelativeLayout imgOverlayDialog;

	/**
	 * A null brandCode means all catalogs: the all-publications URL, the cache key "all", the
	 * title "ALL CATALOGS" and no brand filter in hasBrand.
	 */
	public static String brandCode;
	public static String brandName;

	public static UiLifecycleHelper uiHelper;

	/**
	 * Set by mServiceConn once the billing service connects, and set back to null when it
	 * disconnects.
	 */
	public static IInAppBillingService mService;

	public static PublicationDownloadService downloadService;

	/**
	 * A new list is made only when the field is null or empty, so a non-empty list left by an
	 * earlier instance is kept.
	 */
	public static List<Publication> downloadInProgressList;

	public static RecyclerView recyclerView;

	public static CatalogAdapter catalogAdapter;

	/**
	 * True from the start of a refresh thread until populateAdapter or the back path in onResume
	 * clears it. While it is true, a swipe only stops the spinner.
	 */
	public static boolean isRefreshingPublication = false;
	/**
	 * Per instance, unlike the static fields. The cached list and the first, unforced server
	 * refresh therefore run once per fragment instance.
	 */
	private boolean freshActivity = true;

	int contenMapHeight = -1;

	public RuntimeExceptionDao<Publication, Integer> newspaperDao;
	public RuntimeExceptionDao<PublicationCategory, Integer> newspaperCategoryDao;
	public RuntimeExceptionDao<PublicationCover, Integer> newspaperCoverDao;
	public RuntimeExceptionDao<Category, Integer> categoryListDao;

	RelativeLayout layoutOverlay;

	/**
	 * Read from the saved state or from resource defaults in initFragment, and written back in
	 * onSaveInstanceState.
	 */
	private int mHeaderDisplay;
	private boolean mAreMarginsFixed;

	/**
	 * One list object is reused. getPublicationsFromDB clears it, refills it and returns it, so a
	 * list a caller got earlier changes on the next call. retrieveCachedPublications appends to it
	 * without clearing.
	 */
	private ArrayList<Publication> categoryPublications = new ArrayList<>();
	private List<Publication> allPublications;
	/**
	 * Tracks the download service binding. onStart binds both services only while this is false.
	 */
	private boolean mBound = false;

	public RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;

	/**
	 * Static connection for the in-app billing service. It converts the binder into the
	 * IInAppBillingService stub interface and clears mService on disconnect.
	 */
	public static ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			if (BaseServerManager.isDebug) {
				Log.i(BaseUtils.TAG, "in-app purchase on service disconnected");
			}
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			if (BaseServerManager.isDebug) {
				Log.i(BaseUtils.TAG, "in-app purchase on service connected");
			}
		}
	};

	/**
	 * When isAds is true, the next download-service connection opens or downloads adsPublicationId
	 * and then sets isAds back to false. The default id -1 is used as is.
	 */
	public static boolean isAds = false;
	public static String adsBrandCode = "";
	public static int adsPublicationId = -1;

	/**
	 * When refreshFragment is true, the next onResume cancels every entry in the download
	 * service's in-progress list, sets localLoad to false and clears this flag.
	 */
	public static boolean refreshPublicationActivity = false;
	public static boolean refreshFragment = false;

	public static boolean localLoad = true;

	/**
	 * Set in onPause. onResume acts on it only when the loading view is still visible.
	 */
	public static boolean isFromBack = false;
	/**
	 * URL of the next page of publications. onLoadMoreItems pages only while it is non-empty, and
	 * onDetach empties it so a later instance does not go on with an old page.
	 */
	public static String nextPublicationURL = "";
	public static SlidingMenu menu;
	public UserSettings userSettings;

	/**
	 * Only "index" is put into the arguments. initFragment reads the brand code and name under
	 * other keys, so an instance made only this way shows all catalogs.
	 */
	public static StoreFragment newInstance(int index) {
		StoreFragment f = new StoreFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		// Marks the host activity's result as OK as soon as the fragment is created.
		getActivity().setResult(Activity.RESULT_OK);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every view lookup in initFragment goes through layoutParent, so it has to be inflated
		// before initFragment runs.
		layoutParent = inflater.inflate(R.layout.fragment_store, container, false);

		return layoutParent;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		// initFragment runs here rather than in onCreateView because it needs the activity, for
		// example to find the loading view in the activity's own layout.
		initFragment(savedInstanceState);
	}

	private void initFragment(Bundle savedInstanceState) {
		activity = this.getActivity();
		// The helper is shared with StoreFragmentActivity through a static field. Its session
		// callback stores the session in mSession, and onDestroy releases it.
		uiHelper = StoreFragmentActivity.uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		// A missing arguments bundle throws here. The exception is printed and initialisation goes
		// on.
		try {
			brandCode = this.getArguments().getString(BaseUtils.ARGUMENT_CATEGORY_CODE);
			brandName = this.getArguments().getString(BaseUtils.ARGUMENT_CATEGORY_NAME);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// layoutOverlay is looked up before the share layer is built because the layer's open and
		// close listener toggles it.
		layoutOverlay = (RelativeLayout) layoutParent.findViewById(R.id.layoutOverlay);

		inflateSlidingLayerShare();

		// loadDao has to run before retrieveCachedPublications and before any swipe, since both
		// use newspaperDao, userSettingsDao and userSettings.
		loadDao();

		categoryListDao = getHelper().getCategoryListRuntimeDao();

		if (downloadInProgressList == null || downloadInProgressList.size() <= 0) {
			downloadInProgressList = new ArrayList<>();
		}

		recyclerView = new RecyclerView(getActivity());
		recyclerView = (RecyclerView) layoutParent.findViewById(R.id.recycler_view);

		catalogTab = (CatalogTab) layoutParent.findViewById(R.id.catalog_tab);
		storePhones = (StorePhones) layoutParent.findViewById(R.id.stores_number);
		advertViewpager = (AutoScrollViewPager) layoutParent.findViewById(R.id.viewPager);
		mapContainer = (LinearLayout) layoutParent.findViewById(R.id.map_container);

		// This empty adapter is not attached to recyclerView here. populateAdapter attaches an
		// adapter once data is read.
		catalogAdapter = new CatalogAdapter(activity, new ArrayList<Publication>());
		// The loading view is in the activity's layout, not the fragment's, so it is looked up
		// through getActivity().
		loadingView = getActivity().findViewById(R.id.layoutLoadingView);
		emptyView = layoutParent.findViewById(R.id.layoutEmptyView);
		catalogAdapter.setLoadingProgress((RelativeLayout) getActivity().findViewById(R.id.layoutLoadingView));
		catalogAdapter.setEmptyView(emptyView);

		final int numOfGridColumns = getResources().getInteger(R.integer.store_num_columns);

		// The banner pager is half the screen width tall. For example, a screen 1080 pixels wide
		// gives a 540-pixel pager.
		advertViewpager.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 2;
		advertViewpager.setMinimumHeight(advertViewpager.getWidth() / 3);

		if (numOfGridColumns > 1) {
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), numOfGridColumns);
			recyclerView.setLayoutManager(layoutManager);

			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Item 0 takes two spans and every other item takes one. With 3 columns, item
					// 0 fills two cells and item 1 sits beside it. With 2 columns, item 0 fills
					// its row alone.
					return position == 0 ? 2 : 1;
				}
			});
		}
		else {

			recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		}


		// With no item animator, adapter updates redraw items without change animations.
		recyclerView.setItemAnimator(null);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Fires only when the list can still scroll up but not down, that is at the bottom
				// after some scrolling. A list short enough to fit on screen never triggers
				// loading more.
				if (recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
					Log.i(BaseUtils.TAG, "onScrolltoBottom " + dx + " " + dy);
					onScrolledToBottom();
				}
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) layoutParent.findViewById(R.id.swipeRefresh);

		mSwipeRefreshLayout.setDistanceToTriggerSync(250);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_color,
				R.color.mauread_grey_light,
				R.color.primary_color,
				R.color.status_bar_color);

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// userSettings is reloaded from the database before the refresh decision.
				userSettingsDao.refresh(userSettings);
				userSettings.isSettingsListsLoaded();
				if (!isRefreshingPublication) {

					pullToRefreshPublicationList(true);
				}
				else {
					mSwipeRefreshLayout.setRefreshing(false);
				}

			}
		});

		// On the first init the stored rows show at once. The unforced refresh may then still
		// answer from the database if this brand was already fetched.
		if (freshActivity) {
			retrieveCachedPublications();

			pullToRefreshPublicationList(false);

			freshActivity = false;
		}

		btnToggleMenu = (ImageView) layoutParent.findViewById(R.id.btnToggleMenu);
		btnToggleMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menu.toggle();
			}
		});

		activateAppBarOptions();
		updateTitleCategoryText();

		imgOverlayDialog = (RelativeLayout) layoutParent.findViewById(R.id.imgOverlay);

		RelativeLayout layoutHeader = (RelativeLayout) layoutParent.findViewById(R.id.layoutHeader);
		ViewTreeObserver observer = layoutHeader.getViewTreeObserver();
		// The listener is never removed, so it resets the blur engine's action bar height on every
		// layout pass of the header.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				BlurDialogEngine.actionBarHeight = 0;
			}
		});

		// Restored values win, and the resource defaults cover both a missing key and a fresh
		// start.
		if (savedInstanceState != null) {
			mHeaderDisplay = savedInstanceState.getInt(KEY_HEADER_POSITIONING,
					getResources().getInteger(R.integer.default_header_display));
			mAreMarginsFixed = savedInstanceState.getBoolean(KEY_MARGINS_FIXED,
					getResources().getBoolean(R.bool.default_margins_fixed));
		}
		else {
			mHeaderDisplay = getResources().getInteger(R.integer.default_header_display);
			mAreMarginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);
		}
	}

	protected void addHomeGridFragment(boolean replace, Category category) {
	}

	/**
	 * alreadyCheckedLoadMore stops repeated bottom events from starting parallel loads. It is reset
	 * once a page has loaded or its request has failed, and when there is no next page URL.
	 */
	public void onScrolledToBottom() {
		Log.i(BaseUtils.TAG, "onScroll to bottom");
		// The guard is set on the UI thread before any thread starts, so repeated bottom events
		// arriving before the page loads start nothing more.
		if (!alreadyCheckedLoadMore) {
			alreadyCheckedLoadMore = true;
			// onLoadMoreItems starts its own thread for the request, so this thread only checks
			// the URL and starts that one.
			new Thread(new Runnable() {
				@Override public void run() {
					onLoadMoreItems();
				}
			}).start();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_HEADER_POSITIONING, mHeaderDisplay);
		outState.putBoolean(KEY_MARGINS_FIXED, mAreMarginsFixed);
	}

	private void retrieveCachedPublications() {
		if (BaseServerManager.isDebug) {
			Log.i(BaseUtils.TAG, " show cached allPublications");
		}
		// Unlike getPublicationsFromDB, this takes every row, with no brand or deleted filter.
		allPublications = newspaperDao.queryForAll();

		Collections.sort(allPublications, new Comparator<Publication>() {
			@Override
			public int compare(Publication entry0, Publication entry1) {
				// The arguments are swapped, so the newest start date comes first. For start dates
				// 100 and 200, compare(100, 200) is Long.compare(200, 100) = 1, so 200 sorts
				// first.
				return Long.compare(entry1.getStartDate(), entry0.getStartDate());
			}
		});

		for (Publication publication : allPublications) {

			ForeignCollection<PublicationCover> coverCollection = publication.getCoverImage();
			// Only the first cover is attached. The finally block closes the iterator, and with it
			// its database cursor, even if reading the cover throws.
			CloseableIterator<PublicationCover> coverIterator = coverCollection.closeableIterator();
			try {
				if (coverIterator.hasNext()) {
					PublicationCover cover = coverIterator.next();
					publication.setCover(cover);
				}
			}
			finally {
				try {
					coverIterator.close();
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
			}

			categoryPublications.add(publication);

		}


	}

	protected void inflateSlidingLayerShare() {
		slidingLayerShare = (SlidingLayer) layoutParent.findViewById(R.id.slidingLayerShare);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so its own layout params are ignored and the layer's params are
		// set just below.
		View view = inflater.inflate(R.layout.sliding_layer_share_publication, null);
		slidingLayerShare.addView(view);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) slidingLayerShare.getLayoutParams();
		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		slidingLayerShare.setLayoutParams(rlp);

		slidingLayerShare.setOffsetWidth(0);
		slidingLayerShare.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			@Override
			public void onOpen() {
				// The overlay is shown while the share layer opens and hidden as it closes.
				layoutOverlay.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClose() {
				layoutOverlay.setVisibility(View.GONE);
			}

			@Override
			public void onOpened() {

			}

			@Override
			public void onClosed() {

			}
		});

		slidingLayerShare.findViewById(R.id.imgFacebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uses the native share dialog when it can be shown and falls back to the web
					// feed dialog otherwise. Any exception on either path, such as a missing
					// publication, ends in the install toast.
					if (FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
						FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
								.setName(StoreFragmentActivity.sharePublication.getTitle())
								.setLink(Utils.shareURL)
								.setDescription("" + StoreFragmentActivity.sharePublication.getDescription())
								.setPicture("http://images.example/banner.png")
								.build();

						// Tracking the pending call lets uiHelper deliver the dialog's result when
						// control comes back to the app.
						uiHelper.trackPendingDialogCall(shareDialog.present());
					}
					else {
						publishFeedDialog(activity, StoreFragmentActivity.sharePublication.getPublicationId(), StoreFragmentActivity.sharePublication.getTitle());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Please install Facebook App to share.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		slidingLayerShare.findViewById(R.id.imgSMS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				// An "sms:" URI with no number opens the messaging app, with the share URL filled
				// in as the message body.
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", Utils.shareURL);
				try {
					startActivity(sendIntent);
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Please install an SMS App to share.", Toast.LENGTH_SHORT).show();

				}
			}
		});

		slidingLayerShare.findViewById(R.id.imgMail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A mailto URI with no address opens a mail composer, with the share URL as the
				// subject.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.shareURL);
				try {
					startActivity(emailIntent);
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Please install Gmail App to share.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		slidingLayerShare.findViewById(R.id.imgFacebookMsg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, Utils.shareURL);
				sendIntent.setType("text/plain");
				// Limits the intent to one package. If that package is absent, startActivity
				// throws ActivityNotFoundException and the toast is shown.
				sendIntent.setPackage("com.facebook.orca");
				try {
					startActivity(sendIntent);
					activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "Please install Facebook Messenger.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Each initialisation takes the session's share URL for the share layer, marks the settings
	 * lists as loaded and clears the first-time flag, and writes both back.
	 */
	private void loadDao() {
		newspaperDao = getHelper().getNewspaperRuntimeDao();
		newspaperCategoryDao = getHelper().getNewspaperCategoryRuntimeDao();
		newspaperCoverDao = getHelper().getNewspaperCoverRuntimeDao();
		userSettingsDao = getHelper().getUserSettingsRuntimeDao();

		// get(0) throws if no settings row with SETTINGS_ID exists, so that row must already be in
		// the database.
		List<UserSettings> listUserSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID);
		userSettings = listUserSettings.get(0);
		Utils.shareURL = userSettings.getShareURL();
		userSettings.setSettingsListsLoaded(true);
		userSettings.setIsFirstTime(false);
		userSettingsDao.update(userSettings);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity = getActivity();

		// Only one of these three branches runs per resume. The adapter refresh and the map resume
		// after them run every time.
		if (refreshFragment) {

			try {
				if (PublicationDownloadService.listPublicationsDownloading != null) {
					// Cancels each publication currently downloading. An exception, such as the
					// list changing meanwhile, is printed and the flags are still reset.
					for (int i = 0; i < PublicationDownloadService.listPublicationsDownloading.size(); i++) {
						PublicationDownloadService.listPublicationsDownloading.get(i).cancel();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			localLoad = false;

			refreshFragment = false;
		}
		else if (LibraryFragment.deletedPublication) {
			catalogAdapter.notifyDataSetChanged();
			LibraryFragment.deletedPublication = false;
		}
		else if (isFromBack && getActivity().findViewById(R.id.layoutLoadingView).getVisibility() == View.VISIBLE) {
			isRefreshingPublication = false;
			isLoadingNewspaperRefresh = false;
			userSettings.setSettingsListsLoaded(true);
			mSwipeRefreshLayout.setRefreshing(false);
			if (catalogAdapter == null || catalogAdapter.getItemCount() == 0) {
				loadingView.setVisibility(View.VISIBLE);
			}
			else {
				loadingView.setVisibility(View.GONE);

			}
			isFromBack = false;
		}

		if(catalogAdapter != null){
			catalogAdapter.notifyDataSetChanged();
		}

		// The map is resumed only while its container is on screen.
		if (contentMap != null && mapContainer.getVisibility() == View.VISIBLE) {
			contentMap.onResume();
		}
	}

	private void updateTitleCategoryText() {
		final TextView txtAccueil = (TextView) layoutParent.findViewById(R.id.txtActionBarHeader);
		if (brandCode != null) {
			txtAccueil.setText(brandName.toUpperCase());
		}
		else {
			txtAccueil.setText("ALL CATALOGS");
		}
	}

	private boolean hasBrand(Publication publication, String brandCode) {
		// A null brandCode matches every publication. Otherwise the match ignores case, so "abc"
		// matches "ABC".
		return (brandCode == null || publication.getBrandCode().equalsIgnoreCase(brandCode));
	}


	/**
	 * Called from onDetach. Each of the three worker threads is interrupted and its field set to
	 * null. An interrupt only sets the thread's flag or wakes a blocking call, so a running
	 * request may still finish and call back.
	 */
	private void stopRunningThreads() {

		if (BaseServerManager.isDebug) {
			Log.i(BaseUtils.TAG, "Check interrupt onDetach");
		}

		try {
			if (threadRefreshPublication != null) {
				if (BaseServerManager.isDebug) {
					Log.i(BaseUtils.TAG, "Interrupt refresh publication");
				}
				threadRefreshPublication.interrupt();

				threadRefreshPublication = null;
			}
			if (threadRetrievePublicationDownloadSync != null) {
				if (BaseServerManager.isDebug) {
					Log.i(BaseUtils.TAG, "Interrupt refresh publication sync download sync");
				}
				threadRetrievePublicationDownloadSync.interrupt();
				threadRetrievePublicationDownloadSync = null;
			}

			if (threadLoadMore != null) {
				if (BaseServerManager.isDebug) {
					Log.i(BaseUtils.TAG, "Interrupt refresh load more");
				}
				threadLoadMore.interrupt();
				threadLoadMore = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected View btnOpenLibrary;

	private void activateAppBarOptions() {
		btnOpenLibrary = layoutParent.findViewById(R.id.btnOpenLibrary);
		btnOpenLibrary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both buttons start their screens through BaseUtils.goToActivity, passing the
				// shared activity field.
				BaseUtils.goToActivity(activity, LibraryFragmentActivity.class);
			}
		});


		btnSettings = (ImageView) layoutParent.findViewById(R.id.btnSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BaseUtils.goToActivity(activity, SettingsMainActivity.class);
			}
		});
	}

	Thread threadRefreshPublication;
	Thread threadRetrievePublicationDownloadSync;
	Thread threadLoadMore;

	View loadingView, emptyView;

	static PublicationServerManager serverManager;

	public void pullToRefreshPublicationList(final boolean forceRefresh) {
		// A new static server manager is created on each refresh, and the callbacks below use
		// whichever one is current.
		serverManager = new PublicationServerManager(StoreFragmentActivity.activity);

		// The Handler is bound to the calling thread's looper, so the thread is created and
		// started only after the current message finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				threadRefreshPublication = new Thread(new Runnable() {
					@Override
					public void run() {

						// These flags are set on the worker thread and cleared by populateAdapter
						// on the UI thread.
						isLoadingNewspaperRefresh = true;
						isRefreshingPublication = true;

						// The settings row is saved with settingsListsLoaded false.
						// populateAdapter sets it back to true only on the in-memory object.
						userSettingsDao.refresh(userSettings);
						userSettings.setSettingsListsLoaded(false);
						userSettingsDao.update(userSettings);

						// Views can be changed only on the UI thread, so the loading view is shown
						// through runOnUiThread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								StoreFragmentActivity.activity.findViewById(R.id.layoutLoadingView).setVisibility(View.VISIBLE);
							}
						});

						try {

							String url;
							String brandCompare;
							// With no brand, the all-publications URL and the key "all" are used
							// and the advert layout is chosen. With a brand, stores is cleared,
							// the brand URL is used and the advert pager is hidden.
							if (brandCode == null) {
								url = serverManager.getUrlPublicationsList();
								brandCompare = "all";
								setAdvert();

							}
							else {
								stores = null;
								url = serverManager.getUrlPublicationsByBrandList(brandCode);
								brandCompare = brandCode;

								setStoreMap();

							}

							// A brand already in brandLoaded is shown from the database unless the
							// refresh is forced. For example, a second visit to brand X without a
							// swipe reads locally, and a swipe goes to the server.
							if (!forceRefresh && StoreFragmentActivity.brandLoaded != null && StoreFragmentActivity.brandLoaded.contains(brandCompare)) {
								populateAdapter();

								Log.i("Store Fragment", "fetch locally");
							}
							else {
								Log.i("Store Fragment", "fetch from server");
								StoreFragmentActivity.brandLoaded.add(brandCompare);
								final String publicationsUrl = url;
								serverManager.retrieveAllPublication(url, brandCode, true, new PublicationServerManager.PublicationServerListener() {
									@Override
									public void onSuccess(List<Publication> publications) {
										// The adapter is filled only once store info has
										// answered; after a store info error the stored
										// publications are shown.
										serverManager.storeInfo(brandCode, storeInfoListener);
									}

									@Override
									public void onError(int errorCode) {
										Log.e("promoking", "retrieve publication errorCode: " + errorCode);
										final PublicationServerManager.PublicationServerListener listener = this;
										// The error handler may validate and retry the same URL
										// with this same listener. Apart from a 403, the adapter
										// is also filled from the database right away.
										ErrorHandling.handleErrorResponse(getActivity(), -1, errorCode, new ErrorHandling.ErrorHandlingListener() {
											@Override
											public void onValidated() {
												serverManager.retrieveAllPublication(publicationsUrl, brandCode, true, listener);
											}

											@Override
											public void onError() {

											}
										});
										if (errorCode != 403)
											populateAdapter();
									}
								});
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				threadRefreshPublication.start();
			}
		});
	}

	/**
	 * On success the adapter is filled. On error the handler either retries store info or, through
	 * its own onError, fills the adapter from the database.
	 */
	PublicationServerManager.StoreInfoListener storeInfoListener = new PublicationServerManager.StoreInfoListener() {
		@Override
		public void onSuccess(List<StoreInfoResponse.Store> storeList) {
			populateAdapter();
		}

		@Override
		public void onError(int statusCode) {
			final PublicationServerManager.StoreInfoListener listener = this;
			ErrorHandling.handleErrorResponse(getActivity(), -1, statusCode, new ErrorHandling.ErrorHandlingListener() {
				@Override
				public void onValidated() {
					serverManager.storeInfo(brandCode, listener);
				}

				@Override
				public void onError() {
					populateAdapter();
				}
			});
		}
	};

	/**
	 * Runs on the UI thread from populateAdapter. A brand with stores in the database gets the
	 * store tab and the pager is hidden. Any other case shows the banner and the advert layout.
	 */
	private void setCatalogTab() {
		stores = null;
		if (brandCode != null) {
			stores = getStoreDao(activity).queryForEq("brandCode", brandCode);
		}
		if (stores != null && stores.size() > 0) {
			BannerHolderView.setVisibility(false);
			setStoreMap();

			setCatalogTab(stores);
			catalogTab.setVisibility(View.VISIBLE);
		}
		else {
			BannerHolderView.setVisibility(true);
			setAdvert();
		}
	}

	/**
	 * Posted to the UI thread because pullToRefreshPublicationList calls it from its worker
	 * thread.
	 */
	private void setStoreMap() {

		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				advertViewpager.setVisibility(View.GONE);

			}
		});
	}

	private void setAdvert() {

		stores = null;

		catalogTab.setVisibility(View.GONE);
	}

	/**
	 * Static, so it starts the advert screen through the static activity field and passes the
	 * advertisement URL under ADVERT_URL.
	 */
	public static void startAdvertActivity(Advertisement advert) {
		String url = advert.advertisementUrl;
		Intent intent = new Intent(activity, AdvertDetailActivity.class);

		Bundle extras = new Bundle();
		extras.putString(AdvertDetailActivity.ADVERT_URL, url);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	AdvertServerManager advertServerManager;

	void populateAdapter() {
		// Callers include network callbacks that may run after the fragment is detached, when
		// getActivity() returns null. In that case only an error is logged.
		activity = getActivity();

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final List<Publication> publicationList = getPublicationsFromDB();

					// An adapter that already has items is updated in place. An empty one is
					// replaced by a new adapter built from the list. For example, the empty
					// adapter from initFragment is replaced on the first load.
					if (catalogAdapter != null && catalogAdapter.getItemCount() > 0) {
						catalogAdapter.updateAdapter(publicationList);
					}
					else {
						catalogAdapter = new CatalogAdapter(activity, publicationList);
						recyclerView.setAdapter(catalogAdapter);
					}

					// Ends the refresh: the swipe is allowed again, the spinner stops and the
					// empty view is checked against the new items.
					isRefreshingPublication = false;
					isLoadingNewspaperRefresh = false;
					userSettings.setSettingsListsLoaded(true);
					mSwipeRefreshLayout.setRefreshing(false);
					recyclerView.setAdapter(catalogAdapter);
					catalogAdapter.checkEmptyView(emptyView);
					loadingView.setVisibility(View.GONE);

					setCatalogTab();
				}
			});
		}
		else {
			Log.e("promoking", "null activity", new Exception("activity is null when populating adapter"));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Read by onResume to tell a return to this screen apart from the first resume.
		isFromBack = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		stopRunningThreads();
		// Clearing the next-page URL stops a later instance from going on with this instance's
		// paging.
		nextPublicationURL = "";

	}

	/**
	 * Only logs. List loading is driven by the RecyclerView scroll listener, not by this
	 * AbsListView callback.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.i(BaseUtils.TAG, "onScroll");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Guard shared by onScrolledToBottom and onLoadMoreItems so that only one page request runs at
	 * a time.
	 */
	protected boolean alreadyCheckedLoadMore = false;

	private void onLoadMoreItems() {

		if (BaseServerManager.isDebug) {
			Log.i(BaseUtils.TAG, "onLoadmore ");
		}
		// With no next URL there is nothing to load, and the guard is released right away so a
		// later page can still be asked for.
		if (nextPublicationURL != null && nextPublicationURL.length() > 0) {
			final PublicationServerManager serverManager = new PublicationServerManager(activity);
			threadLoadMore = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (BaseServerManager.isDebug) {
							Log.i(BaseUtils.TAG, "retrieve publication on load more url: " + nextPublicationURL);
						}
						serverManager.retrieveAllPublication(nextPublicationURL, brandCode, false, new PublicationServerManager.PublicationServerListener() {
							@Override
							public void onSuccess(List<Publication> publications) {
								// The new page is appended to the adapter and the guard is
								// released for the next bottom event.
								catalogAdapter.loadMore(publications);
								alreadyCheckedLoadMore = false;
							}

							@Override
							public void onError(int errorCode) {
								Log.e("publication", "load more errorCode: " + errorCode);
								// The guard is released before error handling, so a later bottom
								// scroll can retry even if the handler does not.
								alreadyCheckedLoadMore = false;
								final PublicationServerManager.PublicationServerListener listener = this;
								ErrorHandling.handleErrorResponse(getActivity(), -1, errorCode, new ErrorHandling.ErrorHandlingListener() {
									@Override
									public void onValidated() {
										serverManager.retrieveAllPublication(nextPublicationURL, brandCode, false, listener);
									}

									@Override
									public void onError() {

									}
								});
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			threadLoadMore.start();
		}
		else {
			if (BaseServerManager.isDebug) {
				Log.i("Mauread", "no load more: url: " + nextPublicationURL);
			}
			alreadyCheckedLoadMore = false;
		}
	}

	public List<Publication> getPublicationsFromDB() {
		allPublications = newspaperDao.queryForAll();

		Collections.sort(allPublications, new Comparator<Publication>() {
			@Override
			public int compare(Publication entry0, Publication entry1) {
				return Long.compare(entry1.getStartDate(), entry0.getStartDate());
			}
		});

		categoryPublications.clear();


		for (Publication publication : allPublications) {
			// Kept when the publication is not deleted from the CMS, or is deleted but still in
			// progress, and when its brand matches. A deleted publication that is not in progress
			// is dropped.
			if ((!publication.isDeletedFromCMS() || (publication.isDeletedFromCMS() && publication.isInProgress()))
					&& hasBrand(publication, brandCode)) {

				ForeignCollection<PublicationCover> coverCollection = publication.getCoverImage();
				CloseableIterator<PublicationCover> coverIterator = coverCollection.closeableIterator();
				try {
					if (coverIterator.hasNext()) {

						PublicationCover cover = coverIterator.next();
						publication.setCover(cover);
					}
				}
				finally {
					try {
						coverIterator.close();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}

				categoryPublications.add(publication);
			}
		}
		// Returns the shared categoryPublications list, newest first, with covers attached.
		return categoryPublications;
	}

	public void setCatalogTab(final List<Store> storeList) {
		if (catalogTab != null) {
			// Catalog click hides and empties the map container and shows the list again. Store
			// info click hides the list and builds the map from storeList.
			catalogTab.setCatalogTabListener(new CatalogTabListener() {
				@Override
				public void onCatalogClick() {
					mapContainer.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					mapContainer.removeAllViews();
				}

				@Override
				public void onStoreInfoClick() {
					mSwipeRefreshLayout.setVisibility(View.GONE);
					// contentMap is static, so the map view is created once and reused by later
					// instances.
					if (contentMap == null) {
						contentMap = new ContentMap(activity);
					}
					// The map is set up only while its container is hidden, so a second tap while
					// it shows adds no duplicate markers.
					if (mapContainer.getVisibility() == View.GONE) {
						mapContainer.setVisibility(View.VISIBLE);
						if (contentMap.isDetailDrawerOpened()) {
							contentMap.closeDetailDrawer();
						}

						contentMap.setStorePhones(storePhones);
						contentMap.clearMarker();

						if (storeList != null && storeList.size() > 0) {
							for (Store store : storeList) {
								contentMap.addMarker(store, false);
							}
						}

						// A view can have only one parent, so the map is removed from its old
						// container before it is added to this one.
						ViewGroup parent = (ViewGroup) contentMap.getParent();
						if (parent != null) {
							parent.removeAllViews();
						}

						mapContainer.addView(contentMap);

						// Zooms to the first store at level 10, or uses zoom level 10 alone when
						// there is no store.
						if (storeList != null && storeList.size() > 0) {
							LatLng latLng = new LatLng(storeList.get(0).getLocationLat(),
									storeList.get(0).getLocationLong());
							contentMap.zoom(latLng, 10);
						}
						else {
							contentMap.zoom(10);
						}

						contentMap.setContentMapListener(new ContentMapListener() {
							@Override
							public void call(String number) {
								StoreFragment.this.callPhone(number);
							}

							@Override
							public void getDirection(LatLng location) {
								contentMap.navigation(location);
							}
						});

					}
				}
			});
		}
		else {
			// A null tab is only logged with a stack trace, and nothing is thrown to the caller.
			try {
				throw new Exception("catalog tab is null in storefragment");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String callingNumber;
	void callPhone(String number) {
		// ACTION_CALL needs the CALL_PHONE permission. Without it, the number is kept in
		// callingNumber and the permission is requested with code 100, and
		// onRequestPermissionsResult calls this method again.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		callingNumber = number;
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
		}
		else {
			activity.startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Both services are bound through the application context. The billing bind runs only
			// while the download service is not yet connected.
			if (!mBound) {
				activity.getApplicationContext()
						.bindService(new Intent(activity.getApplicationContext(),
								PublicationDownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
				// Play's billing service, which sets mService through mServiceConn.
				Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				billingIntent.setPackage("com.android.vending");
				activity.getApplicationContext().bindService(billingIntent, mServiceConn, Context.BIND_AUTO_CREATE);
				if (BaseServerManager.isDebug) {
					Log.i("Mauread", "bind service bound");
				}
			}
		}
		catch (Exception e) {
			if (BaseServerManager.isDebug) {
				Log.i("Mauread", "unable to bound");
			}
		}

		// Starts an analytics session with the key from resources on each start.
		FlurryAgent.onStartSession(activity, getResources().getString(R.string.flurry_api_key));
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			PublicationDownloadService.PublicationDownloadServiceBinder binder = (PublicationDownloadService.PublicationDownloadServiceBinder) service;
			// The local binder hands back the service instance itself.
			downloadService = binder.getService();
			if (downloadService == null) {
				downloadService.onCreate();
			}
			mBound = true;
			if (BaseServerManager.isDebug) {
				Log.i("Mauread", "download service connected");
			}

			// The download queue is started on every connection, before any advert handling.
			downloadService.startDownloadQueue(activity);

			// An advert-linked publication is opened when its PDF is stored and complete, or
			// downloaded when that is allowed. If it is not in the database yet, it is requested
			// from the server and downloaded when it arrives, if that is allowed.
			if (isAds) {

				try {
					// queryForId returns null when the publication is not stored yet. It is then
					// asked for from the server.
					Publication publication = getPublicationDao(getActivity()).queryForId(adsPublicationId);

					if (publication == null) {
						new PublicationServerManager(getActivity()).retrieveSinglePublication(
								adsPublicationId, new PublicationServerManager.PublicationServerListener() {
									@Override
									public void onSuccess(List<Publication> publications) {
										// The listener gets no list: the publication is read back from the table.
										Publication pub = getPublicationDao(activity).queryForId(adsPublicationId);
										if (pub != null && pub.canDownload() && pub.isPdfUrlPresent()) {
											downloadService.downloadPublication(activity, pub);
										}
									}

									@Override
									public void onError(int errorCode) {
										final PublicationServerManager.PublicationServerListener listener = this;
										ErrorHandling.handleErrorResponse(getActivity(), -1, errorCode, new ErrorHandling.ErrorHandlingListener() {
											@Override
											public void onValidated() {
												new PublicationServerManager(getActivity()).retrieveSinglePublication(
														adsPublicationId, listener);
											}

											@Override
											public void onError() {

											}
										});
									}
								});
					}

					// The search uses the filtered list, so a publication of another brand, or one
					// deleted and not in progress, is neither opened nor downloaded here.
					List<Publication> pList = getPublicationsFromDB();
					for (Publication pub : pList) {
						if (pub.getPublicationId() == adsPublicationId) {
							// A stored PDF with no download in progress opens in the reader.
							// Otherwise it is downloaded if allowed and a PDF URL is present.
							if (pub.isPdfInMemory() && !pub.isInProgress()) {
								activity = getActivity();

								if (activity != null) {
									Uri uri = Uri.parse(pub.getPdfInternalPath());
									Intent readerIntent = new Intent(activity, MuPDFActivity.class);
									readerIntent.setAction(Intent.ACTION_VIEW);
									readerIntent.putExtra("previousActivity", "store");
									readerIntent.setData(uri);
									activity.startActivity(readerIntent);
								}
							}
							else if (pub.canDownload() && pub.isPdfUrlPresent()) {
								downloadService.downloadPublication(activity, pub);
							}
						}
						Log.i(BaseUtils.TAG, "publication.getPublicationId()" + pub.getPublicationId() + " adsId: " + adsPublicationId);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				// Cleared after an exception too, so an advert link is handled once per flag
				// setting.
				isAds = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (BaseServerManager.isDebug) {
				Log.i("Mauread", "download service disconnected");
			}
			// Clearing mBound lets the next onStart bind again.
			mBound = false;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper made in initFragment. It runs after it, since onActivityCreated
		// comes before onDestroy.
		uiHelper.onDestroy();
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			// Code 100 comes from callPhone. The number saved there is dialled again, and this
			// time the permission check decides whether the call starts.
			case 100: {
				callPhone(callingNumber);
			}
			break;
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Gets a handle to the database helper.
	 */
	protected static DatabaseHelper getHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	public RuntimeExceptionDao<Publication, Integer> getPublicationDao(Context context) {
		// Reads the same publication table as newspaperDao, but through the helper for the given
		// context.
		return getHelper(context).getNewspaperRuntimeDao();
	}

	public RuntimeExceptionDao<Store, Integer> getStoreDao(Context context) {
		return getHelper(context).getStoreRuntimeDao();
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// The only session handling here stores the latest session. Its state and exception are
		// not used.
		mSession = session;
	}

	Session mSession;

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	public static void publishFeedDialog(Context rowContext, int publicationId, final String publicationTitle) {
		// Builds the feed dialog parameters from the publication title and id, the shared share
		// URL and a fixed picture URL.
		Bundle params = new Bundle();
		params.putString("name", publicationTitle);
		params.putString("description", "Test Share publication. id " + publicationId);
		params.putString("link", Utils.shareURL);
		params.putString("picture", "http://images.example/banner.png");

		// The dialog is built on the static activity field with the currently active session. Its
		// listener shows one toast for each outcome.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)).
				setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error == null) {
							// When the story is posted, echo the success
							// and the post id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(activity, "Posted story, id: " + postId, Toast.LENGTH_SHORT).show();
							}
							else {
								// User clicked the Cancel button
								Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
							}
						}
						else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(activity, "Publish cancelled", Toast.LENGTH_SHORT).show();
						}
						else {
							// Generic, ex: network error
							Toast.makeText(activity, "Error posting story", Toast.LENGTH_SHORT).show();
						}
					}

				}).build();

		feedDialog.show();
	}
}
