package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Keeps competitions in one FTS3 table. Latest holds "latest", "future" or "false" and tells
 * which list a competition belongs to.
 */
public class WDSFCompetitionsDatabase {

    //The columns we'll include in the dictionary table, in the order of the provider's projections
    public static final String KEY_LOCATION = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_DATE = SearchManager.SUGGEST_COLUMN_TEXT_2;
    public static final String KEY_COMPETITION_ID = "CompetitionID";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_AGE = "Age";
    public static final String KEY_DISCIPLINE = "Discipline";
    public static final String KEY_DIVISION = "Division";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_COEFFICIENT = "Coefficient";
    public static final String KEY_LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String KEY_EVENT_ID = "EventID";
    public static final String KEY_GROUP_ID = "GroupID";
    public static final String KEY_COUNTRY = "Country";
    public static final String KEY_LATEST = "Latest";

    private static final String DATABASE_NAME = "wdsfcompetitions";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsfcompetitions";
    private static final int DATABASE_VERSION = 1;
    /**
     * Newest date first, then location descending, as the downloads sort their lists.
     */
    private static final String ORDER = KEY_DATE + " DESC, " + KEY_LOCATION + " DESC";

    private final FtsOpenHelper mDatabaseOpenHelper;
    private static final HashMap<String,String> mColumnMap = buildColumnMap();

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    public WDSFCompetitionsDatabase(Context context) {
        mDatabaseOpenHelper = new FtsOpenHelper(context, DATABASE_NAME, DATABASE_VERSION, FTS_VIRTUAL_TABLE,
                KEY_LOCATION, KEY_DATE, KEY_COMPETITION_ID, KEY_TYPE, KEY_AGE, KEY_DISCIPLINE,
                KEY_DIVISION, KEY_STATUS, KEY_COEFFICIENT, KEY_LAST_MODIFIED_DATE, KEY_EVENT_ID,
                KEY_GROUP_ID, KEY_COUNTRY, KEY_LATEST);
    }

    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<>();
        for (String key : new String[]{KEY_LOCATION, KEY_DATE, KEY_COMPETITION_ID, KEY_TYPE,
                KEY_AGE, KEY_DISCIPLINE, KEY_DIVISION, KEY_STATUS, KEY_COEFFICIENT,
                KEY_LAST_MODIFIED_DATE, KEY_EVENT_ID, KEY_GROUP_ID, KEY_COUNTRY, KEY_LATEST}) {
            map.put(key, key);
        }
        // An FTS3 table's only key is its implicit rowid, so _ID and both suggestion id columns
        // are aliases of it.
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    public Cursor getCompetition(String rowId, String[] columns) {
        return query("rowid = ?", new String[] {rowId}, columns, null);
    }

    public Cursor getCompetitionWithID(String id, String[] columns) {
        return query(KEY_COMPETITION_ID + " = ?", new String[] {id}, columns, null);
    }

    public Cursor getLatestCompetitions(String[] columns) {
        return query(KEY_LATEST + " = ?", new String[] {"latest"}, columns, ORDER);
    }

    public Cursor getFutureCompetitions(String[] columns) {
        return query(KEY_LATEST + " = ?", new String[] {"future"}, columns, ORDER);
    }

    /**
     * Latest competitions whose location starts with location.
     */
    public Cursor getLatestCompetitionsFrom(String location, String[] columns) {
        return query(KEY_LATEST + " = ? AND " + KEY_LOCATION + " LIKE ?",
                new String[] {"latest", location + "%"}, columns, ORDER);
    }

    public Cursor getFutureCompetitionsFrom(String location, String[] columns) {
        return query(KEY_LATEST + " = ? AND " + KEY_LOCATION + " LIKE ?",
                new String[] {"future", location + "%"}, columns, ORDER);
    }

    /**
     * Returns null when nothing matches; a returned cursor is already on its first row.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns, String order) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);

        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, order);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Fills the columns in the order of WDSFCompetitionsProvider.addCompetition's arguments: key
     * is the id, then location, type, date, age, discipline, division, status, coefficient, last
     * modified date, event id, group id, country and the latest flag.
     */
    private static ContentValues values(String key, String location, String type, String date,
                                        String age, String discipline, String division,
                                        String status, String coefficient, String lastModifiedDate,
                                        String eventId, String groupId, String country, String latest) {
        ContentValues values = new ContentValues();
        values.put(KEY_COMPETITION_ID, key);
        values.put(KEY_LOCATION, location);
        values.put(KEY_TYPE, type);
        values.put(KEY_DATE, date);
        values.put(KEY_AGE, age);
        values.put(KEY_DISCIPLINE, discipline);
        values.put(KEY_DIVISION, division);
        values.put(KEY_STATUS, status);
        values.put(KEY_COEFFICIENT, coefficient);
        values.put(KEY_LAST_MODIFIED_DATE, lastModifiedDate);
        values.put(KEY_EVENT_ID, eventId);
        values.put(KEY_GROUP_ID, groupId);
        values.put(KEY_COUNTRY, country);
        values.put(KEY_LATEST, latest);
        return values;
    }

    /**
     * @return rowId or -1 if failed
     */
    public long addCompetition(String key, String location, String type, String date, String age,
                               String discipline, String division, String status,
                               String coefficient, String lastModifiedDate, String eventId,
                               String groupId, String country, String latest) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.insert(FTS_VIRTUAL_TABLE, null, values(key, location, type, date, age,
                discipline, division, status, coefficient, lastModifiedDate, eventId, groupId,
                country, latest));
    }

    public int updateCompetition(String key, String location, String type, String date, String age,
                                 String discipline, String division, String status,
                                 String coefficient, String lastModifiedDate, String eventId,
                                 String groupId, String country, String latest) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.update(FTS_VIRTUAL_TABLE, values(key, location, type, date, age, discipline,
                division, status, coefficient, lastModifiedDate, eventId, groupId, country, latest),
                KEY_COMPETITION_ID + " = ?", new String[] {key});
    }

    public int updateFields(String key, String latest) {
        return updateField(key, KEY_LATEST, latest);
    }

    /**
     * column must be one of the KEY_ names; only the value is bound.
     */
    public int updateField(String key, String column, String value) {
        ContentValues args = new ContentValues();
        args.put(column, value);
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.update(FTS_VIRTUAL_TABLE, args, KEY_COMPETITION_ID + " = ?", new String[] {key});
    }

    public int clearLatest() {
        return replaceLatest("latest");
    }

    public int clearFuture() {
        return replaceLatest("future");
    }

    // Sets the flag of every competition of that list to "false".
    private int replaceLatest(String list) {
        ContentValues args = new ContentValues();
        args.put(KEY_LATEST, "false");
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.update(FTS_VIRTUAL_TABLE, args, KEY_LATEST + " = ?", new String[] {list});
    }

    public int delete(String rowId) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.delete(FTS_VIRTUAL_TABLE, "rowid = ?", new String[] {rowId});
    }

    public int clearCompetitionCache() {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        // A null where clause removes every row and returns the count.
        return db.delete(FTS_VIRTUAL_TABLE, null, null);
    }
}
