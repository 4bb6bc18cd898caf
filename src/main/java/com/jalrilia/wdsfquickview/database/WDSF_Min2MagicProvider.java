/*
 * Exposes the couple database through Android's content provider interface for the search
 * framework, and adds helper methods the app calls directly on the provider object. query
 * dispatches on the UriMatcher: suggestion URIs run a name search with the first selection
 * argument, while shortcut-refresh and item URIs look up one row by the rowid in the last path
 * segment. All calls share one static database wrapper created in onCreate, so none of them may
 * run before the provider is created. insert and update through URIs throw; rows are written
 * through addMagic, which updates an existing couple instead of adding a duplicate.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class WDSF_Min2MagicProvider extends ContentProvider {

    /**
     * Returned by getType for item URIs.
     */
    private static final String WDSF_MIME_TYPE = "vnd.android.cursor.dir/vnd.jalrilia.wdsfmagics";
    private static WDSF_Min2MagicDatabase mMagics;
    public static boolean isInFavorites = false;
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    private static final int GET_MAGICS = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;

    /**
     * Both suggestion patterns map to SEARCH_SUGGEST, with or without trailing text, and both
     * shortcut patterns map to REFRESH_SHORTCUT, with or without a row id segment. Anything else
     * yields NO_MATCH and makes query and getType throw.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                "wdsfmagics/#" , GET_MAGICS);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                "wdsfmagics#" , GET_MAGICS);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY , SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY + "*" , SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT , REFRESH_SHORTCUT);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSF_Min2MAgicProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*" , REFRESH_SHORTCUT);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        mMagics = new WDSF_Min2MagicDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // The search framework passes the typed text as the first selection argument, and
                // only element 0 is read; without any arguments the search cannot run, so the call
                // fails at once.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            case GET_MAGICS:
                return getMagic(uri);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }
    private Cursor getSuggestions(String query) {
        // Lowercasing does not change which rows match, since LIKE already ignores ASCII case.
        query = query.toLowerCase();
        return mMagics.getMagicForMinMatches(query);
    }

    /**
     * Returns a cursor on the first matching row, or null; column 1 is the man's name, which
     * addMagic and removeFromFavourites read by position.
     */
    public Cursor getMagicWithManMin(String manMin) {
        String[] columns = {BaseColumns._ID,
                WDSF_Min2MagicDatabase.KEY_MAN_MIN,
                WDSF_Min2MagicDatabase.KEY_WOMAN_MIN,
                WDSF_Min2MagicDatabase.KEY_MAGIC,
                WDSF_Min2MagicDatabase.KEY_RANKS,
                WDSF_Min2MagicDatabase.KEY_IS_FAVORITE};
        return mMagics.getMagicWithManMin(manMin, columns);
    }

    private Cursor getMagic(Uri uri) {
        // For a URI ending in wdsfmagics/12 the row id is "12"; the columns omit _id, so the
        // result carries only the couple's fields.
        String rowId = uri.getLastPathSegment();
        String[] columns = {WDSF_Min2MagicDatabase.KEY_MAN_MIN,
                WDSF_Min2MagicDatabase.KEY_WOMAN_MIN,
                WDSF_Min2MagicDatabase.KEY_MAGIC,
                WDSF_Min2MagicDatabase.KEY_RANKS,
                WDSF_Min2MagicDatabase.KEY_IS_FAVORITE };
        return mMagics.getMagic(rowId, columns);
    }

    private Cursor refreshShortcut(Uri uri) {
        // A shortcut URI ending in a row id refreshes that suggestion; the id columns are included
        // so the refreshed row keeps its shortcut and intent ids.
        String rowId = uri.getLastPathSegment();
        String[] columns = {BaseColumns._ID,
                WDSF_Min2MagicDatabase.KEY_MAN_MIN,
                WDSF_Min2MagicDatabase.KEY_WOMAN_MIN,
                WDSF_Min2MagicDatabase.KEY_MAGIC,
                WDSF_Min2MagicDatabase.KEY_RANKS,
                WDSF_Min2MagicDatabase.KEY_IS_FAVORITE,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
        return mMagics.getMagic(rowId, columns);
    }



    @Override
    public String getType(Uri uri) {

        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case GET_MAGICS:
                return WDSF_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mMagics.delete(selection);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    public void addMagic(String manMin, String womanMin, String magic, String ranks, String isFavorite) {

        // If the man's name already exists, only the stored row's favourite flag and ranks change,
        // and the woman's name and magic given here are ignored. Any isFavorite other than "true"
        // counts as not a favourite. The lookup cursor already sits on its first row, so column 1
        // can be read at once.
        Cursor cursor = getMagicWithManMin(manMin);
        if (cursor != null && cursor.getCount() != 0) {
            Boolean favorite = isFavorite.equals("true");
            mMagics.updateFavorite(cursor.getString(1), favorite);
            mMagics.updateRanks(cursor.getString(1), ranks);
        }
        else {
            mMagics.addMagic(manMin, womanMin, magic, ranks, isFavorite);
        }
        if (cursor != null) cursor.close();
    }

    public void ClearMagicsWithField(String field){
        Cursor cursor = null;
        // Only the argument "true" selects the favourite rows; any other value leaves nothing to
        // clear. Each favourite row found is reset to "OUT" through its man's name.
        if (field.equals("true"))
            cursor = mMagics.getMagicsWithField(WDSF_Min2MagicDatabase.KEY_IS_FAVORITE);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    mMagics.clearField(cursor.getString(1), WDSF_Min2MagicDatabase.KEY_IS_FAVORITE);
                }
                while (cursor.moveToNext());
            }
        }
    }
    public long removeFromFavourites (String manMin) {
        Cursor cursor = getMagicWithManMin(manMin);
        // Returns 0 when the name is unknown, and otherwise the update count from the database.
        if (cursor == null || cursor.getCount() == 0) {
            return 0;
        }
        // column 1 is the man's name, which the database matches against
        return mMagics.removeFromFavourites(cursor.getString(1));
    }


    public int deleteCouples() {
        // Deletes every row not marked as a favourite and returns how many were removed.
        String selection = WDSF_Min2MagicDatabase.KEY_IS_FAVORITE + " LIKE ?";
        String[] selectionArgs = new String[] {"OUT"};
        return mMagics.deleteMagics(selection, selectionArgs);

    }
}
