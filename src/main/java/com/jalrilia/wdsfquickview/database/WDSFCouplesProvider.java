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
 * Content provider over the couples database (rankings and favourites). It serves search
 * suggestions, shortcut refreshes and single-couple lookups; the public helpers are called on
 * instances directly and share the static database below.
 */
public class WDSFCouplesProvider extends ContentProvider {

    private final static String WDSFCOUPLES_MIME_TYPE
            = "vnd.android.cursor.dir/vnd.jalrilia.wdsfcouples";
    /**
     * Static, so every instance uses the database created in the framework's onCreate call. It is
     * null until onCreate has run.
     */
    private static WDSFCouplesDatabase mCouples;
    /**
     * Mirrors MainActivity's flag: while the favourites list is shown, suggestions come from the
     * favourites only.
     */
    public static boolean isInFavorites = false;

    private static final int GET_COUPLE = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get a couple's details; the last segment is the rowid a suggestion carries as its
        // intent data id
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                "wdsfcouples/#", GET_COUPLE);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                "wdsfcouples#", GET_COUPLE);
        // to get suggestions...
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                SearchManager.SUGGEST_URI_PATH_QUERY + "*", SEARCH_SUGGEST);
        // to check if the shortcut is still included in the suggestions
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFCouplesProvider",
                SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mCouples = new WDSFCouplesDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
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

    private Cursor getSuggestions(String query) {
        query = query.toLowerCase(Locale.US);
        if (isInFavorites)
            return mCouples.getFavouriteNameOrCountryMatches(query);
        return mCouples.getCoupleNameOrCountryMatches(query);
    }

    /**
     * No _ID here: MainActivity.handleIntent reads name, country and CoupleID as columns 0, 1, 2.
     */
    private Cursor getCouple(Uri uri) {
        String rowId = uri.getLastPathSegment();
        String[] projection = {
                SearchManager.SUGGEST_COLUMN_TEXT_1, // The couple's name
                SearchManager.SUGGEST_COLUMN_TEXT_2, // The couple's country
                WDSFCouplesDatabase.KEY_COUPLE_ID,
                WDSFCouplesDatabase.KEY_DIVISION,
                WDSFCouplesDatabase.KEY_AGEGROUP,
                WDSFCouplesDatabase.KEY_STATUS
            };
        return mCouples.getCouple(rowId, projection);
    }

    private Cursor refreshShortcut(Uri uri) {
        String rowId = uri.getLastPathSegment();
        String[] projection = {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                WDSFCouplesDatabase.KEY_COUPLE_ID,
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
            };
        return mCouples.getCouple(rowId, projection);
    }

    /**
     * The whole row: _ID, then every table column in create order, so that column 7 is the
     * favourite flag and WDSFCouplesDatabase.getRankIndexes gives the rank columns.
     */
    public Cursor getCoupleWithID(String coupleId) {
        String[] projection = {
                BaseColumns._ID,
                WDSFCouplesDatabase.KEY_COUPLE_FULL_NAME,
                WDSFCouplesDatabase.KEY_COUPLE_COUNTRY,
                WDSFCouplesDatabase.KEY_COUPLE_ID,
                WDSFCouplesDatabase.KEY_DIVISION,
                WDSFCouplesDatabase.KEY_AGEGROUP,
                WDSFCouplesDatabase.KEY_STATUS,
                WDSFCouplesDatabase.KEY_IS_FAVORITE,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_YOUTH,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_YOUTH,
                WDSFCouplesDatabase.KEY_RANK_LATIN_YOUTH,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_ADULT,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_ADULT,
                WDSFCouplesDatabase.KEY_RANK_LATIN_ADULT,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_SI,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_SI,
                WDSFCouplesDatabase.KEY_RANK_LATIN_SI,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_SII,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_SII,
                WDSFCouplesDatabase.KEY_RANK_LATIN_SII,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_SIII,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_SIII,
                WDSFCouplesDatabase.KEY_RANK_LATIN_SIII,
                WDSFCouplesDatabase.KEY_RANK_TEN_DANCES_SIV,
                WDSFCouplesDatabase.KEY_RANK_STANDARD_SIV,
                WDSFCouplesDatabase.KEY_RANK_LATIN_SIV
        };
        return mCouples.getCoupleWithID(coupleId, projection);
    }

    public Cursor getCouplesWithField(String field, String domain, String ageGroup, String country) {
        return mCouples.getCouplesWithField(field, domain, ageGroup, country);
    }

    public Cursor getCouplesWithField(String field, String domain, String ageGroup) {
        return mCouples.getCouplesWithField(field, domain, ageGroup);
    }

    public Cursor getCoupleWithNameOrCountryField(String query, String field, String domain, String ageGroup) {
        return mCouples.getCoupleWithNameOrCountryField(query, field, domain, ageGroup);
    }

    public Cursor getCoupleWithCountryAndNameField(String country, String query, String field, String domain, String ageGroup) {
        return mCouples.getCoupleWithCountryAndNameField(country, query, field, domain, ageGroup);
    }

    public Cursor getCoupleWithCountryField(String country, String field, String domain, String ageGroup) {
        return mCouples.getCoupleWithCountryField(country, field, domain, ageGroup);
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case GET_COUPLE:
                return WDSFCOUPLES_MIME_TYPE;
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
        // The selection string is used as the rowid to delete.
        return mCouples.delete(selection);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a couple, or updates the stored one with the same id. The rank is stored as
     * "rank;points" with the rank zero-padded to four digits, because rank columns are sorted as
     * text: 7 and 1234 points give "0007;1234". Rank 0, which the favourite paths pass, stores
     * "OUT", so a favourite does not show up in a top list with rank 0.
     */
    public void addCouple(String name, String country, String coupleId, String division,
                          String ageGroup, String status, String isTopTenDances,
                          String isTopStandard, String isTopLatin, String isFavorite,
                          int rank, String points) {
        String rankString = (rank == 0) ? "OUT" : String.format(Locale.US, "%04d", rank) + ";" + points;

        Cursor thisCouple = getCoupleWithID(coupleId);
        if (thisCouple == null) {
            mCouples.addCouple(name, country, coupleId, division, ageGroup, status, isTopTenDances,
                    isTopStandard, isTopLatin, isFavorite, rankString);
        } else {
            thisCouple.close();
            mCouples.updateFields(coupleId, isTopTenDances.equals("true"),
                    isTopStandard.equals("true"), isTopLatin.equals("true"),
                    isFavorite.equals("true"), rankString, ageGroup);
            // A favourite is added with the couple's own status and age group (from couple/<id>
            // or its stored row), while a ranking passes the ranking's age group.
            if (isFavorite.equals("true")) {
                mCouples.updateStatus(coupleId, status);
                mCouples.updateAgeGroup(coupleId, ageGroup);
            }
        }
    }

    /**
     * Before a ranking download is stored, marks the top flags given as "true" "OUT" for every
     * couple of that division and age group, so the stored top list holds only the new download.
     * The favourites are the user's choice and are not cleared here.
     */
    public void ClearCouplesWithField(String isTopTenDances, String isTopStandard, String isTopLatin,
                                      String isFavorite, String division, String ageGroup) {
        String[] fields = {WDSFCouplesDatabase.KEY_IS_TOP_10DANCES,
                WDSFCouplesDatabase.KEY_IS_TOP_STANDARD, WDSFCouplesDatabase.KEY_IS_TOP_LATIN};
        String[] flags = {isTopTenDances, isTopStandard, isTopLatin};
        for (int i = 0; i < fields.length; i++) {
            if (!flags[i].equals("true")) continue;
            Cursor cursor = mCouples.getCouplesWithField(fields[i], division, ageGroup);
            if (cursor == null) continue;
            // Column 3 is the couple id.
            do {
                mCouples.clearField(cursor.getString(3), fields[i], ageGroup);
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    public long removeFromFavourites(String coupleId) {
        return mCouples.removeFromFavourites(coupleId);
    }

    /**
     * Deletes every couple not marked as a favourite and returns how many rows were removed.
     */
    public int deleteCouples() {
        return mCouples.deleteCouples(WDSFCouplesDatabase.KEY_IS_FAVORITE + " LIKE ?", new String[]{"OUT"});
    }
}
