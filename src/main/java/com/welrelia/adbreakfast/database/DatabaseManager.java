/*
 * Stores ad zones, their contents, the links between them and offline impressions in a local
 * SQLite database, through a private SQLiteOpenHelper that builds four tables and rebuilds them on
 * any version change. A caller calls open() before any query or insert and close() afterwards. The
 * users counter lets nested open/close pairs share one writable connection, which is released only
 * when the count returns to zero. Zones and contents are written by their string ids, with
 * zone-to-content links kept in a separate table, and read back as Zone and Content objects.
 * Impressions are appended with a timestamp in seconds, read back as Impression objects and
 * deleted per zone up to a timestamp.
 */
package com.welrelia.adbreakfast.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welrelia.adbreakfast.controller.Utils;
import com.welrelia.adbreakfast.database.entities.Content;
import com.welrelia.adbreakfast.database.entities.Impression;
import com.welrelia.adbreakfast.database.entities.Zone;

import java.util.ArrayList;

/**
 * Manages the database of {@link Zone zones}, {@link Content contents} and {@link Impression impressions}.
 */
public class DatabaseManager {

    private final Context context;

    /**
     * Owns the database file; each connection comes from its getWritableDatabase() and is released
     * by its close().
     */
    private DatabaseHelper DBHelper;
    /**
     * Null while no caller holds the database open; set by the first open() and cleared by the
     * last close(). Every instance method reads it directly, so each needs a prior open().
     */
    private SQLiteDatabase db;

    /**
     * Only a plain VARCHAR column; the CREATE statement declares no foreign key constraint, so
     * SQLite does not check that the referenced id exists.
     */
    public static final String KEY_ZONE_FOREIGN_KEY_PARENT_CONTENT = "parent_content";
    public static final String KEY_ZONE_ZONEID = "zoneId";

    public static final String KEY_ZONECONTENT_CONTENTID = "contentId";
    public static final String KEY_ZONECONTENT_ID = "id";
    public static final String KEY_ZONECONTENT_ZONEID = "zoneId";

    public static final String KEY_ZONECONTENTIMPRESSION_IMPRESSIONID = "impressionId";
    public static final String KEY_ZONECONTENTIMPRESSION_CONTENTID = "impressionContentId";
    public static final String KEY_ZONECONTENTIMPRESSION_ZONEID = "impressionZoneId";
    public static final String KEY_ZONECONTENTIMPRESSION_TIMESTAMP = "impressionTimestamp";

    public static final String KEY_CONTENT_CONTENTID = "contentId";
    public static final String KEY_CONTENT_FOREIGN_KEY_PARENT_ZONE = "parent_zone";
    public static final String KEY_CONTENT_CONTENT = "content";
    public static final String KEY_CONTENT_CONTENTTYPE = "contentType";
    public static final String KEY_CONTENT_TARGETURL = "targetURL";
    public static final String KEY_CONTENT_INTERVAL = "interval";

    /**
     * Count of open() calls not yet matched by close(); the connection is shared while it is above
     * zero.
     */
    private int users;

    private static final String DATABASE_NAME = "AdsBannerDB.db";
    private static final String DATABASE_TABLE_ZONE = "zone";
    private static final String DATABASE_TABLE_CONTENT = "content";
    private static final String DATABASE_TABLE_ZONECONTENT_RELATIONSHIP = "zonecontent";
    private static final String DATABASE_TABLE_OFFLINE_IMPRESSION = "zoneContentImpression";
    /**
     * Raising this number makes onUpgrade drop and recreate every table on existing installs,
     * discarding all stored rows including unsent impressions.
     */
    private static final int DATABASE_VERSION = 104;

    private static final String CREATE_TABLE_ZONE = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ZONE
            + " ( " + KEY_ZONE_ZONEID + " VARCHAR(255) PRIMARY KEY, "
            + KEY_ZONE_FOREIGN_KEY_PARENT_CONTENT + " VARCHAR(255)"
            + " );";
    private static final String CREATE_TABLE_CONTENT = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CONTENT
            + " ( " + KEY_CONTENT_CONTENTID + " VARCHAR(255) PRIMARY KEY, "
            + KEY_CONTENT_FOREIGN_KEY_PARENT_ZONE + " VARCHAR(255), "
            + KEY_CONTENT_CONTENT + " VARCHAR(255), "
            + KEY_CONTENT_CONTENTTYPE + " VARCHAR(255), "
            + KEY_CONTENT_TARGETURL + " VARCHAR(255), "
            + KEY_CONTENT_INTERVAL + " INTEGER"
            + " );";

