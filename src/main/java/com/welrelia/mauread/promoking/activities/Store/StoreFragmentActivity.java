/*
 * Hosts the store screen: a left sliding menu of category buttons read from the local database,
 * and a content fragment that lists catalogs for one chosen category or for all of them. onCreate
 * builds the menu and adds the first fragment, and may preselect a brand code carried by an ad.
 * Picking a button closes the menu, and once it has closed, a new fragment is swapped in if the
 * category changed. Much of the state is static and shared with StoreFragment, such as the refresh
 * flags, the menu, the last category and the publication being shared, so other code can ask for a
 * reload that onResume then performs. Activity results go to the purchase client and to the
 * Facebook session helper, which may resume a pending share.
 */
package com.welrelia.mauread.promoking.activities.Store;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.Category.CategoryAdapter;
import com.welrelia.mauread.promoking.controller.BaseUtils;
import com.welrelia.mauread.promoking.controller.Utils;
import com.welrelia.mauread.promoking.database.DatabaseHelper;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PurchasedProduct;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.server.BaseServerManager;
import com.welrelia.mauread.promoking.server.ErrorHandling;
import com.welrelia.mauread.promoking.server.publication.PublicationServerManager;
import com.welrelia.mauread.promoking.server.purchase.InAppPurchaseClient;
import com.welrelia.mauread.promoking.views.SideMenuToggleButtonView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class StoreFragmentActivity extends FragmentActivity {

    public static final String FRAAGMENT_TAG = "storefragment";
    /**
     * When this is set before the activity is created, onCreate clears the stored user login and
     * lowers the flag again, so each request clears the login only once.
     */
    public static boolean clearLoginUpdateDatabase = false;

    /**
     * Shared category DAO, set in onCreate and again in retrieveCategoryList; the search watcher
     * queries it on each text change.
     */
    public static RuntimeExceptionDao<Category, Integer> categoryListDao;
    public static RuntimeExceptionDao<UserSettings, Integer> userSettingsDao;
    public static UiLifecycleHelper uiHelper;
    /**
     * The most recently created instance, stored at the start of onCreate; the share listener and
     * onActivityResult use it as their context.
     */
    public static Activity activity;
    /**
     * Brand codes recorded as loaded; refreshLogin swaps in a new empty list.
     */
    public static ArrayList<String> brandLoaded = new ArrayList<String>();
    /**
     * onActivityResult checks this to resume a pending share, and lowers it only once the publish
     * permission is granted and a publication is waiting.
     */
    public static boolean requestedNewPermission = false;

    /**
     * The category whose catalogs are shown, with null meaning all. setSideMenuButtonSelected
     * compares against it to skip a rebuild when the same choice is made again, and onResume uses
     * it to restore the menu selection.
     */
    public static Category categoryLast = null;
    /**
     * The publication being shared; the retry in shareListener and the permission path in
     * onActivityResult both read its id, so it must be set before either runs.
     */
    public static Publication sharePublication;

    public RuntimeExceptionDao<Publication, Integer> newspaperDao;

    StoreFragment fragmentPublication;
    PublicationServerManager publicationServerManager;
    EditText editTextSearch;
    CategoryAdapter categoryAdapter;

    private LinearLayout layoutSideMenu;
    private RelativeLayout layoutRoot;
    SlidingMenu menu;
    // HockeyApp's app identifier must be 32 hex characters (CrashManager.register rejects any other); the app's
    // own identifier is not in the tree, so this placeholder has the form and no more.
    private String APP_ID = "00000000000000000000000000000000";
    /**
     * Raised at the end of onCreate so that the following onResume can restore the side menu
     * selection from categoryLast; that onResume then lowers it.
     */
    boolean resetSideMenuButtonUI = false;


    //Purchase
    public String purchaseSku;
    public String productId;
    public String purchaseState;

    //Side Menu
    private ArrayList<SideMenuToggleButtonView> listSideMenuButtons;
    private SideMenuToggleButtonView btnAllCategories;
    private DatabaseHelper databaseHelper = null;
    /**
     * Brand code taken from an ad launch; when it is non-empty, retrieveCategoryList selects the
     * matching button as it builds the menu.
     */
    private String initialiseSelectedBrandCode = "";
    private RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductDao;


    /**
     * Fetches the ORMLite helper on first use and keeps it in the field, so later calls reuse the
     * same instance.
     */
    protected DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * Replaces the record of loaded brands with a new empty list and raises both StoreFragment
     * refresh flags, so the next onResume rebuilds the catalog fragment.
     */
    public static void refreshLogin() {
        if (brandLoaded != null) {
            for (int i = 0; i < brandLoaded.size(); i++) {
                brandLoaded.remove(i);
            }
        }
        brandLoaded = null;
        brandLoaded = new ArrayList<>();
        Log.i("refreshLogin", "branLoaded array size" + brandLoaded.size());

        StoreFragment.refreshPublicationActivity = true;
        StoreFragment.refreshFragment = true;
    }

    /**
     * Callback for a catalog share. On error the status code goes to ErrorHandling, and if that
     * reports the state as validated, the share is retried for the same publication with this same
     * listener. Each validated failure therefore leads to another attempt.
     */
    public PublicationServerManager.CatalogSharingListener shareListener = new PublicationServerManager.CatalogSharingListener() {
        @Override
        public void onSuccess() {
            BaseUtils.showToast(activity, "The Catalog was successfully shared on Facebook");
        }

        @Override
        public void onError(int statusCode) {
            ErrorHandling.handleErrorResponse(activity, -1, statusCode, new ErrorHandling.ErrorHandlingListener() {
                @Override
                public void onValidated() {
                    publicationServerManager.sharePublication(sharePublication.getPublicationId(), shareListener);
                }

                @Override
                public void onError() {

                }
            });
        }
    };

    /**
     * Shows the store walkthrough overlay while the boolean under "store" in the "instructions"
     * preferences is still false. The image depends on the device: tablet landscape, tablet
     * portrait or phone. The flag is written as soon as the overlay appears, not on dismissal, so
     * leaving before tapping still counts as shown.
     */
    public void showInstructionFirstTime() {
        SharedPreferences prefs = getSharedPreferences("instructions", MODE_PRIVATE);
        boolean isInstructionAlreadyShown = prefs.getBoolean("store", false);
        if (!isInstructionAlreadyShown) {
            // Darkens the status bar to match the overlay; the tap handler below restores the
            // normal color.
            BaseUtils.setStatusBarColor(this, R.color.black_opacity_90);
            final RelativeLayout layoutInstruction = (RelativeLayout) findViewById(R.id.layoutInstruction);

            final ImageView imgInstruction = (ImageView) findViewById(R.id.imgInstruction);
            if (getResources().getBoolean(R.bool.is_tablet)) {
                if (getResources().getBoolean(R.bool.isLandscape)) {
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_all_catalogue_ipad_landscape));
                } else {
                    imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_all_catalogue_ipad));
                }
            } else {
                imgInstruction.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.instruction_all_catalogs));
            }
            imgInstruction.setVisibility(View.VISIBLE);
            layoutInstruction.setVisibility(View.VISIBLE);
            layoutInstruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imgInstruction.setVisibility(View.GONE);
                    layoutInstruction.setVisibility(View.GONE);
                    BaseUtils.setStatusBarColor(StoreFragmentActivity.this, R.color.status_bar_color);
                }
            });
            // commit writes synchronously, so the flag is stored before onCreate continues.
            prefs.edit().putBoolean("store", true).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the server manager created below and the share listener rely on this
        // static reference.
        activity = this;
        BaseUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_mauread_store);
        layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);


        if (clearLoginUpdateDatabase){
            DatabaseHelper.clearUserLogin(StoreFragmentActivity.this);
            clearLoginUpdateDatabase = false;
        }

        showInstructionFirstTime();

        publicationServerManager = new PublicationServerManager(activity);
        // Lowered here because onCreate adds its own fragment; if it stayed raised, the following
        // onResume would replace that fragment at once.
        StoreFragment.refreshPublicationActivity = false;


        // A left-hand menu opened by a swipe from anywhere on the screen, with a 0.35 fade. The
        // layout given here is later replaced by setupLeftSlidingMenu.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_side_background);

        // This first closed listener only hides the keyboard; setSideMenuButtonSelected replaces
        // it each time a category is picked.
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
            }

        });

        // StoreFragment reads this static reference, so it is handed over before any fragment is
        // created.
        StoreFragment.menu = menu;

        // Phones are locked to portrait; tablets keep sensor rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Based on Ads data, add related catalog.
        //The fragment is only added when there is no saved state
        categoryListDao = getHelper().getCategoryListRuntimeDao();
        // An ad launch needs all three conditions: the ads flag, a publication id other than -1,
        // and a non-empty brand code. The brand code is kept even when no category matches it, and
        // in that case no fragment is added here.
        if (StoreFragment.isAds && StoreFragment.adsPublicationId != -1 && StoreFragment.adsBrandCode.length() > 0) {
            try {
                List<Category> categoriesDB = categoryListDao.queryForEq("code", StoreFragment.adsBrandCode);
                initialiseSelectedBrandCode = StoreFragment.adsBrandCode;
                if (categoriesDB.size() > 0) {
                    categoryLast = categoriesDB.get(0);
                    // When the bundle is non-null the fragment manager restores the previous
                    // fragment itself, so a second one is not added.
                    if (savedInstanceState == null) {
                        addHomeGridFragment(false, categoryLast);
                    }
                } else {
                    Log.i(BaseUtils.TAG, "category not found for ads: " + StoreFragment.adsBrandCode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.i(BaseUtils.TAG, "Not from ads ");
            if (savedInstanceState == null) {
                addHomeGridFragment(false, null);
            }
        }
        // Must run after categoryListDao is assigned, because both the search watcher and the
        // category list query it.
        setupLeftSlidingMenu();

        resetSideMenuButtonUI = true;
        Log.i(BaseUtils.TAG, "OnCreate: lastSelectedBtnSideMenu " + categoryLast);

        //Set the height of the ad banner global variable
        final RelativeLayout layoutAdBreakfast = (RelativeLayout) findViewById(R.id.adsBanner);
        ViewTreeObserver observer = layoutAdBreakfast.getViewTreeObserver();
        // Runs on every layout pass, so the shared blur offset follows the banner's current height
        // whenever it changes.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BlurDialogEngine.adBreakfastHeightOffset = layoutAdBreakfast.getHeight();
            }
        });
    }

    private void checkForCrashes() {
        // Registers the HockeyApp crash manager with the identifier above so that crash logs from
        // earlier runs get reported.
        CrashManager.register(this, APP_ID);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases HockeyApp's update checker while the activity is paused.
        UpdateManager.unregister();
    }

    @Override
    protected void onResume() {
        // An exception from the superclass is printed and swallowed, so the rest of onResume still
        // runs.
        try {
            super.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (BaseServerManager.isDebug)
            Log.i(BaseUtils.TAG, "fragment Activity onResume: " + StoreFragment.refreshPublicationActivity);

        checkForCrashes();


        // When another component has asked for a refresh, the fragment is rebuilt for categoryLast
        // and the flag is lowered so this happens once. The menu selection is then set to the
        // button tagged "all".
        if (StoreFragment.refreshPublicationActivity) {
            newspaperDao = getHelper().getNewspaperRuntimeDao();
            addHomeGridFragment(true, categoryLast);
            StoreFragment.refreshPublicationActivity = false;
            setSideMenuButtonSelectedCategoryCode("all");
            Log.i(BaseUtils.TAG, "StoreFragment.refreshPublicationActivity is true ");
        } else {
            // && binds before ||, so this block runs either when the reset flag is up with a null
            // code, or whenever the code is empty. With an ad brand code, the selection made in
            // retrieveCategoryList is kept.
            if (resetSideMenuButtonUI && initialiseSelectedBrandCode == null || initialiseSelectedBrandCode.length() == 0) {
                try {
                    if (categoryLast != null) {
                        setSideMenuButtonSelectedCategoryCode(categoryLast.getCode());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                resetSideMenuButtonUI = false;
            }
        }
        // Closes an open share layer when returning to the screen.
        if (StoreFragment.slidingLayerShare != null && StoreFragment.slidingLayerShare.isOpened()) {
            StoreFragment.slidingLayerShare.closeLayer(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the Flurry session that onStart opened.
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the purchase client first. Then, if a Facebook UI helper has been
        // set, it processes the result as well, and a pending publish request is checked against
        // the active session.
        InAppPurchaseClient.handleOnActvityResult(this, requestCode, resultCode, data);
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);

            Session session = Session.getActiveSession();
            if (requestedNewPermission) {
                if (session.isPermissionGranted("publish_actions")) {
                    if (sharePublication != null) {
                        requestedNewPermission = false;
                        (new PublicationServerManager(activity)).sharePublication(sharePublication.getPublicationId(), shareListener);
                    }
                } else {
                    Toast.makeText(activity, "Could not obtain Publish Actions Permission.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces the menu layout with the category list: first an all-categories button tagged
     * "all", then one button per stored category from retrieveCategoryList. listSideMenuButtons
     * holds every button created, and both selection methods walk it to set the selected state.
     */
    private void setupLeftSlidingMenu() {
        RelativeLayout layoutSideMenuScrollView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_side_publication_categories, null);
        menu.setMenu(layoutSideMenuScrollView);

        layoutSideMenu = (LinearLayout) layoutSideMenuScrollView.findViewById(R.id.layoutSideMenuButtons);
        btnAllCategories = (SideMenuToggleButtonView) layoutSideMenuScrollView.findViewById(R.id.btnAllCategories);

        listSideMenuButtons = new ArrayList<SideMenuToggleButtonView>();

        // Looked up again from the attached menu. This final local, which shadows the field, is
        // what the click handler and the search watcher hide and show.
        final SideMenuToggleButtonView btnAllCategories = (SideMenuToggleButtonView) menu.findViewById(R.id.btnAllCategories);
        btnAllCategories.setTag("all");
        listSideMenuButtons.add(btnAllCategories);
        btnAllCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSideMenuButtonSelected(btnAllCategories, null);
                View focusedView = StoreFragmentActivity.this.getCurrentFocus();
                if (focusedView != null) {
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

            }
        });

        editTextSearch = (EditText) layoutSideMenuScrollView.findViewById(R.id.txtSearch);
        // Each text change rebuilds the category buttons from a fresh queryForAll and keeps those
        // whose name contains the text, ignoring case; typing "RO", for example, keeps a category
        // named "Promo". The all button is hidden while there is any text. New buttons are also
        // appended to listSideMenuButtons.
        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(BaseUtils.TAG, "onTextChanged " + s.toString());
                if (s.toString().length() > 0) {
                    btnAllCategories.setVisibility(View.GONE);
                } else {
                    btnAllCategories.setVisibility(View.VISIBLE);
                }
                layoutSideMenu.removeAllViews();
                List<Category> categoriesDB = categoryListDao.queryForAll();
                for (final Category category : categoriesDB) {
                    if (category.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                        final SideMenuToggleButtonView btnCategory = new SideMenuToggleButtonView(getApplicationContext());
                        btnCategory.setText(category.getName());
                        btnCategory.setIconUrl(category.getThumbnailUrl());
                        btnCategory.setTag(category.getCode());
                        btnCategory.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                setSideMenuButtonSelected(btnCategory, category);
                                View focusedView = StoreFragmentActivity.this.getCurrentFocus();
                                if (focusedView != null) {
                                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                                }
                            }
                        });
                        layoutSideMenu.addView(btnCategory);
                        listSideMenuButtons.add(btnCategory);
                    }

                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        retrieveCategoryList();

    }

    /**
     * Builds a StoreFragment with the category code and name as arguments (empty arguments mean
     * all), logs a Flurry event naming the category or ALL, then replaces the fragment container.
     * Calling run() on the Thread executes the body on the calling thread, so the swap happens
     * synchronously.
     */
    public void addHomeGridFragment(boolean replace, final Category selectedCategory) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StoreFragment.menu = menu;
                fragmentPublication = new StoreFragment();
                Bundle args = new Bundle();
                if (selectedCategory != null) {
                    args.putString(BaseUtils.ARGUMENT_CATEGORY_CODE, selectedCategory.getCode());
                    args.putString(BaseUtils.ARGUMENT_CATEGORY_NAME, selectedCategory.getName());
                    FlurryAgent.logEvent("listCatalogs(" + selectedCategory.getName() + ")");
                } else {
                    FlurryAgent.logEvent("listCatalogs(ALL)");
                }
                fragmentPublication.setArguments(args);
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null) {
                    // Popping with a null name and the inclusive flag clears every back stack
                    // entry, so the new fragment is the only listing left.
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.containerFragment, fragmentPublication);
                    transaction.commit();
                }
            }
        }).run();
    }

    /**
     * Reads all categories and adds one button to the menu for each, in query order. runOnUiThread
     * runs each task immediately when called from the main thread, as it is from onCreate. Any
     * exception, including a missing settings row making get(0) throw, is printed, and no buttons
     * are added after that point.
     */
    private void retrieveCategoryList() {
        try {
            // Fetched through the application context so the DAOs are available to code that reads
            // the static fields.
            categoryListDao = OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class).getCategoryListRuntimeDao();
            userSettingsDao =  OpenHelperManager.getHelper(getApplicationContext(), DatabaseHelper.class).getUserSettingsRuntimeDao();
            UserSettings userSettings = userSettingsDao.queryForEq("userSettingsId", UserSettings.SETTINGS_ID).get(0);

            List<Category> categoriesDB = categoryListDao.queryForAll();
            for (final Category category : categoriesDB) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final SideMenuToggleButtonView btnCategory = new SideMenuToggleButtonView(getApplicationContext());
                        btnCategory.setText(category.getName());
                        btnCategory.setIconUrl(category.getThumbnailUrl());
                        btnCategory.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                setSideMenuButtonSelected(btnCategory, category);
                            }
                        });
                        btnCategory.setTag(category.getCode());

                        layoutSideMenu.addView(btnCategory);
                        listSideMenuButtons.add(btnCategory);

                        if (initialiseSelectedBrandCode != null && initialiseSelectedBrandCode.length() > 0) {
                            if (initialiseSelectedBrandCode.equals(category.getCode())) {
                                // Selecting here also closes the menu and arms the closed
                                // listener. Since onCreate already set categoryLast to this same
                                // object, the fragment added in onCreate is not rebuilt when the
                                // menu closes.
                                setSideMenuButtonSelected(btnCategory, category);
                                Log.i(BaseUtils.TAG, "initialiseSelectedBrandCode.equals(category.getCode() " + initialiseSelectedBrandCode);
                            }
                        }
                    }
                });
            }

            if (initialiseSelectedBrandCode != null && initialiseSelectedBrandCode.length() > 0) {

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Selects the button whose trimmed tag equals the trimmed code and deselects every other one;
     * buttons without a tag are deselected. onResume uses this to restore the selection without
     * closing the menu or changing the fragment.
     */
    private void setSideMenuButtonSelectedCategoryCode(String categoryCodeLast) {
        for (SideMenuToggleButtonView btnSideMenu : listSideMenuButtons) {
            try {
                Log.i("CategoryButton State", " btnSideMenu code:" + btnSideMenu.getTag() + " categoryCodeLast: " + categoryCodeLast);
                if (btnSideMenu.getTag() != null && btnSideMenu.getTag().toString().trim().equals(categoryCodeLast.trim())) {
                    btnSideMenu.setSelected(true);
                    continue;
                }
                btnSideMenu.setSelected(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Selects btn by object equality among the known buttons, then slides the menu shut. The
     * fragment swap waits for the close: the listener set here rebuilds only when the category
     * object differs from categoryLast, compared by reference with null meaning all. It then
     * records the category and replaces itself with a listener that only hides the keyboard, so
     * later closes do not reload.
     */
    private void setSideMenuButtonSelected(SideMenuToggleButtonView btn, final Category category) {
        for (SideMenuToggleButtonView btnSideMenu : listSideMenuButtons) {
            btnSideMenu.setSelected(btnSideMenu.equals(btn));
        }
        menu.showContent(true);
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                if (category != categoryLast) {
                    addHomeGridFragment(true, category);
                }
                categoryLast = category;

                menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

                    @Override
                    public void onClosed() {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                });
            }
        });
    }

    /**
     * Activity back button handler
     */
    @Override
    public void onBackPressed() {
        // Closes the innermost open layer first: the share layer, then, while map content exists,
        // the tablet marker info on multi-pane layouts or the phone list and detail drawer on
        // single-pane ones. When none of those is open it falls back to the catalog tab.
        if (StoreFragment.slidingLayerShare != null && StoreFragment.slidingLayerShare.isOpened()) {
            StoreFragment.slidingLayerShare.closeLayer(true);
        } else if (StoreFragment.contentMap != null) {
            if (Utils.isMultiPane(this)) {
                if (StoreFragment.contentMap.isMarkerInfoTabletVisible()) {
                    StoreFragment.contentMap.dismissMarkerInfoTablet();
                } else {
                    StoreFragment.catalogTab.performCatalogClick();
                }
            } else {
                if (StoreFragment.contentMap.isDetailDrawerOpened()) {
                    if (StoreFragment.storePhones != null && StoreFragment.storePhones.getVisibility() == View.VISIBLE) {
                        StoreFragment.storePhones.setVisibility(View.GONE);
                    } else {
                        StoreFragment.contentMap.closeDetailDrawer();
                    }
                } else {
                    StoreFragment.catalogTab.performCatalogClick();
                }
            }
        } else {
            // With no map content, the task moves to the background and the activity is not
            // finished, so returning later resumes the same store state.
            moveTaskToBack(true);
        }
    }
}
