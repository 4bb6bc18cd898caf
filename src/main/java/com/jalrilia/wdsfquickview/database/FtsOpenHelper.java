package com.jalrilia.wdsfquickview.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Creates/opens a database holding one FTS3 table, for the stores kept beside the providers. An
 * upgrade drops the table and creates it again.
 */
class FtsOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "FtsOpenHelper";

    private final String mTable;
    private final String[] mColumns;

    FtsOpenHelper(Context context, String database, int version, String table, String... columns) {
        super(context, database, null, version);
        mTable = table;
        mColumns = columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE " + mTable + " USING fts3 (" + TextUtils.join(", ", mColumns) + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + mTable);
        onCreate(db);
    }
}
