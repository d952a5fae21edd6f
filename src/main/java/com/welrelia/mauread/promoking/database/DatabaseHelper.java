/*
 * Manages the app's local SQLite database through OrmLite: on first open it creates a table for
 * each entity class and seeds one UserSettings row, and on a version change it drops every table,
 * flags the store screen to clear the login, and rebuilds through onCreate, so all stored rows are
 * lost. The getters lazily create a checked or unchecked DAO per entity and cache it in the fields
 * below until close() resets them. The static clearUserLogin wipes the "user_login" preferences
 * and the Facebook session.
 */
package com.welrelia.mauread.promoking.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.artifex.mupdfdemo.Bookmarks;
import com.facebook.Session;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welrelia.mauread.promoking.R;
import com.welrelia.mauread.promoking.activities.Store.StoreFragmentActivity;
import com.welrelia.mauread.promoking.database.entities.Category;
import com.welrelia.mauread.promoking.database.entities.Comment;
import com.welrelia.mauread.promoking.database.entities.Image;
import com.welrelia.mauread.promoking.database.entities.News;
import com.welrelia.mauread.promoking.database.entities.Publication;
import com.welrelia.mauread.promoking.database.entities.PublicationCategory;
import com.welrelia.mauread.promoking.database.entities.PublicationCover;
import com.welrelia.mauread.promoking.database.entities.PurchasedProduct;
import com.welrelia.mauread.promoking.database.entities.Store;
import com.welrelia.mauread.promoking.database.entities.UserSettings;
import com.welrelia.mauread.promoking.database.entities.Video;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "maureadmodular.db";

	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 213;

	// cached DAO objects, one pair per table
	private Dao<UserSettings, Integer> userSettingsDao = null;
	/**
	 * Each entity has a Dao that throws SQLException and a RuntimeExceptionDao that wraps it in an
	 * unchecked exception; both are built on first request.
	 */
	private RuntimeExceptionDao<UserSettings, Integer> userSettingsRuntimeDao = null;

	private Dao<Category, Integer> categoryListDao = null;
	private RuntimeExceptionDao<Category, Integer> categoryListRuntimeDao = null;

	private Dao<Publication, Integer> newspaperDao = null;
	private RuntimeExceptionDao<Publication, Integer> newspaperRuntimeDao = null;

	private Dao<PublicationCategory, Integer> newspaperCategoryDao = null;
	private RuntimeExceptionDao<PublicationCategory, Integer> newspaperCategoryRuntimeDao = null;

	private Dao<News, Integer> newsDao = null;
	private RuntimeExceptionDao<News, Integer> newsRuntimeDao = null;

	private Dao<Image, Integer> imageDao = null;
	private RuntimeExceptionDao<Image, Integer> imageRuntimeDao = null;
	
	private Dao<PublicationCover, Integer> newspaperCoverDao = null;
	private RuntimeExceptionDao<PublicationCover, Integer> newspaperCoverRuntimeDao = null;
	
	private Dao<Store, Integer> storeDao = null;
	private RuntimeExceptionDao<Store, Integer> storeRuntimeDao = null;

	private Dao<PurchasedProduct, Integer> purchasedProductDao = null;
	private RuntimeExceptionDao<PurchasedProduct, Integer> purchasedProductRuntimeDao = null;
	
	private Dao<Comment, Integer> commentDao = null;
	private RuntimeExceptionDao<Comment, Integer> commentRuntimeDao = null;
	
	private Dao<Video, Integer> videoDao = null;
	private RuntimeExceptionDao<Video, Integer> videoRuntimeDao = null;

	private Dao<Bookmarks, Integer> bookmarksDao = null;
	private RuntimeExceptionDao<Bookmarks, Integer> bookmarksRuntimeDao = null;

	public DatabaseHelper(Context context) {
		// Passing R.raw.ormlite_config lets OrmLite read table definitions from that raw resource
		// instead of inspecting entity annotations at runtime.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, 
				R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Runs only when the database file has no tables yet, or again from onUpgrade after
			// everything was dropped.
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, UserSettings.class);
			TableUtils.createTable(connectionSource, Publication.class);
			TableUtils.createTable(connectionSource, PublicationCategory.class);
			TableUtils.createTable(connectionSource, News.class);
			TableUtils.createTable(connectionSource, Image.class);
			TableUtils.createTable(connectionSource, PublicationCover.class);
			TableUtils.createTable(connectionSource, Video.class);
			TableUtils.createTable(connectionSource, Bookmarks.class);
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, PurchasedProduct.class);
			TableUtils.createTable(connectionSource, Comment.class);
			TableUtils.createTable(connectionSource, Store.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrowing unchecked aborts opening the database, so a half-built schema is not
			// handed to callers.
			throw new RuntimeException(e);
		}
		
		try {
			// Seeds the single settings row under the fixed id UserSettings.SETTINGS_ID; this also
			// caches userSettingsDao. A failure here is only printed, leaving the table empty.
			getUserSettingsDao().create(new UserSettings(UserSettings.SETTINGS_ID));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors, so a table missing from the old schema does not stop
			// the rest being dropped. oldVersion and newVersion are not consulted: every upgrade
			// is a full wipe.
			TableUtils.dropTable(connectionSource, UserSettings.class, true);
			TableUtils.dropTable(connectionSource, Publication.class, true);
			TableUtils.dropTable(connectionSource, PublicationCategory.class, true);
			TableUtils.dropTable(connectionSource, News.class, true);
			TableUtils.dropTable(connectionSource, Image.class, true);
			TableUtils.dropTable(connectionSource, PublicationCover.class, true);
			TableUtils.dropTable(connectionSource, Video.class, true);
			TableUtils.dropTable(connectionSource, Bookmarks.class, true);
			TableUtils.dropTable(connectionSource, Category.class, true);
			TableUtils.dropTable(connectionSource, PurchasedProduct.class, true);
			TableUtils.dropTable(connectionSource, Comment.class, true);
			TableUtils.dropTable(connectionSource, Store.class, true);

			// Set before tables are rebuilt so the store screen knows the saved login no longer
			// matches the freshly emptied database.
			StoreFragmentActivity.clearLoginUpdateDatabase = true;

			// Recreates every table and the default settings row; without it the helper would be
			// left with no schema.
			onCreate(db, connectionSource);
			// after we drop the old databases, we create the new ones
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for our UserSettings class. It will create it or just give the cached
	 * value.
	 */
	public Dao<UserSettings, Integer> getUserSettingsDao() throws SQLException {
		// Lazy and unsynchronized: concurrent first calls may each call getDao, and the last
		// assignment wins.
		if (userSettingsDao == null) {
			userSettingsDao = getDao(UserSettings.class);
		}
		return userSettingsDao;
	}


	public RuntimeExceptionDao<UserSettings, Integer> getUserSettingsRuntimeDao() {
		if (userSettingsRuntimeDao == null) {
			userSettingsRuntimeDao = getRuntimeExceptionDao(UserSettings.class);
		}
		return userSettingsRuntimeDao;
	}

	public Dao<Category, Integer> getCategoryListDao() throws SQLException {
		if (categoryListDao == null) {
			categoryListDao = getDao(Category.class);
		}
		return categoryListDao;
	}

	public RuntimeExceptionDao<Category, Integer> getCategoryListRuntimeDao() {
		if (categoryListRuntimeDao == null) {
			categoryListRuntimeDao = getRuntimeExceptionDao(Category.class);
		}
		return categoryListRuntimeDao;
	}

	/**
	 * Returns the DAO for Publication rows despite the getter's name; getNewspaperCategoryDao and
	 * getNewspaperCoverDao likewise serve PublicationCategory and PublicationCover.
	 */
	public Dao<Publication, Integer> getNewspaperDao() throws SQLException {
		if (newspaperDao == null) {
			newspaperDao = getDao(Publication.class);
		}
		return newspaperDao;
	}

	public RuntimeExceptionDao<Publication, Integer> getNewspaperRuntimeDao() {
		if (newspaperRuntimeDao == null) {
			newspaperRuntimeDao = getRuntimeExceptionDao(Publication.class);
		}
		return newspaperRuntimeDao;
	}

	public Dao<Store, Integer> getStoreDao() throws SQLException {
		if (storeDao == null) {
			storeDao = getDao(Store.class);
		}
		return storeDao;
	}

	public RuntimeExceptionDao<Store, Integer> getStoreRuntimeDao() {
		if (storeRuntimeDao == null) {
			storeRuntimeDao = getRuntimeExceptionDao(Store.class);
		}
		return storeRuntimeDao;
	}

	public Dao<PurchasedProduct, Integer> getPurchasedProductDao() throws SQLException {
		if (purchasedProductDao == null) {
			purchasedProductDao = getDao(PurchasedProduct.class);
		}
		return purchasedProductDao;
	}

	public RuntimeExceptionDao<PurchasedProduct, Integer> getPurchasedProductRuntimeDao() {
		if (purchasedProductRuntimeDao == null) {
			purchasedProductRuntimeDao = getRuntimeExceptionDao(PurchasedProduct.class);
		}
		return purchasedProductRuntimeDao;
	}

	public Dao<Comment, Integer> getCommentDao() throws SQLException {
		if (commentDao == null) {
			commentDao = getDao(Comment.class);
		}
		return commentDao;
	}

	public RuntimeExceptionDao<Comment, Integer> getCommentRuntimeDao() {
		if (commentRuntimeDao == null) {
			commentRuntimeDao = getRuntimeExceptionDao(Comment.class);
		}
		return commentRuntimeDao;
	}


	public Dao<PublicationCategory, Integer> getNewspaperCategoryDao() throws SQLException {
		if (newspaperCategoryDao == null) {
			newspaperCategoryDao = getDao(PublicationCategory.class);
		}
		return newspaperCategoryDao;
	}

	public RuntimeExceptionDao<PublicationCategory, Integer> getNewspaperCategoryRuntimeDao() {
		if (newspaperCategoryRuntimeDao == null) {
			newspaperCategoryRuntimeDao = getRuntimeExceptionDao(PublicationCategory.class);
		}
		return newspaperCategoryRuntimeDao;
	}


	public Dao<News, Integer> getNewsDao() throws SQLException {
		if (newsDao == null) {
			newsDao = getDao(News.class);
		}
		return newsDao;
	}

	public RuntimeExceptionDao<News, Integer> getNewsRuntimeDao() {
		if (newsRuntimeDao == null) {
			newsRuntimeDao = getRuntimeExceptionDao(News.class);
		}
		return newsRuntimeDao;
	}

	public Dao<Image, Integer> getImageDao() throws SQLException {
		if (imageDao == null) {
			imageDao = getDao(Image.class);
		}
		return imageDao;
	}

	public RuntimeExceptionDao<Image, Integer> getImageRuntimeDao() {
		if (imageRuntimeDao == null) {
			imageRuntimeDao = getRuntimeExceptionDao(Image.class);
		}
		return imageRuntimeDao;
	}

	public Dao<PublicationCover, Integer> getNewspaperCoverDao() throws SQLException {
		if (newspaperCoverDao == null) {
			newspaperCoverDao = getDao(PublicationCover.class);
		}
		return newspaperCoverDao;
	}

	public RuntimeExceptionDao<PublicationCover, Integer> getNewspaperCoverRuntimeDao() {
		if (newspaperCoverRuntimeDao == null) {
			newspaperCoverRuntimeDao = getRuntimeExceptionDao(PublicationCover.class);
		}
		return newspaperCoverRuntimeDao;
	}

	public Dao<Video, Integer> getVideoDao() throws SQLException {
		if (videoDao == null) {
			videoDao = getDao(Video.class);
		}
		return videoDao;
	}

	public RuntimeExceptionDao<Video, Integer> getVideoRuntimeDao() {
		if (videoRuntimeDao == null) {
			videoRuntimeDao = getRuntimeExceptionDao(Video.class);
		}
		return videoRuntimeDao;
	}

	public Dao<Bookmarks, Integer> getBookmarksDao() throws SQLException {
		if (bookmarksDao == null) {
			bookmarksDao = getDao(Bookmarks.class);
		}
		return bookmarksDao;
	}

	public RuntimeExceptionDao<Bookmarks, Integer> getBookmarksRuntimeDao() {
		if (bookmarksRuntimeDao == null) {
			bookmarksRuntimeDao = getRuntimeExceptionDao(Bookmarks.class);
		}
		return bookmarksRuntimeDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The parent closes the connection first; any DAO field set to null afterwards is looked
		// up again through getDao on its next getter call.
		super.close();
		userSettingsDao = null;
		userSettingsRuntimeDao = null;
		newspaperDao = null;
		newspaperRuntimeDao = null;
		newspaperCategoryDao = null;
		newspaperCategoryRuntimeDao = null;
		newsDao = null;
		newsRuntimeDao = null;
		imageDao = null;
		imageRuntimeDao = null;
		videoDao = null;
		videoRuntimeDao = null;
		bookmarksDao = null;
		bookmarksRuntimeDao = null;
		
		storeRuntimeDao = null;
		storeDao = null;
	}
	
	public static void clearUserLogin(Activity activity){
		// Any failure in preferences or the Facebook logout is caught and only logged, so callers
		// never see it.
		try{
			SharedPreferences sharedPrefs = activity.getSharedPreferences("user_login", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			editor.remove("firstName");
			editor.remove("mobile");
			editor.remove("email");
			editor.remove("address1");
			editor.remove("town");
			editor.remove("facebookAccessToken");
			editor.remove("facebookUserName");
			editor.remove("facebookId");

			// clear() empties every entry in the "user_login" file when the edit is applied, not
			// only the keys removed above.
			editor.clear();

			// apply() stores the change in memory at once and writes it to disk in the background,
			// without reporting whether the write succeeded.
			editor.apply();

			// Runs after the preference edit is queued, so stored profile data is cleared even if
			// the Facebook logout throws.
			facebookLogoutClearSession(activity);

		} catch (Exception e) {
			Log.e("prK_tag", "save login response information error", e);
		}
	}

	private static void facebookLogoutClearSession(Activity activity) {
	    Session session = Session.getActiveSession();
	    if (session != null) {

	        // An already-closed session needs no action; an open one is closed and its token data
	        // cleared.
	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	        }
	    } else {

	        // With no active session, a new Session is created for this activity and made active
	        // only so that closeAndClearTokenInformation can run, clearing stored token
	        // information even though nobody was logged in.
	        session = new Session(activity);
	        Session.setActiveSession(session);

	        session.closeAndClearTokenInformation();

	    }
	}
}
