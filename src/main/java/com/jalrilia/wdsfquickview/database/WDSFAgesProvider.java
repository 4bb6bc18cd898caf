package com.jalrilia.wdsfquickview.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Keeps the WDSF age groups in one FTS3 table. It serves no URIs; its public helpers are called on
 * instances directly and share the static database below.
 */
public class WDSFAgesProvider extends ContentProvider {

    public static final String KEY_NAME = "Name";
    public static final String KEY_FROM_AGE = "FromAge";
    public static final String KEY_TO_AGE = "ToAge";
    public static final String KEY_MIN_BIRTH_DATE = "MinBirthDate";
    public static final String KEY_MAX_BIRTH_DATE = "MaxBirthDate";
    /**
     * Lists are stored as Age holds them, e.g. "Adult;Youth" and "General;Professional".
     */
    public static final String KEY_ALLOWED_TO_DANCE_IN = "AllowedToDanceIn";
    public static final String KEY_DIVISIONS = "Divisions";

    private static final String DATABASE_NAME = "wdsfages";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsfages";
    private static final int DATABASE_VERSION = 1;
    // Columns 1 to 7 are read in the order of the Age constructor.
    private static final String[] COLUMNS = new String[] {
            "rowid AS " + BaseColumns._ID,
            KEY_NAME,
            KEY_FROM_AGE,
            KEY_TO_AGE,
            KEY_MIN_BIRTH_DATE,
            KEY_MAX_BIRTH_DATE,
            KEY_ALLOWED_TO_DANCE_IN,
            KEY_DIVISIONS
    };

    /**
     * Static, so every instance uses the database created in the framework's onCreate call. It is
     * null until onCreate has run.
     */
    private static FtsOpenHelper mAges;

    @Override
    public boolean onCreate() {
        mAges = new FtsOpenHelper(getContext(), DATABASE_NAME, DATABASE_VERSION, FTS_VIRTUAL_TABLE,
                KEY_NAME, KEY_FROM_AGE, KEY_TO_AGE, KEY_MIN_BIRTH_DATE, KEY_MAX_BIRTH_DATE,
                KEY_ALLOWED_TO_DANCE_IN, KEY_DIVISIONS);
        return true;
    }

    /**
     * Age groups whose name is LIKE namePattern, youngest first. The ages are stored as text, so
     * they are compared as numbers.
     */
    public Cursor getAgesWithNameOrdered(String namePattern) {
        return query(namePattern, "CAST(" + KEY_FROM_AGE + " AS INTEGER), " + KEY_NAME);
    }

    public Cursor getAgesWithName(String name) {
        return query(name, null);
    }

    /**
     * Null when nothing matches; otherwise the cursor is already on its first row.
     */
    private Cursor query(String name, String order) {
        Cursor cursor = mAges.getReadableDatabase().query(FTS_VIRTUAL_TABLE, COLUMNS,
                KEY_NAME + " LIKE ?", new String[] {name}, null, null, order);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public void addAge(Age age) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, age.name);
        initialValues.put(KEY_FROM_AGE, age.fromAge);
        initialValues.put(KEY_TO_AGE, age.toAge);
        initialValues.put(KEY_MIN_BIRTH_DATE, age.minBirthDate);
        initialValues.put(KEY_MAX_BIRTH_DATE, age.maxBirthDate);
        initialValues.put(KEY_ALLOWED_TO_DANCE_IN, age.allowedToDanceIn);
        initialValues.put(KEY_DIVISIONS, age.divisions);
        mAges.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    public int clearAllAges() {
        return mAges.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, null, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
