/*
 * Exposes the competitions database through a ContentProvider and a set of public helper methods.
 * query matches the Uri with sURIMatcher and sends it to a helper, which builds a fixed column
 * list and asks WDSFCompetitionsDatabase for a Cursor. The two location Uris take the location
 * from selectionArgs[0]. The database object is held in a static field set in onCreate, so every
 * instance shares it, and helpers such as addCompetition, getLatestCompetitions and
 * clearCompetitionCache need onCreate to have run first. Inserts and updates through the
 * ContentProvider interface are refused; writes go through the public helpers instead.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class WDSFCompetitionsProvider extends ContentProvider {

    private static final String AUTHORITY =
            "com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider";
    /**
     * These paths are SearchManager.SUGGEST_URI_PATH_QUERY followed by a fixed segment, so they
     * match the GET_LATESTCOMPETITIONSLOCATION and GET_FUTURECOMPETITIONSLOCATION entries added in
     * buildUriMatcher.
     */
    public static final Uri CONTENT_URILATESTCOMPETIONSLOCATION = Uri.parse("content://" + AUTHORITY + "/search_suggest_query/LATESTCOMPETITIONSLOCATION");
    public static final Uri CONTENT_URIFUTURECOMPETIONSLOCATION = Uri.parse("content://" + AUTHORITY + "/search_suggest_query/FUTURECOMPETITIONSLOCATION");
    private static final int GET_COMPETITION = 1;

    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    private static final int GET_LATESTCOMPETITIONSLOCATION = 4;
    private static final int GET_FUTURECOMPETITIONSLOCATION = 5;

    /**
     * Built once when the class loads; query and getType both switch on the codes it returns.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();
    /**
     * Static and assigned in onCreate, so it is null until the system has created the provider,
     * and a later onCreate replaces it for all instances.
     */
    private static WDSFCompetitionsDatabase mCompetitions;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // A Uri ending in wdsfcompetitions/ plus a number yields GET_COMPETITION, and
        // getCompetition then uses that last segment as the row id.
        matcher.addURI(AUTHORITY, "wdsfcompetitions/#", GET_COMPETITION);
        matcher.addURI(AUTHORITY, "wdsfcompetitions#", GET_COMPETITION);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "*", SEARCH_SUGGEST);
        // This path has two segments, search_suggest_query and LATESTCOMPETITIONSLOCATION, so the
        // single-segment SEARCH_SUGGEST entries above do not take it.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/LATESTCOMPETITIONSLOCATION", GET_LATESTCOMPETITIONSLOCATION); //look for location
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/FUTURECOMPETITIONSLOCATION", GET_FUTURECOMPETITIONSLOCATION); //look for location

        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        // A shortcut refresh Uri with a trailing id segment matches here, and refreshShortcut
        // reads that segment as the row id.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mCompetitions = new WDSFCompetitionsDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Only four codes are served here; any other match result, including NO_MATCH, throws
        // IllegalArgumentException.
        switch (sURIMatcher.match(uri)) {
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            case GET_COMPETITION:
                return getCompetition(uri);
            case GET_LATESTCOMPETITIONSLOCATION:
                // The location comes only from selectionArgs[0]; selection is ignored, and a null
                // or empty selectionArgs throws. For example,
                // query(CONTENT_URIFUTURECOMPETIONSLOCATION, null, null, new String[]{"X"}, null)
                // runs getFutureCompetitionsFrom("X").
                return getLatestCompetitionsFrom(selectionArgs[0]);
            case GET_FUTURECOMPETITIONSLOCATION:
                return getFutureCompetitionsFrom(selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor getLatestCompetitionsFrom(String location) {
        // Fifteen names in a fixed order. The location, latest, future and by-id queries all pass
        // this same list, so a reader indexing columns by position sees one layout, with
        // CompetitionID at index 3 and Latest at 14.
        String[] Columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };
        return mCompetitions.getLatestCompetitionsFrom(location, Columns);
    }

    private Cursor getFutureCompetitionsFrom(String location) {
        String[] Columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };
        return mCompetitions.getFutureCompetitionsFrom(location, Columns);
    }

    /**
     * addCompetition uses this lookup to decide between an insert and an update.
     */
    public Cursor getCompetitionWithID(String competitionID) {
        String[] Columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };
        return mCompetitions.getCompetitionWithID(competitionID, Columns);
    }

    private Cursor getCompetition(Uri uri) {
        String rowId = uri.getLastPathSegment();
        // Unlike the other lists this one has no _ID, so each name sits one place earlier; for
        // example, CompetitionID is at index 2 instead of 3.
        String[] Columns = new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };
        return mCompetitions.getCompetition(rowId, Columns);
    }

    private Cursor refreshShortcut(Uri uri) {
        String rowId = uri.getLastPathSegment();

        // Asks for the suggestion shortcut id and intent data id columns next to the two text
        // lines and CompetitionID.
        String[] columns = new String[] {BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
        return mCompetitions.getCompetition(rowId, columns);
    }

    @Override
    public String getType(Uri uri) {
        final String WDSF_MIME_TYPE = "vnd.android.cursor.dir/vnd.jalrilia.wdsfcompetitons";

        // Only these three codes have a MIME type; the two location codes and any unknown Uri
        // throw.
        switch (sURIMatcher.match(uri)) {
            case GET_COMPETITION:
                return WDSF_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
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
        // Only the selection string reaches the database, since the Uri and selectionArgs are not
        // used; the return value is whatever count the database reports.
        return mCompetitions.delete(selection);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Inserts when no row has this key. Otherwise only latest and the fields below are written:
     * age, discipline, division and country. The other fields keep their
     * stored values.
     */
    public void addCompetition(String key, String location, String type, String date, String age, String discipline, String division, String status, String coefficient, String lastModifiedDate, String eventId, String groupId, String country, String latest) {
        // lookup first
        Cursor stored = getCompetitionWithID(key);
        // A null cursor is treated the same as an empty one, so both lead to a full insert with
        // every field.
        if (stored == null || stored.getCount() == 0) {
            mCompetitions.addCompetition(key, location, type, date, age, discipline, division, status, coefficient, lastModifiedDate, eventId, groupId, country, latest);
        } else {
            // already stored: update the existing entry
            mCompetitions.updateFields(key, latest);
            mCompetitions.updateField(key, "Country", country);
            mCompetitions.updateField(key, "Discipline", discipline);
            mCompetitions.updateField(key, "Age", age);
            mCompetitions.updateField(key, "Division", division);
        }
        // Closed only after the write, in both branches, because stored is opened before the
        // branch is chosen.
        if (stored != null) stored.close();
    }

    public Cursor getLatestCompetitions() {
        String[] Columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };

        // Uses the same column list as the location queries, but with no location filter.
        return mCompetitions.getLatestCompetitions(Columns);

    }

    public Cursor getFutureCompetitions() {
        String[] Columns = new String[]{
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                "CompetitionID",
                "Type",
                "Age",
                "Discipline",
                "Division",
                "Status",
                "Coefficient",
                "lastModifiedDate",
                "EventID",
                "GroupID",
                "Country",
                "Latest"
        };

        return mCompetitions.getFutureCompetitions(Columns);

    }

    public void updateCompetition(String key, String location, String type, String date, String age, String discipline, String division, String status, String coefficient, String lastModifiedDate, String eventId, String groupId, String country, String latest) {
        // Passes every field to the database unchanged, unlike addCompetition, which on an
        // existing key writes only a subset.
        mCompetitions.updateCompetition( key, location, type, date, age, discipline, division, status, coefficient, lastModifiedDate, eventId, groupId, country, latest);
    }

    public void ClearLatest() {
        mCompetitions.clearLatest();
    }

    public void ClearFuture(){
        mCompetitions.clearFuture();
    }

    /**
     * Returns the count that the database clear reports.
     */
    public int clearCompetitionCache() { return mCompetitions.clearCompetitionCache();}

}
