/*
 * Wraps an SQLite database holding one FTS3 virtual table of couples, each row with a man's name,
 * a woman's name, magic text, ranks and a favourite flag stored as the string "IN" or "OUT". The
 * nested open helper creates the table on first open and drops and recreates it when the version
 * changes. Reads go through query or queryOrder, which build an SQLiteQueryBuilder over the table
 * with the shared column map, so callers ask for logical column names and get rowid under
 * whichever alias they request. Both return null instead of an empty cursor. Writes pick rows
 * either by rowid or by matching the man's name with LIKE.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;

public class WDSF_Min2MagicDatabase {

    private static final String TAG = "WDSFMin2MagicDatabase";

    // The columns we'll include in the dictionary table
    public static final String KEY_MAN_MIN = SearchManager.SUGGEST_COLUMN_TEXT_1;

    /**
     * Because the man and woman columns take the search suggestion text column names, a cursor
     * from a suggestion query can be shown by the search dialog without renaming: the man's name
     * becomes the first line and the woman's name the second.
     */
    public static final String KEY_WOMAN_MIN = SearchManager.SUGGEST_COLUMN_TEXT_2;

    public static final String KEY_RANKS = "Ranks";
    public static final String KEY_MAGIC = "Magic";

    /**
     * Holds "IN" for a favourite and "OUT" otherwise; every writer in this class stores one of
     * those two strings, and the favourite filters test against "OUT".
     */
    public static final String KEY_IS_FAVORITE = "Favorites";


    private static final String DATABASE_NAME = "wdsfmagic";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsfmagics";
    /**
     * Raising this number makes the helper run onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private final MagicsOpenHelper mDatabaseOpenHelper;
    /**
     * Built once when the class loads and shared by every query; SQLiteQueryBuilder rejects a
     * requested column that is missing from this map, so a new column must be added here as well
     * as to the table definition.
     */
    private static final HashMap<String,String> mColumnMap = buildColumnMap();

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    public WDSF_Min2MagicDatabase(Context context) {
        mDatabaseOpenHelper = new MagicsOpenHelper(context);
    }

    /**
     * Builds a map for all columns that may be requested, which will be given to the
     * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
     * all columns, even if the value is the key. This allows the ContentProvider to request
     * columns w/o the need to know real column names and create the alias itself.
     */
    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put(KEY_MAN_MIN, KEY_MAN_MIN);
        map.put(KEY_WOMAN_MIN, KEY_WOMAN_MIN);
        map.put(KEY_RANKS, KEY_RANKS);
        map.put(KEY_MAGIC, KEY_MAGIC);
        map.put(KEY_IS_FAVORITE, KEY_IS_FAVORITE);
        // An FTS3 table exposes its row key only as the hidden rowid, so each id column the
        // framework expects is an alias of rowid; asking for _id, for example, yields "rowid AS
        // _id".
        map.put(BaseColumns._ID, "rowid AS " +
                BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }


    //retrieve one magic by giving the rowID
    public Cursor getMagic(String rowId, String[] columns) {
        // The row id arrives as text, such as a URI segment; SQLite's affinity rules let "5" match
        // rowid 5.
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};

        return query(selection, selectionArgs, columns);
    }

    // retrieve one magic by giving the name of the man
    public Cursor getMagicWithManMin(String manMin, String[] columns) {
        // With no wildcards in the argument, LIKE compares the whole name while ignoring ASCII
        // case, so "smith" finds "Smith"; a % or _ inside the name still acts as a wildcard.
        String selection = KEY_MAN_MIN + " LIKE ? ";
        String[] selectionArgs = new String[] {manMin};

        return query(selection, selectionArgs, columns);
    }

    // retrieve one magic by giving the name of the woman
    public Cursor getMagicWithWomanMin(String womanMin, String[] columns) {
        String selection = KEY_WOMAN_MIN + " LIKE ? ";
        String[] selectionArgs = new String[] {womanMin};

        return query(selection, selectionArgs, columns);
    }

    // retrieve all magics with a given flag, i.e, that are in the favorites
    public Cursor getMagicsWithField(String field) {
        // Only the favourites column is supported and any other field returns null; the field
        // reaches the SQL text only after this check, where it equals the column name. The
        // selection keeps rows whose flag is not "OUT", which with the values written here means
        // the "IN" rows, sorted by man's name.
        if (field.equals("Favorites")) {
            String selection = " NOT " + field + " LIKE ?";
            String[] selectionArgs = new String[]{"OUT"};
            // Column 1 of the result is the man's name, which callers read by position.
            String[] columns = {BaseColumns._ID,
                    KEY_MAN_MIN,
                    KEY_WOMAN_MIN,
                    KEY_MAGIC,
                    KEY_RANKS,
                    KEY_IS_FAVORITE};
            String order = KEY_MAN_MIN + " ASC";
            return queryOrder(selection, selectionArgs, columns, order);
        }
        else return null;
    }


    /**
     * Runs an unsorted select through the shared projection map. An empty result is closed and
     * turned into null, so callers test for null rather than for a zero count. A returned cursor
     * already sits on its first row, ready for getString without moving.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);
        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Differs from query only in passing order as the ORDER BY clause; the null-on-empty and
     * first-row rules are the same.
     */
    private Cursor queryOrder(String selection, String[] selectionArgs, String[] columns, String order) {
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
     * Add a magic to the dictionary.
     * @return rowId or -1 if failed
     */
    public long addMagic(String man_min, String woman_min, String magic, String ranks,
                         String favorite) {
        // A favourite value other than exactly "true" is stored as "OUT", and a null value throws.
        // Names are not checked for duplicates here, so two calls with one man's name add two
        // rows; the provider's addMagic looks the name up first. Returns the new rowid, or -1 from
        // insert on failure.
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAN_MIN, man_min);
        initialValues.put(KEY_WOMAN_MIN, woman_min);
        initialValues.put(KEY_MAGIC, magic);
        initialValues.put(KEY_RANKS, ranks);
        if (favorite.equals("true"))
            initialValues.put(KEY_IS_FAVORITE, "IN");
        else initialValues.put(KEY_IS_FAVORITE, "OUT");

        return db.insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    /**
     * For KEY_IS_FAVORITE this resets the flag to "OUT", and for KEY_MAGIC it empties the magic
     * text; every row whose man's name matches is changed.
     */
    public void clearField(String manMin, String field) {
        // Without wildcards, LIKE matches the whole man name, so "abc" does not touch "xabc".
        String[] selectionArgs = new String[] {manMin};
        ContentValues initialValues = new ContentValues();
        switch (field) {
            case KEY_IS_FAVORITE: {
                initialValues.put(KEY_IS_FAVORITE, "OUT");
                break;
            } case KEY_MAGIC: {
                initialValues.put(KEY_MAGIC, "");
                break;
            }
        }
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, initialValues, KEY_MAN_MIN + " LIKE ?",selectionArgs);
    }

    /**
     * isFavorite is unboxed, so it must not be null; true stores "IN" and false stores "OUT" on
     * every row whose man's name matches under LIKE.
     */
    public void updateFavorite(String manMin, Boolean isFavorite) {
        String[] selectionArgs = new String[] {manMin};
        ContentValues initialValues = new ContentValues();

        if (isFavorite)
            initialValues.put(KEY_IS_FAVORITE, "IN");
        else
            initialValues.put(KEY_IS_FAVORITE, "OUT");

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();

        db.update(FTS_VIRTUAL_TABLE, initialValues, KEY_MAN_MIN + " LIKE ?",selectionArgs);
    }

    /**
     * Overwrites the ranks of every row matching the man's name; the count of changed rows is
     * dropped.
     */
    public void updateRanks(String manMin, String ranks) {
        String[] selectionArgs = new String[] {manMin};
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RANKS, ranks);

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, initialValues, KEY_MAN_MIN + " LIKE ?",selectionArgs);
    }

    /**
     * Deletes by rowid and returns how many rows were removed, 0 or 1 because rowid is unique.
     */
    public int delete(String rowid) {
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowid};
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.delete(FTS_VIRTUAL_TABLE, selection, selectionArgs);
    }

    /**
     * Makes the same change as updateFavorite with false, but returns the count of updated rows,
     * so 0 means no name matched.
     */
    public long removeFromFavourites(String manMin) {
        String[] selectionArgs = new String[] {manMin};
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_IS_FAVORITE, "OUT");

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();

        return db.update(FTS_VIRTUAL_TABLE, initialValues, KEY_MAN_MIN + " LIKE ?",selectionArgs);
    }

    /**
     * Passes the caller's where clause straight to delete; a null selection removes every row.
     */
    public int deleteMagics(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.delete(FTS_VIRTUAL_TABLE, selection, selectionArgs);
    }
    /**
     * Return a Cursor over all magics that match, given row
     *
     * @param query Search string to match magics
     * @return Cursor over all words that match, or null if none found.
     */
    public Cursor getMagicForMinMatches(String query) {
        // The man's name may match anywhere, while the woman's name must start with the text. For
        // "ann", a man named "Joanna" or a woman named "Anna" matches, but a woman named "Joanna"
        // does not. LIKE ignores ASCII case.
        String selection = KEY_MAN_MIN + " LIKE ? OR " +
                KEY_WOMAN_MIN + " LIKE ? ";
        String[] selectionArgs = new String[] {"%"+query+"%", query+"%"};

        // The shortcut and intent data columns both alias rowid, so a chosen suggestion carries
        // its row id back to the provider.
        return query(selection, selectionArgs, new String[]{BaseColumns._ID,
                KEY_MAN_MIN,
                KEY_WOMAN_MIN,
                KEY_MAGIC,
                KEY_RANKS,
                KEY_IS_FAVORITE,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});
    }



    /**
     * This creates/opens the database.
     */
    private static class MagicsOpenHelper extends SQLiteOpenHelper {

        private SQLiteDatabase mDatabase;
        /**
         * The FTS3 columns have no declared types or constraints; values are kept as given, and
         * rows are keyed only by the hidden rowid.
         */
        private static final String FTS_TABLE_CREATE =
                "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
                        " USING fts3 (" +
                        KEY_MAN_MIN + ", " +
                        KEY_WOMAN_MIN + ", " +
                        KEY_MAGIC + ", " +
                        KEY_RANKS + ", " +
                        KEY_IS_FAVORITE +
                        ");";

        MagicsOpenHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            // Keeps the handle the helper passes in; from the first successful open onward the
            // table exists.
            mDatabase = db;
            mDatabase.execSQL(FTS_TABLE_CREATE);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The drop must come before onCreate because CREATE VIRTUAL TABLE fails when the table
            // already exists.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }

}
