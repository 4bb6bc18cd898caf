package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

/**
 * Content provider over the favorites database. It serves search suggestions, shortcut refreshes
 * and single-couple lookups. Insert and update through the provider interface are rejected; rows
 * are added with addCouple instead.
 */
public class WDSFFavoritesProvider extends ContentProvider {

    private final static String WDSFFAVORITES_MIME_TYPE
            = "vnd.android.cursor.dir/vnd.jalrilia.wdsffavorites";
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    /**
     * Static, so every instance uses the database created in the framework's onCreate call. It is
     * null until onCreate has run.
     */
    private static WDSFFavoritesDatabase mCouples;

    private static final  int GET_COUPLE = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;

    /**
     * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
     */
    private static UriMatcher buildUriMatcher() {
        // With NO_MATCH as the root code, any unregistered URI reaches the default branch of query
        // or getType and throws.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get a couple's details...
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                "wdsffavorites/#", GET_COUPLE);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                "wdsffavorites#", GET_COUPLE);
        // to get suggestions...
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY + "*", SEARCH_SUGGEST);
        // to check if the shortcut is still included in the suggestions
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        // The couple id is the last path segment, which refreshShortcut passes to the database.
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mCouples = new WDSFFavoritesDatabase(getContext());
        return true;
    }

    /**
     * Handles all the couple searches and suggestion queries from the
     * Android framework. Following cases are considered:
     *
     * <p>If the incoming URI matches the {@link #SEARCH_SUGGEST} pattern, the
     * method queries the database for suggestions that match the given
     * query and returns a Cursor over the results.</p>
     *
     * <p>If the incoming URI matches the {@link #GET_COUPLE} pattern, the method
     * shall return a detailed information about the couple.
     *
     * <p> If the incoming URI matches the {@link #REFRESH_SHORTCUT} pattern, the
     * method looks up the given couple in the database and returns a Cursor over it.</p>
     *
     * @param selectionArgs this should be non-{@code null} for {@link #SEARCH_SUGGEST}
     *                      only and specifies the query issued by the user.
     * @throws IllegalArgumentException if the incoming URI pattern is invalid.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Only selectionArgs[0] is read. A non-null but empty array still fails here, with
                // ArrayIndexOutOfBoundsException.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return getSuggestions(selectionArgs[0]);
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            case GET_COUPLE:
                return getCouple(uri);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    // Matches the query against couple names and countries.
    private Cursor getSuggestions(String query) {
        // A fixed locale keeps the lowercasing independent of the device language, for example the
        // Turkish dotted and dotless i.
        query = query.toLowerCase(Locale.US);
        return mCouples.getCoupleNameOrCountryMatches(query);
    }

    /**
     * Column order matters: addCouple reads index 3, which is "CoupleID" in this projection.
     */
    private Cursor getCoupleWithID(String coupleId) {
        String projection[] = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CoupleID",
                "Division",
                "AgeGroup",
                "Status",
                "Favorites"
        };
        return mCouples.getCoupleWithID(coupleId, projection);
    }

    public Cursor getCoupleWithNameOrCountryField(String query, String field) {
        return mCouples.getCoupleWithNameOrCountryField(query, field);
    }

    public Cursor getCouplesWithField(String field, String domain , String ageGroup) {
        return mCouples.getCouplesWithField(field, domain, ageGroup);
    }

    private Cursor getCouple(Uri uri) {
        // The last path segment is taken as the couple key, whichever of the two GET_COUPLE
        // patterns matched.
        String intentData = uri.getLastPathSegment();
        String[] projection = {
                SearchManager.SUGGEST_COLUMN_TEXT_1, // The couple's name
                SearchManager.SUGGEST_COLUMN_TEXT_2, // The couple's country
                "CoupleID",                   // The ID of the couple
                "Division",                   // The division
                "AgeGroup",                   // The age group
                "Status"                      // The status
            };
        return mCouples.getCouple(intentData, projection);
    }

    private Cursor refreshShortcut(Uri uri) {
        String intentData = uri.getLastPathSegment();
        String[] projection = {
                BaseColumns._ID,              // this needs to be included!
                SearchManager.SUGGEST_COLUMN_TEXT_1, // The couple's name
                SearchManager.SUGGEST_COLUMN_TEXT_2, // The couple's country
                "CoupleID",                   // The ID of the couple
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            };
        return mCouples.getCouple(intentData, projection);
    }

    /**
     * This method is required in order to query the supported types.
     */
    @Override
    public String getType(Uri uri) {
        // Must stay in step with the cases handled by query; an unmatched URI throws here too.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case GET_COUPLE:
                return WDSFFAVORITES_MIME_TYPE;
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
        // The URI and selectionArgs are ignored, so selection has to carry its values inline.
        return mCouples.delete(selection);
    }

    public int clearAllCouples() {
        return mCouples.clearAllCouples();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Add a new couple to the database.
     * @param name the name of the couple.
     * @param country the country of the couple.
     * @param coupleId the ID of the couple.
     * @param division the division of the couple.
     * @param age the age group of the couple.
     * @param status the status of the couple.
     * @param favorites the favorites flag of the couple.
     */
    public void addCouple(String name, String country, String coupleId,
                          String division, String age, String status, String favorites) {

        // if the couple is already included in the database, its fields are only updated
        Cursor thisCouple = getCoupleWithID(coupleId);
        // A null or empty cursor means the couple id is not stored yet, so a full row is inserted.
        if (thisCouple == null || thisCouple.getCount() == 0) {
            mCouples.addCouple(name, country, coupleId, division, age, status, favorites);
        } else {
                // Index 3 is "CoupleID" in the getCoupleWithID projection. Only that id and the
                // flag true are passed; the other arguments are not written for an existing
                // couple.
                mCouples.updateFields(thisCouple.getString(3), true);
        }
        if (thisCouple != null) thisCouple.close();
    }
}