    /**
     * The composite primary key lets one content belong to many zones and one zone hold many
     * contents, while a repeated pair is rejected; insertRelationZoneContent relies on this with
     * OR IGNORE.
     */
    private static final String CREATE_TABLE_ZONE_CONTENT_RELATIONSHIP = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ZONECONTENT_RELATIONSHIP
            + " ( " + KEY_ZONECONTENT_CONTENTID + " VARCHAR(255) , "
            + KEY_ZONECONTENT_ZONEID + " VARCHAR(255) , "
            + " PRIMARY KEY (" + KEY_ZONECONTENT_CONTENTID + ", " + KEY_ZONECONTENT_ZONEID + ")"
            + " );";
    /**
     * impressionId is assigned by SQLite, so each insert creates a new row; the timestamp is
     * stored in seconds as a double, as written by incrementOfflineImpression.
     */
    private static final String CREATE_TABLE_OFFLINE_IMPRESSION = "CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_OFFLINE_IMPRESSION
            + " ( " + KEY_ZONECONTENTIMPRESSION_IMPRESSIONID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ZONECONTENTIMPRESSION_CONTENTID + " VARCHAR(255) , "
            + KEY_ZONECONTENTIMPRESSION_ZONEID + " VARCHAR(255) , "
            + KEY_ZONECONTENTIMPRESSION_TIMESTAMP + " DOUBLE"
            + " );";

    /**
     * Constructor of {@link DatabaseManager DatabaseManager}. Stores the given {@link Context Context} and opens and closes the database once so that it gets created.
     * @param ctx given context.
     */
    public DatabaseManager(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
        users = 0;
        // Opening once makes the helper create or upgrade the file now; the matching close()
        // returns users to 0 and sets db back to null, so callers must still call open()
        // themselves.
        this.open();
        this.close();
    }

    /**
     * Returns whether a table is empty.
     * @param tableName table's name to be asked.
     * @return true if the table has no elements. False otherwise.
     */
    public boolean isTableEmpty(String tableName) {
        // Counts rows through the current connection, so the manager must be open when this is
        // called.
        return (DatabaseUtils.queryNumEntries(db, tableName) == 0);
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Constructor of {@link DatabaseHelper SQLiteOpenHelper}.
         * @param context application's context
         */
        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // A failing statement is printed and the remaining ones are skipped; the exception
            // does not reach the helper's caller.
            try {
                db.execSQL(CREATE_TABLE_ZONE);
                db.execSQL(CREATE_TABLE_CONTENT);
                db.execSQL(CREATE_TABLE_ZONE_CONTENT_RELATIONSHIP);
                db.execSQL(CREATE_TABLE_OFFLINE_IMPRESSION);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Upgrades ignore oldVersion and newVersion: every table is dropped and rebuilt empty,
            // whatever the version step.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ZONE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CONTENT);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ZONECONTENT_RELATIONSHIP);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_OFFLINE_IMPRESSION);
            onCreate(db);
        }
    }

    //---opens the database---
    public DatabaseManager open() throws SQLException {
        // The counter is raised before the connection is fetched; only the first open() of a
        // nesting actually opens, and later ones reuse db.
        users++;
        if (db == null)
            db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // Calls must pair with open(): open, open, close leaves users at 1 and the connection
        // live; the second close brings it to 0, closes the helper and nulls db.
        users--;
        if (users == 0) {
            DBHelper.close();
            db = null;
        }
    }

    // INSERT

    public void insertZoneRecord(String zoneId, String parentId) {

        // zoneId is the primary key, so inserting an id already present is ignored and the stored
        // parent id is kept, not updated.
        db.execSQL("INSERT OR IGNORE INTO " + DATABASE_TABLE_ZONE
                + " (" + KEY_ZONE_ZONEID + ", " + KEY_ZONE_FOREIGN_KEY_PARENT_CONTENT + " ) "
                + "VALUES ( ? , ? )", new Object[]{zoneId, parentId});
    }


    public void insertRelationZoneContent(String zoneId, String contentId) {
        // A pair already linked is silently skipped, so inserting the same zone and content again
        // adds no duplicate link.
        db.execSQL("INSERT OR IGNORE INTO " + DATABASE_TABLE_ZONECONTENT_RELATIONSHIP
                + " (" + KEY_ZONECONTENT_ZONEID + " , " + KEY_ZONECONTENT_CONTENTID + ") "
                + "VALUES ( ? , ? )", new Object[]{zoneId, contentId});
    }


