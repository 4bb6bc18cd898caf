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

import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * Contains logic to query and update the WDSF profiles table,
 * and creates that table when the database is created.
 */
class WDSFProfilesDatabase {
    public static final String KEY_PROFILE_ID = "ProfileID";
    /**
     * Stored under the SearchManager suggestion column names, so search rows carry their display
     * text without aliasing. Renaming these changes both the suggestion display and the table
     * layout.
     */
    public static final String KEY_PROFILE_FULL_NAME = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_PROFILE_COUNTRY = SearchManager.SUGGEST_COLUMN_TEXT_2;
    public static final String KEY_PROFILE_SEX = "Sex";
    public static final String KEY_PROFILE_PARTNER = "Partner";
    public static final String KEY_PROFILE_COUPLE_ID = "Couple_ID";
    public static final String KEY_PROFILE_AGEGROUP = "AgeGroup";
    public static final String KEY_PROFILE_COUPLE_AGEGROUP = "CoupleAgeGroup";
    public static final String KEY_PROFILE_NAME = "Name";
    public static final String KEY_PROFILE_SURNAME = "Surname";
    public static final String KEY_PROFILE_YEAR_OF_BIRTH = "YearOfBirth";
    public static final String KEY_PROFILE_NATIONALITY = "Nationality";
    public static final String KEY_PROFILE_NATIONAL_REFERENCE = "NationalReference";
    public static final String KEY_PROFILE_PARTNER_MIN = "Partner_MIN";
    private static final String DATABASE_NAME = "wdsfprofiles";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsfprofiles";
    /**
     * Any increase runs onUpgrade, which drops the table and every stored person.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String TAG = "WDSFProfilesDatabase";
    private final PersonsOpenHelper mDatabaseOpenHelper;

    private static final HashMap<String, String> mColumnMap = buildColumnMap();

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    WDSFProfilesDatabase(Context context) {
        mDatabaseOpenHelper = new PersonsOpenHelper(context);
    }

    /**
     * Builds a map for all columns that may be requested, which will be given to the SQLiteQueryBuilder. This is a good
     * way to define aliases of column names, but must include all columns, even if the value is the key. This allows
     * the ContentProvider to request columns w/o the need to know real column names and create the alias itself.
     */
    private static HashMap<String,String> buildColumnMap() {
        HashMap<String,String> map = new HashMap<>();
        map.put(KEY_PROFILE_FULL_NAME, KEY_PROFILE_FULL_NAME);
        map.put(KEY_PROFILE_COUNTRY, KEY_PROFILE_COUNTRY);
        map.put(KEY_PROFILE_ID, KEY_PROFILE_ID);
        map.put(KEY_PROFILE_SEX, KEY_PROFILE_SEX);
        map.put(KEY_PROFILE_AGEGROUP, KEY_PROFILE_AGEGROUP);
        map.put(KEY_PROFILE_PARTNER, KEY_PROFILE_PARTNER);
        map.put(KEY_PROFILE_COUPLE_ID, KEY_PROFILE_COUPLE_ID);
        map.put(KEY_PROFILE_COUPLE_AGEGROUP, KEY_PROFILE_COUPLE_AGEGROUP);
        map.put(KEY_PROFILE_NAME, KEY_PROFILE_NAME);
        map.put(KEY_PROFILE_SURNAME, KEY_PROFILE_SURNAME);
        map.put(KEY_PROFILE_NATIONAL_REFERENCE, KEY_PROFILE_NATIONAL_REFERENCE);
        map.put(KEY_PROFILE_NATIONALITY, KEY_PROFILE_NATIONALITY);
        map.put(KEY_PROFILE_YEAR_OF_BIRTH, KEY_PROFILE_YEAR_OF_BIRTH);
        map.put(KEY_PROFILE_PARTNER_MIN, KEY_PROFILE_PARTNER_MIN);
        // An fts3 table has no _id column, so its implicit rowid is exposed under each name that
        // list adapters and search suggestions read. GET_PERSON and shortcut lookups later query
        // by that same rowid.
        map.put(BaseColumns._ID, "rowid AS " +
                BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    public Cursor getPerson(String rowId, String[] columns) {
        // rowid is the implicit key of the fts3 table, the same value the _id aliases expose.
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};
        return query(selection, selectionArgs, columns);
    }

    public Cursor getPersonWithID (String ID, String[] columns) {
        // Without wildcards, LIKE matches the whole ProfileID: "23" does not match 123.
        String selection = KEY_PROFILE_ID + " LIKE ? ";
        String[] selectionArgs = new String[] {ID};
        return query(selection, selectionArgs, columns);
    }

    /**
     * Performs a database query.
     * @param selection The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @return The resulting Cursor
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        /* The SQLiteBuilder provides a map for all possible columns requested to actual columns in the database,
         * creating a simple column alias mechanism by which the ContentProvider does not need to know the real column
         * names */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);

        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        // Callers get null both for a failed query and for an empty one, never an empty cursor. A
        // returned cursor is already on its first row.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    private Cursor queryOrder (String selection, String[] selectionArgs, String[] columns, String orderBy) {
        /* The SQLiteBuilder provides a map for all possible columns requested to actual columns in the database,
         * creating a simple column alias mechanism by which the ContentProvider does not need to know the real column
         * names */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);

        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, orderBy);

        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        return cursor;
    }

    /**
     * Perform a search by query and return a Cursor with matchings suggestions
     * @param query The search query
     * @return Cursor over the matching persons, or null if none match
     */
    public Cursor getPersonWithNameOrCountryMatches(String query) {
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                KEY_PROFILE_FULL_NAME,
                KEY_PROFILE_COUNTRY,
                KEY_PROFILE_COUPLE_ID,
                KEY_PROFILE_SEX,
                KEY_PROFILE_AGEGROUP,
                KEY_PROFILE_PARTNER,
                KEY_PROFILE_COUPLE_AGEGROUP,
                KEY_PROFILE_COUPLE_ID,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        };
        /* Full name contains the query, or country starts with it */
        String selection = KEY_PROFILE_FULL_NAME + " LIKE ? OR " + KEY_PROFILE_COUNTRY + " LIKE ? ";
        // Example: query "ger" becomes "%ger%" for the name and "ger%" for the country. SQLite
        // LIKE ignores ASCII case, so "Germany" matches as well.
        String[] selectionArgs = new String[] {"%" + query + "%", query + "%"};

        // simple database query
        return query(selection, selectionArgs, columns);
    }

    /**
     * Writes only the couple-related columns, and Name and Surname stay as they were. Only the row
     * whose ProfileID is ID is updated.
     */
    public void updatePerson(final String Name, final String Country, final String ID, final String Sex, final String ageGroup, final String Partner, final String coupleId, final String coupleAgeGroup) {
        String selection = KEY_PROFILE_ID + " LIKE ?";
        String[] selectionArgs = new String [] {ID};
        ContentValues values = new ContentValues();
        values.put(KEY_PROFILE_FULL_NAME, Name);
        values.put(KEY_PROFILE_COUNTRY, Country);
        values.put(KEY_PROFILE_ID, ID);
        values.put(KEY_PROFILE_SEX, Sex);
        values.put(KEY_PROFILE_AGEGROUP, ageGroup);
        values.put(KEY_PROFILE_PARTNER, Partner);
        values.put(KEY_PROFILE_COUPLE_ID, coupleId);
        values.put(KEY_PROFILE_COUPLE_AGEGROUP, coupleAgeGroup);

        mDatabaseOpenHelper.getWritableDatabase().update(FTS_VIRTUAL_TABLE, values, selection, selectionArgs);

    }

    /**
     * ID is the first parameter here but the third in the eight-argument overload. Swapping the
     * calls stores values in the wrong columns.
     */
    public void addPerson(final String ID, @Nullable final String Name, @Nullable final String Surname, @Nullable final String Country, final String sex, final String nationality, final String ageGroup, final String yearOfBirth, final String nationalReference, final String partner_min) {

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_ID, ID);
        // Java concatenation turns a null part into the text "null": Name null and Surname Smith
        // give "null Smith".
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME, Name + " " + Surname);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_NAME, Name);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_SURNAME, Surname);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_COUNTRY, Country);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_SEX, sex);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_NATIONALITY, nationality);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_NATIONAL_REFERENCE, nationalReference);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_YEAR_OF_BIRTH, yearOfBirth);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP, ageGroup);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_PARTNER_MIN, partner_min);

        db.insert(WDSFProfilesDatabase.FTS_VIRTUAL_TABLE, null, initialValues);
    }

    /**
     * Leaves the full name, partner and couple columns untouched. The full name is not rebuilt
     * from Name and Surname here.
     */
    public void updatePerson(final String ID, final String Name, final String Surname, final String Country, final String sex, final String nationality, final String ageGroup, final String yearOfBirth, final String nationalReference, final String partner_min) {

        String selection = KEY_PROFILE_ID + " LIKE ?";
        String[] selectionArgs = new String [] {ID};
        ContentValues values = new ContentValues();
        values.put(WDSFProfilesDatabase.KEY_PROFILE_NAME, Name);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_SURNAME, Surname);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_COUNTRY, Country);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_ID, ID);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_SEX, sex);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP, ageGroup);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_NATIONALITY, nationality);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_NATIONAL_REFERENCE, nationalReference);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_YEAR_OF_BIRTH, yearOfBirth);
        values.put(WDSFProfilesDatabase.KEY_PROFILE_PARTNER_MIN, partner_min);

        mDatabaseOpenHelper.getWritableDatabase().update(FTS_VIRTUAL_TABLE, values, selection, selectionArgs);

    }

    /**
     * Name is stored directly as the full name, and Name and Surname stay empty for rows added
     * this way.
     */
    public void addPerson(final String Name, final String Country, final String ID, final String sex, final String ageGroup, final String Partner, final String coupleId, final String coupleAgeGroup) {

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME, Name);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_COUNTRY, Country);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_ID, ID);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_SEX, sex);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP, ageGroup);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_PARTNER, Partner);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID, coupleId);
        initialValues.put(WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP, coupleAgeGroup);

        db.insert(WDSFProfilesDatabase.FTS_VIRTUAL_TABLE, null, initialValues);
    }

    public int clearAllPersons() {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        // A null where clause removes every row. The return value is the count deleted.
        return db.delete(FTS_VIRTUAL_TABLE, null, null);
    }

    public int delete(String rowId) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        String[] whereargs = new String[] {rowId};
        return db.delete(FTS_VIRTUAL_TABLE, "rowid = ?", whereargs);
    }

    /**
     * This creates/opens the database.
     */
    private static class PersonsOpenHelper extends SQLiteOpenHelper {
        /**
         * fts3 columns carry no types or constraints, so nothing here keeps ProfileID unique.
         * Uniqueness rests on callers checking for an existing row before inserting.
         */
        private final static String FTS_TABLE_CREATE = "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts3 (" +
                KEY_PROFILE_FULL_NAME + ", " +
                KEY_PROFILE_COUNTRY + ", " +
                KEY_PROFILE_ID + ", " +
                KEY_PROFILE_SEX + ", " +
                KEY_PROFILE_AGEGROUP + ", " +
                KEY_PROFILE_PARTNER + ", " +
                KEY_PROFILE_COUPLE_ID + ", " +
                KEY_PROFILE_COUPLE_AGEGROUP + ", " +
                KEY_PROFILE_NAME + ", " +
                KEY_PROFILE_SURNAME + ", " +
                KEY_PROFILE_YEAR_OF_BIRTH + ", " +
                KEY_PROFILE_NATIONALITY + ", " +
                KEY_PROFILE_NATIONAL_REFERENCE + ", " +
                KEY_PROFILE_PARTNER_MIN + ");";

        private SQLiteDatabase mDatabase;

        PersonsOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mDatabase = db;
            // Runs only when the database file does not exist yet, or from onUpgrade.
            mDatabase.execSQL(FTS_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Upgrading discards data rather than migrating it; the table is rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }
}
