/*
 * Keeps sites, their feed entries and fetched articles in a local SQLite database with three
 * tables: Site, SiteItem (tied to a Site by SiteID) and FeedData (tied to a SiteItem by
 * SiteItemID, and also carrying SiteID). SQLiteOpenHelper calls onCreate the first time the
 * database is opened and onUpgrade when the stored version is below databaseVersion. Every other
 * method fetches the database afresh through getReadableDatabase or getWritableDatabase. Writes
 * copy model getters into ContentValues keyed by the column constants. Reads build SELECTs whose
 * column order must match the index-based parsers parseSite, parserSiteItem and parseFeedData.
 * Deletes cascade by hand, clearing FeedData before SiteItem before Site, and several queries
 * single out the SiteID values 888888 and 9999999.
 */
package com.fenrivik.belgiumnews.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrivik.belgiumnews.Model.FeedData;
import com.fenrivik.belgiumnews.Model.Site;
import com.fenrivik.belgiumnews.Model.SiteItem;
import com.fenrivik.belgiumnews.Model.Utitlites;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Beyond what SQLiteOpenHelper keeps, the class holds no state. The constants below are used both
 * as SQL column names and as ContentValues keys. Renaming one changes the schema that onCreate
 * builds and the names later queries use, but it does not change a table already on disk.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * This file name is what SQLiteOpenHelper opens, so changing it makes the app start from a
     * new, empty database.
     */
    static final String databaseName = "VietNamNewspapersDB";
    /**
     * When this value is raised, SQLiteOpenHelper calls onUpgrade once for an older database file,
     * passing the stored version as oldVersion.
     */
    public static final int databaseVersion = 3;

    /**
     * Several methods write the table names "Site", "SiteItem" and "FeedData" as literals in raw
     * SQL, so these constants and those literals must change together.
     */
    static final String siteTable = "Site";
    static final String siteItemTable = "SiteItem";
    static final String feedDataTable = "FeedData";

    /**
     * The same "SiteID" column name is declared in all three tables by onCreate, which is what
     * lets DeleteSite and the cleanup methods filter FeedData by site without a join.
     */
    static final String siteID = "SiteID";
    static final String siteName = "SiteName";
    static final String siteURL = "SiteURL";
    static final String siteIconPath = "SiteIconPath";
    static final String isDefault = "IsDefault";
    static final String isFavorite = "IsFavorite";
    /**
     * GetMaxSitePosition writes the literal "Position" rather than using this constant.
     */
    static final String position = "Position";
    static final String siteIconArray = "IconArray";
    static final String countryCode = "CountryCode";


    /**
     * This is the same string as feedDataSiteItemID, and onCreate uses this constant to declare
     * FeedData's item column.
     */
    static final String siteItemID = "SiteItemID";
    static final String siteItemName = "SiteItemName";
    static final String siteItemURL = "SiteItemURL";
    static final String siteItemNameBackup = "SiteItemNameBackup";
    static final String siteItemURLBackup = "SiteItemURLBackup";
    /**
     * This is the same column name as Site's position. The join in GetAllSiteCompactItem tells
     * them apart only by the "i." and "site." prefixes.
     */
    static final String siteItemPosition = "Position";
    static final String siteItemLoadedTime = "LoadedTime";
    static final String siteItemIsSync = "IsSync";
    static final String siteItemIsDefault = "IsDefault";
    static final String siteItemIsFavorite = "IsFavorite";
    static final String siteItemEncoding = "Encoding";
    /**
     * The list and lookup queries keep only rows where this is 0. Any other value, and NULL as
     * well, leaves a row out of them.
     */
    static final String siteItemIsHide = "SiteItemIsHide";
    /**
     * These two image columns exist in onCreate's schema, and onUpgrade appends them to databases
     * created before version 2.
     */
    static final String siteItemImageURL = "siteItemImageURL";
    static final String siteItemImageArray = "siteItemImageArray";

    static final String feedID = "FeedID";
    /**
     * This must equal siteItemID's string, because onCreate declares the FeedData column with
     * siteItemID while the insert, update and query code names it through this constant.
     */
    static final String feedDataSiteItemID = "SiteItemID";

    static final String feedDataIsRead = "IsRead";
    static final String feedDataIsFavorite = "IsFavorite";
    static final String feedDataTitle = "Title";
    static final String feedDataDescription = "Description";
    /**
     * The Delete*AfterDay methods compare against the literal LoadedTime in their SQL, so this
     * name and those strings must stay in step.
     */
    static final String feedDataLoadTime = "LoadedTime";
    static final String feedDataPubDateStr = "PubDateString";
    static final String feedDataLink = "Link";
    static final String feedDataLinkImage = "LinkImage";
    /**
     * DeleteImageFeedsAfterDay and DeleteAllImageFeeds null this column by its literal name.
     */
    static final String feedDataImageArray = "ImageArray";


    /**
     * No database is opened here. The file is created or upgraded on the first getReadableDatabase
     * or getWritableDatabase call. The null factory selects the default cursor factory.
     */
    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override

    public void onCreate(SQLiteDatabase db) {

        // AUTOINCREMENT keeps SQLite from reusing IDs of deleted rows, so a stale Site ID held by
        // a caller cannot point at a newer site.
        String CREATE_TABLE_SITE = "CREATE TABLE " + siteTable + "("
                + siteID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteName + " TEXT, "
                + siteURL + " TEXT, "
                + isFavorite + " Integer, "
                + position + " Integer, "
                + isDefault + " Integer, "
                + siteIconPath + " TEXT, "
                + countryCode + " TEXT, "
                + siteIconArray + " BLOB)";
        db.execSQL(CREATE_TABLE_SITE);

        // SiteID here is a plain Integer with no constraint, so the link to Site is kept only by
        // DeleteSite and DeleteSiteItem removing dependent rows themselves.
        String CREATE_TABLE_SITE_ITEM = "CREATE TABLE " + siteItemTable + "("
                + siteItemID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteItemName + " TEXT, "
                + siteItemURL + " TEXT, "
                + siteItemPosition + " Integer, "
                + siteItemNameBackup + " TEXT, "
                + siteItemURLBackup + " TEXT, "
                + siteItemImageURL + " TEXT,"
                + siteItemImageArray + " BLOB, "
                + siteID + " Integer, "
                + siteItemIsDefault + " Integer, "
                + siteItemIsFavorite + " Integer, "
                + siteItemLoadedTime + " Integer, "
                + siteItemIsSync + " Integer, "
                + siteItemEncoding + " TEXT, "
                + siteItemIsHide + " Integer)";
        db.execSQL(CREATE_TABLE_SITE_ITEM);

        // FeedData stores SiteID alongside SiteItemID, so cleanup by SiteID
        // (DeleteHotTrendsFeedsAfterDay, DeleteHotTopicsFeedsAfterDay) needs no join to SiteItem.
        String CREATE_TABLE_FEED_DATA = "CREATE TABLE " + feedDataTable + "( "
                + feedID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + siteID + " Integer, "
                + siteItemID + " Integer, "
                + feedDataIsRead + " Integer, "
                + feedDataIsFavorite + " Integer,"
                + feedDataTitle + " TEXT, "
                + feedDataDescription + " TEXT, "
                + feedDataLoadTime + " Integer, "
                + feedDataPubDateStr + " TEXT, "
                + feedDataLink + " TEXT, "
                + feedDataLinkImage + ", "
                + feedDataImageArray + " BLOB)";
        db.execSQL(CREATE_TABLE_FEED_DATA);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("eeee", "Updating table from " + oldVersion + " to " + newVersion);
        // Only databases created before version 2 need the image columns. ALTER TABLE ADD COLUMN
        // appends each column, and existing rows read NULL for it. Going from 1 to 3 runs this
        // block, and going from 2 to 3 skips it.
        if (oldVersion < 2) {
            String addColumn = "ALTER TABLE " + siteItemTable
                    + " ADD COLUMN " + siteItemImageURL + " TEXT;";
            db.execSQL(addColumn);

            addColumn = "ALTER TABLE " + siteItemTable
                    + " ADD COLUMN " + siteItemImageArray + " BLOB;";
            db.execSQL(addColumn);
        }
        // These two deletes run on every upgrade, whatever oldVersion is. They remove only
        // SiteItem rows with those SiteIDs and leave FeedData alone.
        db.execSQL("Delete from SiteItem where SiteID = 888888");
        db.execSQL("Delete from SiteItem where SiteID = 9999999");
    }

    /**
     * Site names are treated as the uniqueness key. If any row already has this SiteName, the
     * argument is returned untouched with its ID not set. Otherwise the row is inserted and the
     * new row ID is written into the object.
     */
    public Site InsertSite(Site site) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "Select * from Site where SiteName=?",
                        new String[]{String
                                .valueOf(site.GetSiteName())});
        // moveToFirst is true exactly when the query produced at least one row, so this serves as
        // an existence test without reading any column.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {

            return site;
        } else {

            ContentValues value = new ContentValues();
            value.put(siteName, site.GetSiteName());
            value.put(siteURL, site.GetSiteURL());
            value.put(siteIconPath, site.GetSiteIconPath());
            value.put(isDefault, site.GetIsDefault());
            value.put(isFavorite, site.GetIsFavorite());
            value.put(position, site.GetPosition());
            value.put(siteIconArray, site.GetIconArray());
            value.put(countryCode, site.getCountryCode());
            // Every key is always put, even with a null value, so the ContentValues is never empty
            // and the siteName null-column hack has no effect. insert returns -1 on failure, so a
            // failed insert leaves the Site with ID -1.
            long index = db.insert(siteTable, siteName, value);
            // The long row ID is narrowed to int, so this relies on IDs staying within int range.
            site.setId((int) index);
            return site;
        }
    }

    /**
     * This applies the same name-only test InsertSite uses, without writing anything. A site with
     * a different name but the same URL counts as absent.
     */
    public boolean checkSiteExist(Site site) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from Site where SiteName=?",
                new String[]{String.valueOf(site.GetSiteName())});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            return true;
        }
        return false;
    }


    /**
     * Items are deduplicated by SiteItemURL across every site. An item whose URL already exists
     * under another SiteID is not inserted, and the argument comes back with its ID unchanged.
     */
    public SiteItem InsertSiteItem(SiteItem siteItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from SiteItem where SiteItemURL=?",
                new String[]{String.valueOf(siteItem.getSiteItemURL())});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            return siteItem;
        } else {
            ContentValues value = new ContentValues();
            value.put(siteItemName, siteItem.getSiteItemName());
            value.put(siteItemURL, siteItem.getSiteItemURL());
            value.put(siteItemNameBackup, siteItem.getSiteItemNameBackup());
            value.put(siteItemURLBackup, siteItem.getSiteItemURLBackup());
            value.put(siteItemPosition, siteItem.getPosition());

            // SiteID ties the item to its parent Site row. Every SiteID-filtered query and
            // DeleteSite depend on it.
            value.put(siteID, siteItem.getSiteID());
            value.put(siteItemIsDefault, siteItem.getIsDefault());

            value.put(siteItemIsFavorite, siteItem.getIsFavorite());
            value.put(siteItemLoadedTime, siteItem.getLoadedTime());
            value.put(siteItemIsSync, siteItem.getIsSync());
            value.put(siteItemEncoding, siteItem.getEncoding());
            value.put(siteItemIsHide, siteItem.getIsHide());

            value.put(siteItemImageURL, siteItem.getSiteItemImageURL());
            value.put(siteItemImageArray, siteItem.getSiteItemImageArray());

            // Because the values always carry every key, the siteItemName hack is never used. A
            // failed insert sets the item's ID to -1.
            long index = db.insert(siteItemTable, siteItemName, value);
            siteItem.setId((int) index);
            return siteItem;
        }
    }

    public boolean checkSiteItemExist(SiteItem siteItem) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from SiteItem where SiteItemURL=?",
                new String[]{String.valueOf(siteItem.getSiteItemURL())});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            return true;
        }
        return false;
    }

    /**
     * No duplicate check is made here. CheckFeedExists counts existing rows with the same link and
     * SiteItemID. Any exception is logged, and the argument is returned with whatever ID it
     * already had.
     */
    public FeedData InsertFeedData(FeedData feedData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues value = new ContentValues();

            value.put(siteID, feedData.getSiteID());
            value.put(feedDataSiteItemID, feedData.getSiteItemID());

            value.put(feedDataIsRead, feedData.getIsRead());
            value.put(feedDataIsFavorite, feedData.getIsFavorite());
            value.put(feedDataTitle, feedData.getTitle());
            value.put(feedDataDescription, feedData.getDescription());
            value.put(feedDataLoadTime, feedData.getLoadTime());
            value.put(feedDataPubDateStr, feedData.getPubDateString());
            value.put(feedDataLink, feedData.getLink());
            value.put(feedDataLinkImage, feedData.getLinkImage());
            value.put(feedDataImageArray, feedData.getImageArray());

            // On failure insert returns -1, and that value is stored as the feed's ID.
            long index = db.insert(feedDataTable, feedDataLink, value);
            feedData.setId((int) index);
            return feedData;
        } catch (Exception ex) {
            Log.e("", String.valueOf(ex.getMessage()));
            return feedData;
        }
    }

    /**
     * Every column is overwritten from the object, matched by its ID. The return value is the
     * number of rows changed, which is 0 when no Site has that ID. Unlike InsertSite, no SiteName
     * uniqueness check is made.
     */
    public int UpdateSite(Site site) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(siteName, site.GetSiteName());
        value.put(siteURL, site.GetSiteURL());
        value.put(siteIconPath, site.GetSiteIconPath());
        value.put(isDefault, site.GetIsDefault());
        value.put(isFavorite, site.GetIsFavorite());
        value.put(position, site.GetPosition());
        value.put(siteIconArray, site.GetIconArray());
        value.put(countryCode, site.getCountryCode());

        return db.update(siteTable, value, siteID + "=?",
                new String[]{String.valueOf(site.getID())});

    }

    /**
     * Every column is rewritten, SiteID and IsHide included, so moving an item to another site or
     * hiding it goes through here. The method returns the number of rows updated.
     */
    public int UpdateSiteItem(SiteItem siteItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(siteItemName, siteItem.getSiteItemName());
        value.put(siteItemURL, siteItem.getSiteItemURL());
        value.put(siteItemNameBackup, siteItem.getSiteItemNameBackup());
        value.put(siteItemURLBackup, siteItem.getSiteItemURLBackup());
        value.put(siteItemPosition, siteItem.getPosition());

        value.put(siteID, siteItem.getSiteID());
        value.put(siteItemIsDefault, siteItem.getIsDefault());
        value.put(siteItemIsFavorite, siteItem.getIsFavorite());
        value.put(siteItemLoadedTime, siteItem.getLoadedTime());
        value.put(siteItemIsSync, siteItem.getIsSync());
        value.put(siteItemEncoding, siteItem.getEncoding());
        value.put(siteItemIsHide, siteItem.getIsHide());
        value.put(siteItemImageURL, siteItem.getSiteItemImageURL());
        value.put(siteItemImageArray, siteItem.getSiteItemImageArray());

        return db.update(siteItemTable, value, siteItemID + "=?",
                new String[]{String.valueOf(siteItem.getID())});

    }

    /**
     * The whole FeedData row is rewritten by FeedID, including IsRead and IsFavorite. This is how
     * read and favorite flags reach the database.
     */
    public int UpdateFeedData(FeedData feedData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(siteID, feedData.getSiteID());
        value.put(feedDataSiteItemID, feedData.getSiteItemID());
        value.put(feedDataIsRead, feedData.getIsRead());
        value.put(feedDataIsFavorite, feedData.getIsFavorite());
        value.put(feedDataTitle, feedData.getTitle());
        value.put(feedDataDescription, feedData.getDescription());
        value.put(feedDataLoadTime, feedData.getLoadTime());
        value.put(feedDataPubDateStr, feedData.getPubDateString());
        value.put(feedDataLink, feedData.getLink());
        value.put(feedDataLinkImage, feedData.getLinkImage());
        value.put(feedDataImageArray, feedData.getImageArray());

        // If the database is locked, the same update is tried exactly once more. A second
        // SQLiteDatabaseLockedException propagates to the caller.
        try {
            return db.update(feedDataTable, value, feedID + "=?",
                    new String[]{String.valueOf(feedData.getID())});
        } catch (SQLiteDatabaseLockedException ex) {
            return db.update(feedDataTable, value, feedID + "=?",
                    new String[]{String.valueOf(feedData.getID())});
        }
    }


    /**
     * The order matters. FeedData goes first because its subquery finds the site's items through
     * SiteItem, and those rows must still exist. Then the items go, then the Site row. The ID is
     * concatenated directly into each statement.
     */
    public void DeleteSite(Site site) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from FeedData where SiteItemID in (Select SiteItemID from SiteItem where SiteID="
                + site.getID() + ")");
        db.execSQL("Delete from SiteItem where SiteID=" + site.getID());
        db.execSQL("Delete from Site where SiteID=" + site.getID());

    }

    /**
     * Feeds are removed before the item so that no FeedData row is left pointing at a missing
     * SiteItemID.
     */
    public void DeleteSiteItem(SiteItem siteItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from FeedData where SiteItemID= " + siteItem.getID());
        db.execSQL("Delete from SiteItem where SiteItemID=" + siteItem.getID());
    }

    public void DeleteFeedData(FeedData feedData) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the row with this FeedID is removed. Other rows with the same link, for example
        // under another item, remain.
        db.delete(feedDataTable, feedID + "=?", new String[]{String.valueOf(feedData.getID())});
    }

    /**
     * Sites come back ordered by Position, and the order among equal positions is not fixed by the
     * SQL. Any exception is swallowed, so the caller may get an empty or partial list.
     */
    public ArrayList<Site> getAllSite() {
        ArrayList<Site> siteList = new ArrayList<Site>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // parseSite reads by index, so these nine columns must stay in this order: _id, name,
            // URL, icon path, IsDefault, IsFavorite, Position, icon blob, country code.
            Cursor cursor = db.rawQuery("SELECT " + siteID + " as _id," + siteName + ", " + siteURL
                    + ", " + siteIconPath + "," + isDefault + "," + isFavorite + "," + position + "," + siteIconArray + ", " + countryCode
                    + " from " + siteTable + " order by " + position, new String[]{});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Site site = parseSite(cursor);
                siteList.add(site);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return siteList;
    }

    /**
     * Only sites whose IsDefault equals 1 are returned, ordered by Position. Exceptions are not
     * caught here.
     */
    public ArrayList<Site> getAllSiteUserAdded() {
        ArrayList<Site> siteList = new ArrayList<Site>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + siteID + " as _id," + siteName + ", " + siteURL
                        + ", "
                        + siteIconPath + "," + isDefault + "," + isFavorite + ","
                        + position + "," + siteIconArray + ", " + countryCode + " from "
                        + siteTable + " where " + isDefault + " =1 order by " + position,
                new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Site site = parseSite(cursor);
            siteList.add(site);
            cursor.moveToNext();
        }
        cursor.close();
        return siteList;
    }

    /**
     * When no row matches, the result is a Site from the no-arg constructor rather than null, so
     * callers cannot test for absence with a null check.
     */
    public Site getSiteByID(int ID) {
        Site site = new Site();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + siteID + " as _id," + siteName + ", " + siteURL
                        + ", " + siteIconPath + "," + isDefault + "," + isFavorite + "," + position + ","
                        + siteIconArray + ", " + countryCode + " FROM " + siteTable + " WHERE " + siteID + "=?",
                new String[]{String.valueOf(ID)});
        if (cursor.moveToFirst()) {
            site = parseSite(cursor);

        }
        cursor.close();
        return site;

    }


    /**
     * This is an exact SiteURL match with no ORDER BY. If several sites share a URL, which one is
     * returned is up to SQLite. With no match, a blank Site is returned.
     */
    public Site getSiteByURL(String url) {
        Site site = new Site();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + siteID + " as _id," + siteName + ", " + siteURL
                        + ", " + siteIconPath + "," + isDefault + "," + isFavorite + "," + position + ","
                        + siteIconArray + ", " + countryCode + " FROM " + siteTable + " WHERE " + siteURL + "=?",
                new String[]{String.valueOf(url)});
        if (cursor.moveToFirst()) {
            site = parseSite(cursor);

        }
        cursor.close();
        return site;

    }

    /**
     * The cursor must already sit on a row, and its columns must follow the index order used by
     * the getSite* and getAll* queries. A query with a different column order would fill the wrong
     * fields without any error.
     */
    public Site parseSite(Cursor cursor) {
        Site site = new Site();
        site.setId(cursor.getInt(0));
        site.SetSiteName(cursor.getString(1));
        site.SetSiteURL(cursor.getString(2));
        site.SetSiteIconPath(cursor.getString(3));
        site.SetIsDefault(cursor.getInt(4));
        site.SetIsFavorite(cursor.getInt(5));
        site.SetPosition(cursor.getInt(6));
        site.SetIconArray(cursor.getBlob(7));
        site.setCountryCode(cursor.getString(8));
        return site;
    }

    /**
     * All visible items across every site are returned in no defined order. Hidden rows are left
     * out.
     */
    public List<SiteItem> getAllSiteItem() {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + "," + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteItemIsHide + "=0" ,
                        new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * Only SiteItem rows with SiteID 888888 are read. They are sorted by the Encoding TEXT column
     * in descending order, then by Position, and capped at 50. Because Encoding is text, "9" sorts
     * ahead of "10" when descending. Hidden rows are not filtered out here.
     */
    public List<SiteItem> getAllSiteItemByTopic() {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + "," + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteID + "=888888" +" order by "+ siteItemEncoding+ " DESC , "+siteItemPosition + " limit 50",
                        new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * This mirrors getAllSiteItemByTopic but reads SiteID 9999999, with the same text-descending
     * Encoding sort and the same 50-row cap.
     */
    public List<SiteItem> getAllSiteItemByHotTrend() {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + "," + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteID + "=9999999" +" order by "+ siteItemEncoding+ " DESC , "+siteItemPosition + " limit 50",
                        new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * Only visible items of one site are returned, ordered by Position. An unknown ID yields an
     * empty list.
     */
    public ArrayList<SiteItem> getSiteItemsBySiteID(int ID) {
        ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteID + " =? and " + siteItemIsHide + "=0" + " order by " + siteItemPosition,
                        new String[]{String.valueOf(ID)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * Name and URL must both match exactly, and hidden rows are excluded. The result is a list
     * because nothing in the schema stops several rows from sharing a name and URL.
     */
    public ArrayList<SiteItem> getSiteItemsByNameAndURL(String name, String url) {
        ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteItemName + " =? and " + siteItemURL
                                + " =? and " + siteItemIsHide + "=0" + " order by " + siteItemPosition,
                        new String[]{String.valueOf(name), String.valueOf(url)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * Unlike getSiteItemsBySiteID, hidden items are included and no order is applied, so this is
     * the variant that sees every row a site owns.
     */
    public List<SiteItem> getAllSiteItemsBySiteID(int ID) {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteID + " =? ",
                        new String[]{String.valueOf(ID)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * "First" here means the lowest visible SiteItemID, not the lowest Position. Sites follow
     * their Position. The inner joins drop sites that have no visible items and items whose
     * SiteID has no Site row. Errors yield an empty or partial list.
     */
    public List<SiteItem> GetAllSiteCompactItem() {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();
        try {
            // The subquery map picks, for each SiteID, the smallest SiteItemID among visible rows.
            // Joining it back to SiteItem fetches that row, and joining Site supplies the name and
            // Position. For example, if site 3 has visible items 12 and 15 and hidden item 9, map
            // yields (3, 12), and row 12 comes back carrying site 3's SiteName in place of its
            // own.
            SQLiteDatabase db = this.getReadableDatabase();

            // First item of every site, named after the site itself
            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + siteItemID + ","+"site."+siteName +" as " +siteItemName+", " + "i." + siteItemURL
                                    + ", i." + siteItemNameBackup + ", i."
                                    + siteItemURLBackup + ", i." + siteItemPosition + ",i."
                                    + siteID + ",i." + siteItemIsDefault + ",i." + siteItemIsFavorite + ",i."
                                    + siteItemLoadedTime + ",i." + siteItemIsSync + " , i." + siteItemEncoding + ",i." + siteItemIsHide
                                    + " ,i." + siteItemImageURL + " ,i." + siteItemImageArray
                                    + " from(Select "+siteID+",MIN("+siteItemID+")as MinOfSiteItemID from SiteItem where "+siteItemIsHide+"=0 group by "+siteID+") as map inner join SiteItem as i on "+siteItemID +"=map.MinOfSiteItemID inner join Site as site on site." + siteID +"=i."+siteID + " order by site." + position,
                            new String[]{});
            // The first column is not aliased to _id here, but parserSiteItem reads by position,
            // so SiteItemID still lands in the ID and the site name in column 1 becomes the item
            // name.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SiteItem siteItem = parserSiteItem(cursor);
                siteItemList.add(siteItem);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            ex.getMessage();
        }
        return siteItemList;
    }

    /**
     * Callers must pass the ID of a visible item, because the first row is parsed without checking
     * whether moveToFirst found one. The ORDER BY has no effect, since SiteItemID selects at most
     * one row.
     */
    public SiteItem getSiteItemsByID(int ID) {
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteItemID + " =? and " + siteItemIsHide + "=0" + " order by " + siteItemPosition,
                        new String[]{String.valueOf(ID)});

        cursor.moveToFirst();
        SiteItem siteItem = parserSiteItem(cursor);
        cursor.close();
        return siteItem;

    }

    /**
     * This is a substring match on SiteItemName among visible rows with SiteID 888888. % and _
     * typed in name act as LIKE wildcards, and SQLite's LIKE ignores ASCII case. Only the first
     * row by Position is returned, so the limit of 30 does not change the result. The result is
     * null when nothing matches or an exception occurs.
     */
    public SiteItem getSiteItemsByNameByTopic(String name) {
        SiteItem siteItem = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                    + ", " + siteItemNameBackup + ", "
                                    + siteItemURLBackup + ", " + siteItemPosition + ","
                                    + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                    + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                    + " ," + siteItemImageURL + " ," + siteItemImageArray
                                    + " from " + siteItemTable + " where " + siteID + "=888888 and " + siteItemName + " like ?" + " and " + siteItemIsHide + "=0" + " order by " + siteItemPosition + " limit 30",
                            new String[]{"%" + name + "%"});

            if (cursor != null && cursor.moveToFirst()) {
                // A row whose first column is NULL is treated as no match, and the method then
                // returns null.
                if (!cursor.isNull(0)) {
                    siteItem = parserSiteItem(cursor);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
        }

        return siteItem;

    }
        /**
         * This is the same lookup as getSiteItemsByNameByTopic, but among SiteID 9999999 rows. It
         * returns the lowest-Position visible match, or null.
         */
        public SiteItem getSiteItemsByNameByHotrend(String name) {
        SiteItem siteItem = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                    + ", " + siteItemNameBackup + ", "
                                    + siteItemURLBackup + ", " + siteItemPosition + ","
                                    + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                    + siteItemLoadedTime + "," + siteItemIsSync + " , " + siteItemEncoding + "," + siteItemIsHide
                                    + " ," + siteItemImageURL + " ," + siteItemImageArray
                                    + " from " + siteItemTable + " where " + siteID + "=9999999 and " + siteItemName + " like ?" + " and " + siteItemIsHide + "=0" + " order by " + siteItemPosition + " limit 30",
                            new String[]{"%" + name + "%"});

            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    siteItem = parserSiteItem(cursor);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
        }

        return siteItem;

    }


    /**
     * Only items that are visible and have IsSync equal to 1 are returned, in no defined order.
     */
    public List<SiteItem> getAllSiteItemByIsSync() {
        List<SiteItem> siteItemList = new ArrayList<SiteItem>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT " + siteItemID + " as _id," + siteItemName + ", " + siteItemURL
                                + ", " + siteItemNameBackup + ", "
                                + siteItemURLBackup + ", " + siteItemPosition + ","
                                + siteID + "," + siteItemIsDefault + "," + siteItemIsFavorite + ","
                                + siteItemLoadedTime + "," + siteItemIsSync + "," + siteItemEncoding + "," + siteItemIsHide
                                + " ," + siteItemImageURL + " ," + siteItemImageArray
                                + " from " + siteItemTable + " where " + siteItemIsHide + "=0" + " and "+ siteItemIsSync +"=1 " ,
                        new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SiteItem siteItem = parserSiteItem(cursor);
            siteItemList.add(siteItem);
            cursor.moveToNext();
        }
        cursor.close();
        return siteItemList;
    }

    /**
     * The 15 columns must arrive in this order: ID, name, URL, name backup, URL backup, Position,
     * SiteID, IsDefault, IsFavorite, LoadedTime, IsSync, Encoding, IsHide, image URL, image blob.
     * LoadedTime is read as long because it is stored as an Integer and may exceed int range.
     */
    public SiteItem parserSiteItem(Cursor cursor) {
        SiteItem siteItem = new SiteItem();
        siteItem.setId(cursor.getInt(0));
        siteItem.setSiteItemName(cursor.getString(1));
        siteItem.setSiteItemURL(cursor.getString(2));
        siteItem.setSiteItemNameBackup(cursor.getString(3));
        siteItem.setSiteItemURLBackup(cursor.getString(4));
        siteItem.setPosition(cursor.getInt(5));

        siteItem.setSiteID(cursor.getInt(6));
        siteItem.setIsDefault(cursor.getInt(7));
        siteItem.setIsFavorite(cursor.getInt(8));
        siteItem.setLoadedTime(cursor.getLong(9));
        siteItem.setIsSync(cursor.getInt(10));
        siteItem.setEncoding(cursor.getString(11));
        siteItem.setIsHide(cursor.getInt(12));

        siteItem.setSiteItemImageURL(cursor.getString(13));
        siteItem.setSiteItemImageArray(cursor.getBlob(14));

        return siteItem;

    }

    /**
     * Every FeedData row is read with its image blob and in no defined order, so the cost grows
     * with the table size.
     */
    public List<FeedData> getAllFeedData() {
        List<FeedData> feedDataList = new ArrayList<FeedData>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + feedID + " as _id,"
                        + siteID + "," + feedDataSiteItemID + "," + feedDataIsRead + ","
                        + feedDataIsFavorite + "," + feedDataTitle + "," + feedDataDescription
                        + "," + feedDataLoadTime + "," + feedDataPubDateStr + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray + " from " + feedDataTable
                , new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FeedData feedData = parseFeedData(cursor);
            feedDataList.add(feedData);
            cursor.moveToNext();
        }
        cursor.close();
        return feedDataList;
    }

    /**
     * A higher FeedID means a later insert, so ordering by FeedID descending puts the most
     * recently stored entries first. Errors are logged, and whatever was read so far is returned.
     */
    public ArrayList<FeedData> getFeedDatabySiteItemID(int siteItemID) {
        ArrayList<FeedData> feedDataList = new ArrayList<FeedData>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                                    + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                                    + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                                    + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                                    + " FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + "=? "
                                    + " ORDER BY " + feedID + " DESC ",
                            new String[]{String.valueOf(siteItemID)});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FeedData feedData = parseFeedData(cursor);
                feedDataList.add(feedData);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("", String.valueOf(ex.getMessage()));
        }
        return feedDataList;
    }


    /**
     * Two LIKE queries run. Title matches come first, newest first, followed by description
     * matches not already present by link. % and _ inside key act as wildcards. If a title match
     * has a null link, getLink().equals throws, and the catch returns only the title matches.
     */
    public ArrayList<FeedData> getFeedDatabySearchKeyword(String key) {
        ArrayList<FeedData> feedDataList = new ArrayList<FeedData>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                            + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                            + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                            + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                            + " FROM " + feedDataTable + " WHERE " +feedDataTitle+" like ? ORDER BY " + feedID + " DESC ",
                            new String[]{"%" + key + "%"});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FeedData feedData = parseFeedData(cursor);
                feedDataList.add(feedData);
                cursor.moveToNext();
            }
            cursor.close();

            Cursor cursor1 = db
                    .rawQuery(

                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                                    + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                                    + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                                    + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                                    + " FROM " + feedDataTable + " WHERE " +feedDataDescription+" like ? ORDER BY " + feedID + " DESC ",
                            new String[]{"%" + key + "%"});
            cursor1.moveToFirst();
            ArrayList<FeedData> feedDataList1 = new ArrayList<FeedData>();
            while (!cursor1.isAfterLast()) {
                FeedData feedData1 = parseFeedData(cursor1);
                feedDataList1.add(feedData1);
                cursor1.moveToNext();
            }
            cursor1.close();

            // Drop description matches whose link is already among the title matches
            ArrayList<FeedData> feedDataList2 = new ArrayList<FeedData>();
            for (FeedData feedData : feedDataList) {
                for (FeedData feedData1 : feedDataList1) {
                        if(feedData.getLink().equals(feedData1.getLink()))
                        {
                            feedDataList2.add(feedData1);
                        }
                }
            }
            // removeAll drops the very objects collected in feedDataList2, so a row matching both
            // title and description appears once, in the title part. For example, if titles match
            // A and B and descriptions match B and C, the result is A, B, C.
            feedDataList1.removeAll(feedDataList2);
            feedDataList.addAll(feedDataList1);

        } catch (Exception ex) {
            Log.e("", String.valueOf(ex.getMessage()));
        }
        return feedDataList;
    }

    /**
     * This is the same two-pass search as getFeedDatabySearchKeyword, with both queries restricted
     * to IsFavorite equal to 1.
     */
    public ArrayList<FeedData> getFeedDataFavoriteBySearchKeyword(String key) {
        ArrayList<FeedData> feedDataList = new ArrayList<FeedData>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db
                    .rawQuery(

                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                                    + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                                    + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                                    + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                                    + " FROM " + feedDataTable + " WHERE " + feedDataIsFavorite + "=1 and " +feedDataTitle+" like ? ORDER BY " + feedID + " DESC ",
                            new String[]{"%" + key + "%"});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FeedData feedData = parseFeedData(cursor);
                feedDataList.add(feedData);
                cursor.moveToNext();
            }
            cursor.close();

            Cursor cursor1 = db
                    .rawQuery(

                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                                    + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                                    + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                                    + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                                    + " FROM " + feedDataTable + " WHERE  " + feedDataIsFavorite + "=1 and " +feedDataDescription+" like ? ORDER BY " + feedID + " DESC ",
                            new String[]{"%" + key + "%"});
            cursor1.moveToFirst();
            ArrayList<FeedData> feedDataList1 = new ArrayList<FeedData>();
            while (!cursor1.isAfterLast()) {
                FeedData feedData1 = parseFeedData(cursor1);
                feedDataList1.add(feedData1);
                cursor1.moveToNext();
            }
            cursor1.close();

            // Drop description matches whose link is already among the title matches
            ArrayList<FeedData> feedDataList2 = new ArrayList<FeedData>();
            for (FeedData feedData : feedDataList) {
                for (FeedData feedData1 : feedDataList1) {
                    if(feedData.getLink().equals(feedData1.getLink()))
                    {
                        feedDataList2.add(feedData1);
                    }
                }
            }
            feedDataList1.removeAll(feedDataList2);
            // Description-only favorite matches are appended after the title matches. Each of the
            // two parts keeps its own newest-first order.
            feedDataList.addAll(feedDataList1);

        } catch (Exception ex) {
            Log.e("", String.valueOf(ex.getMessage()));
        }
        return feedDataList;
    }

    /**
     * Despite its name, currentPage is bound as the LIMIT offset counted in rows. For example,
     * currentPage 20 with pageSize 10 returns the 21st to 30th newest entries of the item. Errors
     * are logged, and a partial or empty list is returned.
     */
    public List<FeedData> getFeedDatabySiteItemID(int siteItemID, int currentPage, int pageSize) {
        List<FeedData> feedDataList = new ArrayList<FeedData>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db
                    .rawQuery(
                            "SELECT " + feedID + " as _id," + siteID + "," + feedDataSiteItemID
                                    + "," + feedDataIsRead + "," + feedDataIsFavorite + "," + feedDataTitle
                                    + "," + feedDataDescription + "," + feedDataLoadTime + "," + feedDataPubDateStr
                                    + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray
                                    + " FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + "=? "
                                    + " ORDER BY " + feedID + " DESC limit ?,?",

                            new String[]{String.valueOf(siteItemID), String.valueOf(currentPage), String.valueOf(pageSize)
                            });
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FeedData feedData = parseFeedData(cursor);
                feedDataList.add(feedData);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("", String.valueOf(ex.getMessage()));
        }
        return feedDataList;
    }

    /**
     * The result is "unread/total" for one item, with unread computed as total minus rows whose
     * IsRead is 1. For example, 10 rows of which 4 are read give "6/10". Counting loads full rows
     * instead of using COUNT.
     */
    public String getFeedStatusBySiteItem(int siteItemID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT  * FROM " + feedDataTable + " WHERE " + feedDataSiteItemID + "=?",
                        new String[]{String.valueOf(siteItemID)});
        int totalCount = cursor.getCount();
        cursor.close();
        cursor = db.rawQuery(
                "SELECT  * FROM " + feedDataTable + " WHERE " + feedDataIsRead + "=? and " + feedDataSiteItemID + "=?",
                new String[]{String.valueOf(1), String.valueOf(siteItemID)});
        int readCount = cursor.getCount();
        cursor.close();
        return String.format("%d/%d",totalCount-readCount,totalCount);
    }

    /**
     * IsFavorite is matched exactly, newest FeedID first. The contains check drops a row only when
     * FeedData.equals considers it equal to one already added.
     */
    public ArrayList<FeedData> getFeedDatabyIsFavorite(int isFavorite) {
        ArrayList<FeedData> feedDataList = new ArrayList<FeedData>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + feedID + " as _id,"
                        + siteID + "," + feedDataSiteItemID + "," + feedDataIsRead + ","
                        + feedDataIsFavorite + "," + feedDataTitle + "," + feedDataDescription
                        + "," + feedDataLoadTime + "," + feedDataPubDateStr + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray + " FROM " + feedDataTable
                        + " WHERE " + feedDataIsFavorite + "=? Order by " + feedID + " Desc", new String[]{String.valueOf(
                isFavorite)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FeedData feedData = parseFeedData(cursor);
            if (!feedDataList.contains(feedData)) {
                feedDataList.add(feedData);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return feedDataList;
    }

    /**
     * The count covers rows with this exact link under this SiteItemID, so the same link under
     * another item does not count. Any exception yields 0, which reads the same as not found.
     */
    public int CheckFeedExists(String link, int siteItemID) {
        int count = 0;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM " + feedDataTable + " WHERE " +
                            feedDataLink + "=?" + " and " + feedDataSiteItemID + "=? "
                    , new String[]{String.valueOf(link), String.valueOf(siteItemID)});
            // COUNT always returns one row, so this guard mainly protects against a null cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception ex) {

        }
        return count;
    }

    /**
     * This returns at most the 50 newest unread entries across all items, by FeedID descending.
     */
    public List<FeedData> getFeedForSplashScreen(){
        List<FeedData> feedDataList = new ArrayList<FeedData>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + feedID + " as _id,"
                        + siteID + "," + feedDataSiteItemID + "," + feedDataIsRead + ","
                        + feedDataIsFavorite + "," + feedDataTitle + "," + feedDataDescription
                        + "," + feedDataLoadTime + "," + feedDataPubDateStr + "," + feedDataLink + "," + feedDataLinkImage + "," + feedDataImageArray + " from " + feedDataTable
                        + " where " + feedDataIsRead + "=0 " + " ORDER BY " + feedID + " DESC  limit 50 " , new String[]{});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FeedData feedData = parseFeedData(cursor);
            feedDataList.add(feedData);
            cursor.moveToNext();
        }
        cursor.close();
        return feedDataList;
    }

    /**
     * This delegates to the paged getFeedDatabySiteItemID, so currentPage is a row offset here
     * too.
     */
    public List<FeedData> getNextFeedDataPage(int siteItemID, int currentPage, int pageSize) {
        return getFeedDatabySiteItemID(siteItemID, currentPage, pageSize);
    }

    /**
     * Any exception, including failing to open the database, yields 0.
     */
    public int GetCountFeed() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT (*) FROM " + feedDataTable
                    , new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int value = cursor.getInt(0);
                cursor.close();
                return value;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * The column order must match the FeedData SELECTs: _id, SiteID, SiteItemID, IsRead,
     * IsFavorite, Title, Description, LoadedTime, PubDateString, Link, LinkImage, ImageArray.
     */
    public FeedData parseFeedData(Cursor cursor) {

        FeedData feedData = new FeedData();
        feedData.setId(cursor.getInt(0));
        feedData.setSiteID(cursor.getInt(1));
        feedData.setSiteItemID(cursor.getInt(2));
        feedData.setIsRead(cursor.getInt(3));
        feedData.setIsFavorite(cursor.getInt(4));
        feedData.setTitle(cursor.getString(5));
        feedData.setDescription(cursor.getString(6));
        feedData.setLoadTime(cursor.getLong(7));
        feedData.setPubDateString(cursor.getString(8));
        feedData.setLink(cursor.getString(9));
        feedData.setLinkImage(cursor.getString(10));
        feedData.setImageArray(cursor.getBlob(11));
        return feedData;
    }

    /**
     * Only FeedData is emptied. Sites and items remain, and AUTOINCREMENT keeps FeedID counting
     * upward from the old maximum.
     */
    public void DeleteAllFeeds() {
        getWritableDatabase().execSQL("Delete from FeedData");
    }

    /**
     * The cutoff is the value Utitlites.ConvertDateToLong gives for now, minus days times 1000000.
     * For days 7 that subtracts 7000000, so LoadedTime must be stored on that same scale. Older
     * rows keep their text and lose only the image blob.
     */
    public void DeleteImageFeedsAfterDay(int days) {
        long time = Utitlites.ConvertDateToLong(new Date()) - days * 1000000;
        getWritableDatabase().execSQL("Update FeedData set ImageArray =null Where LoadedTime<" + time);
    }

    /**
     * Rows with SiteID 9999999 whose LoadedTime is below the same cutoff as
     * DeleteImageFeedsAfterDay are removed entirely, favorites included.
     */
    public void DeleteHotTrendsFeedsAfterDay(int days) {
        long time = Utitlites.ConvertDateToLong(new Date()) - days * 1000000;
        getWritableDatabase().execSQL("Delete from FeedData  Where SiteID = 9999999 and LoadedTime<" + time);
    }


    /**
     * Every FeedData row older than the cutoff is deleted regardless of SiteID or IsFavorite.
     */
    public void DeleteFeedsAfterDay(int days) {
        long time = Utitlites.ConvertDateToLong(new Date()) - days * 1000000;
        getWritableDatabase().execSQL("Delete from FeedData  Where LoadedTime<" + time);
    }

    /**
     * This uses the same age cutoff, limited to FeedData rows with SiteID 888888.
     */
    public void DeleteHotTopicsFeedsAfterDay(int days) {
        long time = Utitlites.ConvertDateToLong(new Date()) - days * 1000000;
        getWritableDatabase().execSQL("Delete from FeedData  Where SiteID = 888888 and LoadedTime<" + time);
    }


    /**
     * Every row keeps its text but loses its stored image blob. LinkImage is left as it is.
     */
    public void DeleteAllImageFeeds() {
        getWritableDatabase().execSQL("Update FeedData set ImageArray =null");
    }

    /**
     * Only rows whose IsFavorite is exactly 0 are deleted. Rows with 1, any other value, or NULL
     * survive.
     */
    public void DeleteAllExcludeFavoriteFeeds() {
        getWritableDatabase().execSQL("Delete from " + feedDataTable + " where " + feedDataIsFavorite + "=0");
    }

    /**
     * The delete order is feeds, then items, then sites, matching the dependency chain. The tables
     * themselves stay, and AUTOINCREMENT counters are not reset.
     */
    public void DeleteDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("Delete from FeedData");
        db.execSQL("Delete from SiteItem");
        db.execSQL("Delete from Site");
    }

    /**
     * MAX returns one row even for an empty Site table, where its value is NULL. Any exception
     * yields 0.
     */
    public int GetMaxSitePosition() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT Max(Position)from Site", new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int value = cursor.getInt(0);
                cursor.close();
                return value;
            }
        } catch (Exception ex) {
        }
        return 0;
    }

}