    public void insertContentRecord(String contentId, String parentId, String content, String contentType, String targetURL, int interval) {

        // Unlike zones, an existing content id is replaced: the old row is deleted and all six
        // columns take the new values.
        db.execSQL("INSERT OR REPLACE INTO " + DATABASE_TABLE_CONTENT
                + " (" + KEY_CONTENT_CONTENTID + ", " + KEY_CONTENT_FOREIGN_KEY_PARENT_ZONE
                + ", " + KEY_CONTENT_CONTENT + ", " + KEY_CONTENT_CONTENTTYPE
                + ", " + KEY_CONTENT_TARGETURL + ", " + KEY_CONTENT_INTERVAL
                + ") VALUES ( ? , ? , ? , ? , ? , ? )",
                new Object[]{contentId, parentId, content, contentType, targetURL, interval});
    }

    public void insertImpressionZoneContent(String contentId, String zoneId, double timestamp) {

        // No key can collide here because impressionId is generated, so every call appends a row.
        db.execSQL("INSERT OR IGNORE INTO " + DATABASE_TABLE_OFFLINE_IMPRESSION
                + " (" + KEY_ZONECONTENTIMPRESSION_CONTENTID + ", " + KEY_ZONECONTENTIMPRESSION_ZONEID
                + ", " + KEY_ZONECONTENTIMPRESSION_TIMESTAMP
                + ") VALUES ( ? , ? , ? )", new Object[]{contentId, zoneId, timestamp});
    }


    public ArrayList<Zone> getAllZones() {

        String selectQuery = "SELECT  * FROM " + DATABASE_TABLE_ZONE;

        // Columns are read by position, in CREATE_TABLE_ZONE order. The second column is the
        // parent batch id, not an interval; the zone table keeps no interval.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Loop through all rows and add to list
        ArrayList<Zone> zoneList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Each zone is built with interval 0 and no contents; getAllContentsForZone
                // supplies contents by zone id.
                Zone zone = new Zone(cursor.getString(0), 0);
                zoneList.add(zone);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return zoneList;
    }

