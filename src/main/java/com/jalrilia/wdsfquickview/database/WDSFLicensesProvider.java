package com.jalrilia.wdsfquickview.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Keeps the licenses of each MIN in one FTS3 table. It serves no URIs; its public helpers are
 * called on instances directly and share the static database below.
 */
public class WDSFLicensesProvider extends ContentProvider {

    public static final String KEY_MIN = "MIN";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_DIVISION = "Division";
    public static final String KEY_GRADE = "Grade";
    public static final String KEY_EXPIRES_ON = "ExpiresOn";
    /**
     * Stored as WDSFLicenseParser builds it, e.g. "Latin;Standard;".
     */
    public static final String KEY_DISCIPLINES = "Disciplines";

    private static final String DATABASE_NAME = "wdsflicenses";
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsflicenses";
    private static final int DATABASE_VERSION = 1;

    /**
     * Static, so every instance uses the database created in the framework's onCreate call. It is
     * null until onCreate has run.
     */
    private static FtsOpenHelper mLicenses;

    @Override
    public boolean onCreate() {
        mLicenses = new FtsOpenHelper(getContext(), DATABASE_NAME, DATABASE_VERSION, FTS_VIRTUAL_TABLE,
                KEY_MIN, KEY_TYPE, KEY_STATUS, KEY_DIVISION, KEY_GRADE, KEY_EXPIRES_ON,
                KEY_DISCIPLINES);
        return true;
    }

    /**
     * All licenses of the MINs that end with min (the leading 1 of a MIN may be left out), with
     * _id first as LicenseAdapter needs it. Null when there are none; otherwise the cursor is
     * already on its first row.
     */
    public Cursor getLicensesWithMIN(String min) {
        String[] columns = new String[] {
                "rowid AS " + BaseColumns._ID,
                KEY_MIN,
                KEY_TYPE,
                KEY_STATUS,
                KEY_DIVISION,
                KEY_GRADE,
                KEY_EXPIRES_ON,
                KEY_DISCIPLINES
        };
        Cursor cursor = mLicenses.getReadableDatabase().query(FTS_VIRTUAL_TABLE, columns,
                KEY_MIN + " LIKE ?", new String[] {"%" + min}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public void addLicense(String min, License license) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MIN, min);
        initialValues.put(KEY_TYPE, license.type);
        initialValues.put(KEY_STATUS, license.status);
        initialValues.put(KEY_DIVISION, license.division);
        initialValues.put(KEY_GRADE, license.grade);
        initialValues.put(KEY_EXPIRES_ON, license.expiresOn);
        initialValues.put(KEY_DISCIPLINES, license.disciplines);
        mLicenses.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }

    /**
     * FTS3 has no unique key, so a MIN's licenses are cleared before they are added again.
     */
    public int clearLicensesWithMIN(String min) {
        return mLicenses.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, KEY_MIN + " LIKE ?",
                new String[] {min});
    }

    public int clearAllLicenses() {
        return mLicenses.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, null, null);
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
