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
 * Keeps the results of the couple search (the candidates for the favourites) in one FTS3 table,
 * apart from the couples database.
 */
public class WDSFFavoritesDatabase {

    //The columns we'll include in the dictionary table
    public static final String KEY_COUPLE_FULL_NAME = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_COUPLE_COUNTRY = SearchManager.SUGGEST_COLUMN_TEXT_2;
    public static final String KEY_COUPLE_ID = "CoupleID";
    public static final String KEY_DIVISION = "Division";
    public static final String KEY_AGEGROUP = "AgeGroup";
    public static final String KEY_STATUS = "Status";
    /**
     * Favorites holds "IN" or "OUT", and the filters exclude rows by testing for "OUT".
     */
    public static final String KEY_IS_FAVORITE = "Favorites";

    private static final String DATABASE_NAME = "wdsffavorites";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsffavorites";
    private static final int DATABASE_VERSION = 1;

    private final FtsOpenHelper mDatabaseOpenHelper;
    private static final HashMap<String,String> mColumnMap = buildColumnMap();

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    public WDSFFavoritesDatabase(Context context) {
        mDatabaseOpenHelper = new FtsOpenHelper(context, DATABASE_NAME, DATABASE_VERSION, FTS_VIRTUAL_TABLE,
                KEY_COUPLE_FULL_NAME, KEY_COUPLE_COUNTRY, KEY_COUPLE_ID, KEY_DIVISION,
                KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE);
    }

    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<>();
        map.put(KEY_COUPLE_FULL_NAME, KEY_COUPLE_FULL_NAME);
        map.put(KEY_COUPLE_COUNTRY, KEY_COUPLE_COUNTRY);
        map.put(KEY_COUPLE_ID, KEY_COUPLE_ID);
        map.put(KEY_DIVISION, KEY_DIVISION);
        map.put(KEY_AGEGROUP, KEY_AGEGROUP);
        map.put(KEY_STATUS, KEY_STATUS);
        map.put(KEY_IS_FAVORITE, KEY_IS_FAVORITE);
        // An FTS3 table's only key is its implicit rowid, so _ID and both suggestion id columns
        // are aliases of it.
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    public Cursor getCouple(String rowId, String[] columns) {
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};
        return query(selection, selectionArgs, columns, null);
    }

    public Cursor getCoupleWithID(String ID, String[] columns) {
        String selection = KEY_COUPLE_ID + " LIKE ? ";
        String[] selectionArgs = new String[] {ID};
        return query(selection, selectionArgs, columns, null);
    }

    public Cursor getCoupleNameOrCountryMatches(String query) {
        // The name pattern matches anywhere in the name, the country pattern only at the start.
        String selection = KEY_COUPLE_FULL_NAME + " LIKE ? OR " + KEY_COUPLE_COUNTRY + " LIKE ? ";
        String[] selectionArgs = new String[]{"%"+query+"%", query+"%"};
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME, KEY_COUPLE_COUNTRY,
                KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
        return query(selection, selectionArgs, columns, null);
    }

    /**
     * Rows whose name or country contains each word of query and whose field is not "OUT",
     * sorted by name for the alphabet index.
     */
    public Cursor getCoupleWithNameOrCountryField(String query, String field) {
        String[] words = query.trim().split("\\s+");
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[2 * words.length + 1];
        for (int i = 0; i < words.length; i++) {
            selection.append("(" + KEY_COUPLE_FULL_NAME + " LIKE ? OR " + KEY_COUPLE_COUNTRY +
                    " LIKE ? ) AND ");
            selectionArgs[2 * i] = selectionArgs[2 * i + 1] = "%" + words[i] + "%";
        }
        selection.append("( NOT " + field + " LIKE ? )");
        selectionArgs[2 * words.length] = "OUT";
        return query(selection.toString(), selectionArgs, listColumns(),
                KEY_COUPLE_FULL_NAME + " ASC");
    }

    /**
     * Rows whose field is not "OUT", whose division contains domain and whose age group matches
     * ageGroup ("%" for all), sorted by name.
     */
    public Cursor getCouplesWithField(String field, String domain, String ageGroup) {
        String selection = "( NOT " + field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND " +
                KEY_AGEGROUP + " LIKE ? ";
        String[] selectionArgs = new String[]{"OUT", "%" + domain + "%", ageGroup};
        return query(selection, selectionArgs, listColumns(), KEY_COUPLE_FULL_NAME + " ASC");
    }

    private static String[] listColumns() {
        return new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME, KEY_COUPLE_COUNTRY,
                KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE};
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
     * Adds a couple to the table.
     * @return rowId or -1 if failed
     */
    public long addCouple(String name, String country, String coupleID, String division,
                          String ageGroup, String status, String isFavorite) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_COUPLE_FULL_NAME, name);
        initialValues.put(KEY_COUPLE_COUNTRY, country);
        initialValues.put(KEY_COUPLE_ID, coupleID);
        initialValues.put(KEY_DIVISION, division);
        initialValues.put(KEY_AGEGROUP, ageGroup);
        initialValues.put(KEY_STATUS, status);
        initialValues.put(KEY_IS_FAVORITE, isFavorite.equals("true") ? "IN" : "OUT");
        return db.insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    public void updateFields(String coupleId, Boolean isFavorite) {
        ContentValues args = new ContentValues();
        args.put(KEY_IS_FAVORITE, isFavorite ? "IN" : "OUT");
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, args, KEY_COUPLE_ID + " LIKE ?", new String[]{coupleId});
    }

    public int delete(String rowId) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.delete(FTS_VIRTUAL_TABLE, "rowid = ?", new String[] {rowId});
    }

    public int clearAllCouples() {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        // A null where clause removes every row and returns the count.
        return db.delete(FTS_VIRTUAL_TABLE, null, null);
    }
}