    public void deleteContentForZone(String contentId, String zoneId) {
        try {
            // Removes only the link row; the content row stays in the content table and can still
            // be found by getContentForZone.
            db.execSQL("DELETE FROM " + DATABASE_TABLE_ZONECONTENT_RELATIONSHIP
                    + " WHERE " + KEY_ZONECONTENT_CONTENTID + "= ?"
                    + " AND " + KEY_ZONECONTENT_ZONEID + "= ? ", new Object[]{contentId, zoneId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAllContentsForZone(String zoneId) {
        try {
            // Unlinks every content from the zone; content rows and the zone row are left in
            // place.
            db.execSQL("DELETE FROM " + DATABASE_TABLE_ZONECONTENT_RELATIONSHIP
                    + " WHERE " + KEY_ZONECONTENT_ZONEID + "= ?", new Object[]{zoneId});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Content getContentForZone(String contentId, String zoneId) {

        Content content = null;
        try {
            // The lookup filters on content id alone; contentId is the primary key, so the cursor
            // holds at most one row.
            Cursor cursorContents = db.query(DATABASE_TABLE_CONTENT, new String[]{KEY_CONTENT_CONTENTID,
                            KEY_CONTENT_FOREIGN_KEY_PARENT_ZONE,
                            KEY_CONTENT_CONTENT,
                            KEY_CONTENT_CONTENTTYPE,
                            KEY_CONTENT_TARGETURL,
                            KEY_CONTENT_INTERVAL,
                    }, KEY_CONTENT_CONTENTID + "=?",
                    new String[]{String.valueOf(contentId)},
                    null,
                    null,
                    null);

            if (cursorContents != null && cursorContents.getCount() > 0) {

                if (cursorContents.moveToFirst()) {
                    // Column 1, the parent zone, is skipped. The interval is read as text and
                    // parsed, and Content raises values under 5000 to 5000, so a stored 3000
                    // yields 5000. A NULL or non-numeric interval throws inside the try, and the
                    // method returns null as if no row existed.
                    content = new Content(
                            cursorContents.getString(0),
                            cursorContents.getString(2),
                            cursorContents.getString(3),
                            cursorContents.getString(4),
                            Integer.parseInt(cursorContents.getString(5))
                    );

                }
            }
            if (cursorContents != null) cursorContents.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }


    public ArrayList<Content> getAllContentsForZone(String zoneId) {

        // First pass reads the link rows for the zone; each linked content id then triggers its
        // own query on the content table.
        Cursor cursorZoneContent = db.query(DATABASE_TABLE_ZONECONTENT_RELATIONSHIP, new String[]{KEY_ZONECONTENT_ZONEID,
                        KEY_ZONECONTENT_CONTENTID}, KEY_ZONECONTENT_ZONEID + "=?",
                new String[]{String.valueOf(zoneId)},
                null,
                null,
                null);

        ArrayList<Content> contentList = new ArrayList<>();

        if (cursorZoneContent != null && cursorZoneContent.getCount() > 0) {

            while (cursorZoneContent.moveToNext()) {
                String contentId = cursorZoneContent.getString(1);

                Cursor cursorContents = db.query(DATABASE_TABLE_CONTENT, new String[]{KEY_CONTENT_CONTENTID,
                                KEY_CONTENT_FOREIGN_KEY_PARENT_ZONE,
                                KEY_CONTENT_CONTENT,
                                KEY_CONTENT_CONTENTTYPE,
                                KEY_CONTENT_TARGETURL,
                                KEY_CONTENT_INTERVAL,
                        }, KEY_CONTENT_CONTENTID + "=?",
                        new String[]{String.valueOf(contentId)},
                        null,
                        null,
                        null);

                // A link whose content row is absent adds nothing, so the list can be shorter than
                // the link count; results follow the link cursor's order.
                if (cursorContents != null && cursorContents.getCount() > 0) {

                    if (cursorContents.moveToFirst()) {
                        do {
                            // Same column mapping as getContentForZone, but with no try here an
                            // unparsable interval throws out to the caller instead of yielding
                            // null.
                            Content content = new Content(
                                    cursorContents.getString(0),
                                    cursorContents.getString(2),
                                    cursorContents.getString(3),
                                    cursorContents.getString(4),
                                    Integer.parseInt(cursorContents.getString(5))
                            );

                            if (Utils.showLog)
                                Log.i(Utils.tag, "cursor id getAllcontents: " + content.getId());

                            contentList.add(content);

                        } while (cursorContents.moveToNext());
                    }
                }
                if (cursorContents != null) cursorContents.close();
            }
        }
        if (cursorZoneContent != null) cursorZoneContent.close();

        return contentList;
    }


    public ArrayList<Impression> getAllOfflineImpressions() {

        ArrayList<Impression> impressionList = new ArrayList<>();

        try {

            // Reads every stored impression, for all zones, with no ordering requested.
            Cursor cursorZoneContent = db.query(DATABASE_TABLE_OFFLINE_IMPRESSION, new String[]{
                            KEY_ZONECONTENTIMPRESSION_CONTENTID,
                            KEY_ZONECONTENTIMPRESSION_ZONEID,
                            KEY_ZONECONTENTIMPRESSION_TIMESTAMP,
                    }, null,
                    null,
                    null,
                    null,
                    null);

            if (Utils.showLog) Log.i(Utils.tag, "impression loop count " + cursorZoneContent.getCount());
            if (cursorZoneContent != null && cursorZoneContent.getCount() > 0) {

                // Starting from the position before the first row, moveToNext visits each row
                // once.
                while (cursorZoneContent.moveToNext()) {

                    Impression impression = new Impression(
                            cursorZoneContent.getString(0),
                            cursorZoneContent.getString(1),
                            cursorZoneContent.getDouble(2)
                    );
                    impressionList.add(impression);
                }
            }
            if (cursorZoneContent != null) cursorZoneContent.close();

        } catch (Exception e) {
            // Any failure is printed and the rows gathered so far are returned, so callers can
            // receive a partial or empty list.
            e.printStackTrace();
        }
        return impressionList;
    }

    public static ArrayList<Impression> getImpresssionToSend(Context context) {
        // If the returned manager is already open, this pair only moves its users count up and
        // back, leaving the shared connection live.
        DatabaseManager db = Utils.getDatabaseManager(context);
        db.open();
        ArrayList<Impression> listImpression = db.getAllOfflineImpressions();
        db.close();
        return listImpression;
    }

    public static void incrementOfflineImpression(Context context, String zoneId, String contentId) {
        DatabaseManager db = Utils.getDatabaseManager(context);
        db.open();
        // Milliseconds divided by 1000.0 give seconds with a fractional part, e.g. 12,345 ms
        // becomes 12.345; clearAllImpressionsForZone compares against this same scale.
        double timestamp = System.currentTimeMillis() / 1000.0;
        db.insertImpressionZoneContent(contentId, zoneId, timestamp);
        db.close();
    }

    /**
     * Removes the stored impressions for the zone, whatever their content, up to the given
     * timestamp; impressions stored after it are kept.
     */
    public void clearAllImpressionsForZone(String zoneId, double upTo) {
        try {
            // The bound is inclusive: with rows at 10.0 and 20.5 for the zone, upTo 20.5 deletes
            // both, while a row written later at 20.6 survives. Errors are printed, not thrown.
            db.execSQL("DELETE FROM " + DATABASE_TABLE_OFFLINE_IMPRESSION
                    + " WHERE " + KEY_ZONECONTENTIMPRESSION_ZONEID + "= ?"
                    + " AND " + KEY_ZONECONTENTIMPRESSION_TIMESTAMP + "<= ?", new Object[]{zoneId, upTo});


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
