/*
 * Stores WDSF couples in a single SQLite FTS3 table and answers the app's filtered and sorted
 * lookups over it. Each row holds a couple's name, country, ID, division, age group and status, an
 * IN/OUT favourite flag, and three rank columns (ten dances, standard, latin) for each of six age
 * groups, where "OUT" means "not ranked here". Read methods turn a field selector and an age group
 * into concrete rank columns through getRankKeys, build a LIKE/MATCH selection, and pass it to
 * query or queryOrder, which return null instead of an empty cursor. Writes go through addCouple,
 * the update methods and the deletes, all on the table owned by the nested CouplesOpenHelper,
 * which creates the table on first open and drops it on any version change.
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

/**
 * Each instance owns its own open helper, while the schema constants, the column map and the rank
 * key tables are static and shared by all instances.
 */
public class WDSFCouplesDatabase {

    /**
     * Log tag used by the open helper when it wipes the table on upgrade.
     */
    private static final String TAG = "WDSFCouplesDatabase";

    //The columns we'll include in the dictionary table
    public static final String KEY_COUPLE_FULL_NAME = SearchManager.SUGGEST_COLUMN_TEXT_1;
    public static final String KEY_COUPLE_COUNTRY = SearchManager.SUGGEST_COLUMN_TEXT_2;
    /**
     * The update methods match this column with LIKE and no wildcards, so an ID works as a
     * whole-value key whose ASCII letters compare case-insensitively.
     */
    public static final String KEY_COUPLE_ID = "CoupleID";
    public static final String KEY_DIVISION = "Division";
    public static final String KEY_AGEGROUP = "AgeGroup";
    public static final String KEY_STATUS = "Status";
    /**
     * Holds "IN" or "OUT"; the queries select favourites as rows where NOT Favorites LIKE 'OUT'.
     */
    public static final String KEY_IS_FAVORITE = "Favorites";
    /**
     * These three are field selectors, not table columns: the read and update methods translate
     * them to the age group's rank columns via getRankKeys.
     */
    public static final String KEY_IS_TOP_10DANCES = "TenDances";
    public static final String KEY_IS_TOP_STANDARD = "Standard";
    public static final String KEY_IS_TOP_LATIN = "Latin";
    /**
     * Rank columns hold a rank string or "OUT"; the suffix names the age group (Y, A, SI to SIV),
     * matching the six cases of getRankKeys.
     */
    public static final String KEY_RANK_TEN_DANCES_YOUTH = "RankTenDances_Y";
    public static final String KEY_RANK_TEN_DANCES_ADULT = "RankT_A";
    public static final String KEY_RANK_TEN_DANCES_SI = "RankT_SI";
    public static final String KEY_RANK_TEN_DANCES_SII = "RankT_SII";
    public static final String KEY_RANK_TEN_DANCES_SIII = "RankT_SIII";
    public static final String KEY_RANK_TEN_DANCES_SIV = "RankT_SIV";
    public static final String KEY_RANK_STANDARD_YOUTH = "RankStandard_Y";
    public static final String KEY_RANK_STANDARD_ADULT = "RankS_A";
    public static final String KEY_RANK_STANDARD_SI = "RankS_SI";
    public static final String KEY_RANK_STANDARD_SII = "RankS_SII";
    public static final String KEY_RANK_STANDARD_SIII = "RankS_SIII";
    public static final String KEY_RANK_STANDARD_SIV = "RankS_SIV";
    public static final String KEY_RANK_LATIN_YOUTH = "RankLatin_Y";
    public static final String KEY_RANK_LATIN_ADULT = "RankL_A";
    public static final String KEY_RANK_LATIN_SI = "RankL_SI";
    public static final String KEY_RANK_LATIN_SII = "RankL_SII";
    public static final String KEY_RANK_LATIN_SIII = "RankL_SIII";
    public static final String KEY_RANK_LATIN_SIV = "RankL_SIV";

    /**
     * Name of the database file that the helper creates or opens.
     */
    private static final String DATABASE_NAME = "wdsfcouples";
    /**
     * The only table; every read, insert, update and delete in this class targets it.
     */
    private static final String FTS_VIRTUAL_TABLE = "FTSwdsfcouples";
    /**
     * Any change to this number makes onUpgrade drop and recreate the table, discarding all stored
     * couples.
     */
    private static final int DATABASE_VERSION = 3;



    /**
     * Opens the database lazily; each query and update asks it for a readable or writable handle.
     */
    private final CouplesOpenHelper mDatabaseOpenHelper;
    /**
     * Built once at class load; SQLiteQueryBuilder maps each requested column through it, so only
     * keys listed here can be projected.
     */
    private static final HashMap<String,String> mColumnMap = buildColumnMap();
    /**
     * Each triple is ordered ten dances, standard, latin, and callers index it as [0], [1], [2].
     * The favourites triple repeats the Favorites column three times, so any index falls back to
     * the favourite flag.
     */
    private static final String[] YouthRanksKeys = new String[]{KEY_RANK_TEN_DANCES_YOUTH, KEY_RANK_STANDARD_YOUTH, KEY_RANK_LATIN_YOUTH};
    private static final String[] AdultRanksKeys = new String[]{KEY_RANK_TEN_DANCES_ADULT, KEY_RANK_STANDARD_ADULT, KEY_RANK_LATIN_ADULT};
    private static final String[] SIRanksKeys = new String[]{KEY_RANK_TEN_DANCES_SI, KEY_RANK_STANDARD_SI, KEY_RANK_LATIN_SI};
    private static final String[] SIIRanksKeys = new String[]{KEY_RANK_TEN_DANCES_SII, KEY_RANK_STANDARD_SII, KEY_RANK_LATIN_SII};
    private static final String[] SIIIRanksKeys = new String[]{KEY_RANK_TEN_DANCES_SIII, KEY_RANK_STANDARD_SIII, KEY_RANK_LATIN_SIII};
    private static final String[] SIVRanksKeys = new String[]{KEY_RANK_TEN_DANCES_SIV, KEY_RANK_STANDARD_SIV, KEY_RANK_LATIN_SIV};
    private static final String[] FavRanksKeys = new String[]{KEY_IS_FAVORITE, KEY_IS_FAVORITE, KEY_IS_FAVORITE};
    /**
     * Parallel to the key triples above: one index triple per age group, returned by
     * getRankIndexes, with an all-zero triple as the default.
     */
    private static final int[] YouthRankIndexes = new int[]{8, 9, 10};
    private static final int[] AdultRankIndexes = new int[]{11, 12, 13};
    private static final int[] SIRankIndexes = new int[]{14, 15, 16};
    private static final int[] SIIRankIndexes = new int[]{17, 18, 19};
    private static final int[] SIIIRankIndexes = new int[]{20, 21, 22};
    private static final int[] SIVRankIndexes = new int[]{23,24, 25};
    private static final int[] FavRankIndexes = new int[]{0, 0, 0};

    /**
     * Constructor
     * @param context The Context within which to work, used to create the DB
     */
    public WDSFCouplesDatabase(Context context) {
        // Constructing the helper does not open the file; the table is created on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabaseOpenHelper = new CouplesOpenHelper(context);
    }

    /**
     * Builds a map for all columns that may be requested, which will be given to the
     * SQLiteQueryBuilder. This is a good way to define aliases for column names, but must include
     * all columns, even if the value is the key. This allows the ContentProvider to request
     * columns w/o the need to know real column names and create the alias itself.
     */
    private static HashMap<String,String> buildColumnMap() {
        // Keys are the names callers put in projections; values are the SQL emitted into the
        // SELECT, so an identity entry passes the column through unchanged.
        HashMap<String,String> map = new HashMap<>();
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_1);
        map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_TEXT_2);
        map.put(KEY_COUPLE_ID, KEY_COUPLE_ID);
        map.put(KEY_DIVISION, KEY_DIVISION);
        map.put(KEY_AGEGROUP, KEY_AGEGROUP);
        map.put(KEY_STATUS, KEY_STATUS);
        map.put(KEY_IS_FAVORITE, KEY_IS_FAVORITE);
        map.put(KEY_RANK_TEN_DANCES_YOUTH, KEY_RANK_TEN_DANCES_YOUTH);
        map.put(KEY_RANK_STANDARD_YOUTH, KEY_RANK_STANDARD_YOUTH);
        map.put(KEY_RANK_LATIN_YOUTH, KEY_RANK_LATIN_YOUTH);
        map.put(KEY_RANK_TEN_DANCES_ADULT, KEY_RANK_TEN_DANCES_ADULT);
        map.put(KEY_RANK_STANDARD_ADULT, KEY_RANK_STANDARD_ADULT);
        map.put(KEY_RANK_LATIN_ADULT, KEY_RANK_LATIN_ADULT);
        map.put(KEY_RANK_TEN_DANCES_SI, KEY_RANK_TEN_DANCES_SI);
        map.put(KEY_RANK_STANDARD_SI, KEY_RANK_STANDARD_SI);
        map.put(KEY_RANK_LATIN_SI, KEY_RANK_LATIN_SI);
        map.put(KEY_RANK_TEN_DANCES_SII, KEY_RANK_TEN_DANCES_SII);
        map.put(KEY_RANK_STANDARD_SII, KEY_RANK_STANDARD_SII);
        map.put(KEY_RANK_LATIN_SII, KEY_RANK_LATIN_SII);
        map.put(KEY_RANK_TEN_DANCES_SIII, KEY_RANK_TEN_DANCES_SIII);
        map.put(KEY_RANK_STANDARD_SIII, KEY_RANK_STANDARD_SIII);
        map.put(KEY_RANK_LATIN_SIII, KEY_RANK_LATIN_SIII);
        map.put(KEY_RANK_TEN_DANCES_SIV, KEY_RANK_TEN_DANCES_SIV);
        map.put(KEY_RANK_STANDARD_SIV, KEY_RANK_STANDARD_SIV);
        map.put(KEY_RANK_LATIN_SIV, KEY_RANK_LATIN_SIV);
        // The FTS3 table's implicit rowid is exposed under three names: _id for cursor adapters,
        // plus the two suggestion ID columns, so a picked suggestion carries the row's rowid.
        map.put(BaseColumns._ID, "rowid AS " + BaseColumns._ID);
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
                SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }

    /**
     * Looks up one row by its FTS rowid, the same value exposed as _id; returns null if no row has
     * it.
     */
    public Cursor getCouple(String rowId, String[] columns) {
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {rowId};

        return query(selection, selectionArgs, columns);
    }

    /**
     * No wildcards are added, so LIKE compares the whole ID; a '%' or '_' inside ID would still
     * act as a wildcard.
     */
    public Cursor getCoupleWithID(String ID, String[] columns){
        String selection = KEY_COUPLE_ID + " LIKE ? ";
        String[] selectionArgs = new String[] {ID};
        return query(selection,selectionArgs, columns);
    }

    /**
     * Searches for couples whose name or country contains query, within a division, among rows
     * that are in the chosen list (a rank column or favourites), sorted by that rank or by name.
     * field is one of the three top selectors or Favorites; ageGroup is an age-group name or "%".
     */
    public Cursor getCoupleWithNameOrCountryField(String query, String field, String domain, String ageGroup){
        // For "%" or any other unknown age group, all three names resolve to Favorites, so a
        // top-list request turns into a favourites request: ageGroup "%" with field "TenDances"
        // ends with field "Favorites", domain "%" and sorting by name.
        String rankTenDances = getRankKeys(ageGroup)[0];
        String rankStandard = getRankKeys(ageGroup)[1];
        String rankLatin = getRankKeys(ageGroup)[2];

        String selection;
        String[] selectionArgs;
        // Positions 8 to 10 of this projection are the age group's rank columns, in ten dances,
        // standard, latin order.
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME,KEY_COUPLE_COUNTRY, KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE, rankTenDances,rankStandard,rankLatin};
        String sort  = KEY_COUPLE_FULL_NAME;

        // A top-list selector is swapped for the concrete rank column and the result is ordered by
        // it; any other field keeps name order.
        if(field.equals(KEY_IS_TOP_10DANCES)){
            field = rankTenDances;
            sort = field;
        } else if (field.equals(KEY_IS_TOP_STANDARD)) {
            field = rankStandard;
            sort = field;

        }else if (field.equals(KEY_IS_TOP_LATIN)) {
            field = rankLatin;
            sort = field;

        }

        // For favourites the division filter is disabled: with domain "%" the Division LIKE term
        // matches every division.
        if(field.equals(KEY_IS_FAVORITE)) {
            domain = "%";
            sort = KEY_COUPLE_FULL_NAME;
        }

        // Favourites of a specific age group are additionally filtered on that age group
        if((ageGroup.equals("%") && field.equals(KEY_IS_FAVORITE)) || !field.equals(KEY_IS_FAVORITE)){
            // This branch is taken unless field is Favorites and a specific age group was given.
            // Division is compared with domain as passed, without added wildcards, so a value such
            // as "Standard" must match the whole Division value.
            selection = "(" + KEY_COUPLE_FULL_NAME + " LIKE ? OR " +
                    KEY_COUPLE_COUNTRY + " LIKE ? ) AND " +
                    KEY_DIVISION + " LIKE ? AND ( NOT " + field + " LIKE ? )";
            // The "OUT" argument drives NOT field LIKE 'OUT', which keeps only rows that hold a
            // rank or "IN". Rows whose list column is NULL also drop out, because NOT of a NULL
            // comparison is NULL.
            selectionArgs = new String[]{"%"+query+"%", "%"+query+"%", domain, "OUT"};
        } else {
            selection = "(" + KEY_COUPLE_FULL_NAME + " LIKE ? OR " +
                    KEY_COUPLE_COUNTRY + " LIKE ? ) AND ( NOT " +
                    field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND "
                    + KEY_AGEGROUP + " MATCH ? ";
            // Here the age-group term uses FTS3 MATCH, a full-text term match against AgeGroup
            // rather than a whole-value compare, and the division is wrapped in wildcards.
            selectionArgs = new String[]{"%"+query+"%", "%"+query+"%", "OUT", "%"+domain+"%", ageGroup};
        }
        // Ranks are put as strings, so sorting by a rank column compares text; WDSFCouplesProvider
        // pads them to four digits, so "0009" sorts before "0010".
        return queryOrder(selection,selectionArgs, columns, sort + " ASC");
    }

    /**
     * Suggestion lookup over favourites only. The name must contain query anywhere, while the
     * country only needs to start with it: query "ita" matches the country "Italy" through the
     * country term but not "Britain".
     */
    public Cursor getFavouriteNameOrCountryMatches(String query){
        String selection = "(" + KEY_COUPLE_FULL_NAME + " LIKE ? OR " +
                KEY_COUPLE_COUNTRY + " LIKE ? ) AND " + KEY_IS_FAVORITE + " LIKE ? ";
        // The third argument "IN" keeps only rows flagged as favourites; no sort order is given,
        // so rows come back in SQLite's natural order.
        String[] selectionArgs = new String[]{"%"+query+"%", query+"%", "IN"};
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME,KEY_COUPLE_COUNTRY, KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE, SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        return query(selection, selectionArgs, columns);
    }

    /**
     * Uses the same name-substring and country-prefix match as the favourites lookup, but over all
     * rows and without the favourite column; the suggestion ID columns make the cursor usable as
     * search suggestions.
     */
    public Cursor getCoupleNameOrCountryMatches(String query){
        String selection = KEY_COUPLE_FULL_NAME + " LIKE ? OR " +
                KEY_COUPLE_COUNTRY + " LIKE ? ";
        String[] selectionArgs = new String[]{"%"+query+"%", query+"%"};
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME,KEY_COUPLE_COUNTRY, KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        return query(selection, selectionArgs, columns);
    }

    /**
     * Lists rows that are in the chosen list for a division and a country, where "All" means any
     * country. The field and age group resolve to columns and a sort order as in
     * getCoupleWithNameOrCountryField, except that domain is not reset for favourites.
     */
    public Cursor getCouplesWithField(String field, String domain, String ageGroup, String country){
        String rankTenDances = getRankKeys(ageGroup)[0];
        String rankStandard = getRankKeys(ageGroup)[1];
        String rankLatin = getRankKeys(ageGroup)[2];
        String selection;
        String sort  = KEY_COUPLE_FULL_NAME;

        if(field.equals(KEY_IS_TOP_10DANCES)){
            field = rankTenDances;
            sort = field;
        } else if (field.equals(KEY_IS_TOP_STANDARD)) {
            field = rankStandard;
            sort = field;

        }else if (field.equals(KEY_IS_TOP_LATIN)) {
            field = rankLatin;
            sort = field;
        }

        if(field.equals(KEY_IS_FAVORITE)) {
            sort  = KEY_COUPLE_FULL_NAME;
        }
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME, KEY_COUPLE_COUNTRY,
                KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP,
                KEY_STATUS, KEY_IS_FAVORITE, rankTenDances, rankStandard, rankLatin};

        String[] selectionArgs;
        String countryArg = country;

        // "All" becomes the bare wildcard; any other value is matched as a whole, with no added
        // wildcards.
        if(country.equals("All")){
            countryArg = "%";
        }

        // The division is always wrapped in wildcards here, so domain matches any Division value
        // that contains it.
        if((ageGroup.equals("%") && field.equals(KEY_IS_FAVORITE)) || !field.equals(KEY_IS_FAVORITE)){
            selection = "( NOT " + field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ?  AND " + KEY_COUPLE_COUNTRY + " LIKE ?";
            selectionArgs = new String[]{"OUT", "%" + domain + "%", countryArg};
        } else {
            // Favourites of a specific age group: three placeholders and three arguments, with the
            // age group compared by MATCH.
            selection = "( NOT " + field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND " + KEY_AGEGROUP + " MATCH ? ";
            selectionArgs = new String[]{"OUT", "%" + domain + "%", ageGroup};
        }
        return queryOrder(selection,selectionArgs, columns, sort + " ASC");
    }
    /**
     * Works like the country overload but without a country filter: rows in the chosen list for a
     * division, sorted by rank for top lists and by name otherwise.
     */
    public Cursor getCouplesWithField(String field, String domain, String ageGroup){
        String rankTenDances = getRankKeys(ageGroup)[0];
        String rankStandard = getRankKeys(ageGroup)[1];
        String rankLatin = getRankKeys(ageGroup)[2];
        String selection;
        String sort  = KEY_COUPLE_FULL_NAME;

        if(field.equals(KEY_IS_TOP_10DANCES)){
            field = rankTenDances;
            sort = field;
        } else if (field.equals(KEY_IS_TOP_STANDARD)) {
            field = rankStandard;
            sort = field;

        }else if (field.equals(KEY_IS_TOP_LATIN)) {
            field = rankLatin;
            sort = field;
        }

        if(field.equals(KEY_IS_FAVORITE)){
                sort = KEY_COUPLE_FULL_NAME;
        }

        String[] selectionArgs;

        // The first branch has two placeholders and the second has three; each selectionArgs array
        // must follow the order of its ? marks.
        if((ageGroup.equals("%") && field.equals(KEY_IS_FAVORITE)) || !field.equals(KEY_IS_FAVORITE)){
            selection = "( NOT " + field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? ";
            selectionArgs = new String[]{"OUT", "%" + domain + "%"};
        } else {
            selection = "( NOT " + field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND " + KEY_AGEGROUP + " MATCH ? ";
            selectionArgs = new String[]{"OUT", "%" + domain + "%", ageGroup};
        }
        return queryOrder(selection,selectionArgs,
                new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME, KEY_COUPLE_COUNTRY,
                        KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP,
                        KEY_STATUS, KEY_IS_FAVORITE, rankTenDances, rankStandard, rankLatin},
                sort + " ASC");
    }


    /**
     * Starts a query to the database table, passing in only the selection criteria.
     * A null value for a particular criteria will be ignored
     * @param selection WHERE statement
     * @param projectionIn SQL column name you want returned
     * @return A Cursor over all rows matching the query
     */
    private Cursor query(String selection, String[] selectionArgs, String[] projectionIn){
        // A fresh builder is created on each call, and the projection map makes it reject any
        // requested column that is missing from mColumnMap.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);


        // No order is given, so rows come back in SQLite's natural order.
        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                projectionIn, selection, selectionArgs, null, null, null );

        // Callers get null both when no cursor is produced and when it has no rows, and empty
        // cursors are closed here first. A non-null result is already on its first row, so callers
        // read it with a do-while loop rather than calling moveToNext first.
        if(cursor == null){
            return null;
        } else if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Works like query, but passes order as the ORDER BY clause, e.g. "RankS_A ASC".
     */
    private Cursor queryOrder(String selection, String[] selectionArgs, String[] projectionIn, String order){
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(FTS_VIRTUAL_TABLE);
        builder.setProjectionMap(mColumnMap);


        // order goes into the SQL as given, so it must be a valid ORDER BY term, such as a key
        // constant followed by " ASC".
        Cursor cursor = builder.query(mDatabaseOpenHelper.getReadableDatabase(),
                projectionIn, selection, selectionArgs, null, null, order);

        if(cursor == null){
            return null;
        } else if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Lists rows whose country contains the country text, within a division, among rows in the
     * chosen list. It resolves field and sort like the other listing methods and, for favourites,
     * disables the division filter by setting domain to "%".
     */
    public Cursor getCoupleWithCountryField(String country, String field, String domain, String ageGroup){
        String rankTenDances = getRankKeys(ageGroup)[0];
        String rankStandard = getRankKeys(ageGroup)[1];
        String rankLatin = getRankKeys(ageGroup)[2];
        String selection;
        String[] selectionArgs;
        String[] columns = new String[]{BaseColumns._ID, KEY_COUPLE_FULL_NAME,KEY_COUPLE_COUNTRY, KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE, rankTenDances, rankStandard, rankLatin};
        String sort  = KEY_COUPLE_FULL_NAME;

        if(field.equals(KEY_IS_TOP_10DANCES)){
            field = rankTenDances;
            sort = field;
        } else if (field.equals(KEY_IS_TOP_STANDARD)) {
            field = rankStandard;
            sort = field;

        }else if (field.equals(KEY_IS_TOP_LATIN)) {
            field = rankLatin;
            sort = field;

        }

        if(field.equals(KEY_IS_FAVORITE)) {
            domain = "%";
            sort = KEY_COUPLE_FULL_NAME;
        }

        if((ageGroup.equals("%") && field.equals(KEY_IS_FAVORITE)) || !field.equals(KEY_IS_FAVORITE)){
            selection = "(" + KEY_COUPLE_COUNTRY + " LIKE ? ) AND "+KEY_DIVISION + " LIKE ? AND ( NOT " + field + " LIKE ? )";
            // Country gets wildcards on both sides, so "Ger" matches any country containing those
            // letters; domain stays unwrapped in this branch.
            selectionArgs = new String[]{"%"+country+"%", domain, "OUT"};
        } else {
            selection = "(" + KEY_COUPLE_COUNTRY + " LIKE ? ) AND ( NOT " +
                    field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND "+ KEY_AGEGROUP + " MATCH ? ";
            selectionArgs = new String[]{"%"+country+"%", "OUT", "%"+domain+"%", ageGroup};
        }
        return queryOrder(selection,selectionArgs, columns, sort + " ASC");
    }

    /**
     * Works like getCoupleWithCountryField, but the name and the country must both match (AND),
     * each as a substring.
     */
    public Cursor getCoupleWithCountryAndNameField(
            String country, String query, String field, String domain, String ageGroup){
        String rankTenDances = getRankKeys(ageGroup)[0];
        String rankStandard = getRankKeys(ageGroup)[1];
        String rankLatin = getRankKeys(ageGroup)[2];
        String selection;
        String[] selectionArgs;
        String[] columns = new String[]{BaseColumns._ID,
                KEY_COUPLE_FULL_NAME,KEY_COUPLE_COUNTRY,
                KEY_COUPLE_ID, KEY_DIVISION, KEY_AGEGROUP, KEY_STATUS, KEY_IS_FAVORITE, rankTenDances, rankStandard, rankLatin};
        String sort  = KEY_COUPLE_FULL_NAME;

        if(field.equals(KEY_IS_TOP_10DANCES)){
            field = rankTenDances;
            sort = field;
        } else if (field.equals(KEY_IS_TOP_STANDARD)) {
            field = rankStandard;
            sort = field;

        }else if (field.equals(KEY_IS_TOP_LATIN)) {
            field = rankLatin;
            sort = field;

        }

        if(field.equals(KEY_IS_FAVORITE)) {
            domain = "%";
            sort = KEY_COUPLE_FULL_NAME;
        }

        // The branch is chosen by the same rule as in the other listing methods: the age-group
        // MATCH term is added only for favourites of a named age group.
        if((ageGroup.equals("%") && field.equals(KEY_IS_FAVORITE)) || !field.equals(KEY_IS_FAVORITE)){
            selection = "(" + KEY_COUPLE_FULL_NAME + " LIKE ? AND " +
                    KEY_COUPLE_COUNTRY + " LIKE ? ) AND "+KEY_DIVISION + " LIKE ? AND ( NOT " + field + " LIKE ? )";
            selectionArgs = new String[]{"%"+query+"%", "%"+country+"%", domain, "OUT"};
        } else {
            selection = "(" + KEY_COUPLE_FULL_NAME + " LIKE ? AND " +
                    KEY_COUPLE_COUNTRY + " LIKE ? ) AND ( NOT " +
                    field + " LIKE ? ) AND " + KEY_DIVISION + " LIKE ? AND "
                    + KEY_AGEGROUP + " MATCH ? ";
            // Five placeholders, in order: name, country, OUT for the list column, division and
            // age group.
            selectionArgs = new String[]{"%"+query+"%", "%" + country + "%", "OUT", "%" + domain + "%", ageGroup};
        }
        return queryOrder(selection,selectionArgs, columns, sort + " ASC");
    }

    /**
     * Adds a couple to the table.
     * @return rowId or -1 if failed
     */
    public long addCouple(String name, String country, String coupleID, String division,
                          String ageGroup, String status, String isTopTenDances, String isTopStandard,
                          String isTopLatin, String isFavorite, String rank){
        // The flags arrive as strings and count as set only when they are exactly "true"; a null
        // flag or ageGroup throws NullPointerException.
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_COUPLE_FULL_NAME, name);
        initialValues.put(KEY_COUPLE_COUNTRY, country);
        initialValues.put(KEY_COUPLE_ID, coupleID);
        initialValues.put(KEY_DIVISION, division);
        initialValues.put(KEY_AGEGROUP, ageGroup);
        initialValues.put(KEY_STATUS, status);

        // Sets the initial favourite flag; the rank flags below may overwrite it.
        if(isFavorite.equals("true")){
            initialValues.put(KEY_IS_FAVORITE, "IN");
        } else
            initialValues.put(KEY_IS_FAVORITE, "OUT");

        // For an unknown age group, rankkeys holds Favorites three times, so the rank writes below
        // land on the favourite column and are then overwritten with "OUT" or "IN".
        String[] rankkeys = getRankKeys(ageGroup);
        int ageGroupInt = -1;
        // Accepts the same six age-group names as getRankKeys; any other value leaves ageGroupInt
        // at -1 and falls to the default case.
        switch (ageGroup) {
            case "Youth":
                ageGroupInt = 0;
                break;
            case "Adult":
                ageGroupInt = 1;
                break;
            case "Senior I":
                ageGroupInt = 2;
                break;
            case "Senior II":
                ageGroupInt = 3;
                break;
            case "Senior III":
                ageGroupInt = 4;
                break;
            case "Senior IV":
                ageGroupInt = 5;
                break;
        }

        // Ranks of the other age groups are marked as out
        switch (ageGroupInt){
            // Only the couple's own three rank columns are left out here. They stay NULL unless a
            // flag below fills them, and NULL rank cells never pass the NOT LIKE 'OUT' filters.
            case 0://youth
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
            case 1: //adult
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
            case 2: //senior I
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
            case 3: //senior II
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
            case 4: //senior III
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
            case 5: //senior IV
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                break;
            // With no known age group, all eighteen rank columns are set to OUT, so the couple
            // appears in no top list.
            default: //unknown age group
                initialValues.put(KEY_RANK_TEN_DANCES_YOUTH, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_ADULT, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SI, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIII, "OUT");
                initialValues.put(KEY_RANK_TEN_DANCES_SIV, "OUT");
                initialValues.put(KEY_RANK_STANDARD_YOUTH, "OUT");
                initialValues.put(KEY_RANK_STANDARD_ADULT, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SI, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIII, "OUT");
                initialValues.put(KEY_RANK_STANDARD_SIV, "OUT");
                initialValues.put(KEY_RANK_LATIN_YOUTH, "OUT");
                initialValues.put(KEY_RANK_LATIN_ADULT, "OUT");
                initialValues.put(KEY_RANK_LATIN_SI, "OUT");
                initialValues.put(KEY_RANK_LATIN_SII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIII, "OUT");
                initialValues.put(KEY_RANK_LATIN_SIV, "OUT");
                break;
        }
        // Each top flag writes rank into its column and resets the favourite flag to "OUT", so a
        // couple added as a ranked entry is not a favourite unless isFavorite is also "true".
        if(isTopTenDances.equals("true")){
            initialValues.put(rankkeys[0], rank);
            initialValues.put(KEY_IS_FAVORITE, "OUT");
        }
        if(isTopStandard.equals("true")) {
            initialValues.put(rankkeys[1], rank);
            initialValues.put(KEY_IS_FAVORITE, "OUT");
        }
        if(isTopLatin.equals("true")) {
            initialValues.put(rankkeys[2], rank);
            initialValues.put(KEY_IS_FAVORITE, "OUT");
        }
        // This block runs last, so its "IN" wins over the "OUT" set by the top flags. For example,
        // ageGroup "Adult" with isTopStandard and isFavorite "true" and rank "0005" stores "0005"
        // in RankS_A and RankT_A and "IN" in Favorites.
        if(isFavorite.equals("true")){
            initialValues.put(rankkeys[0], rank);
            initialValues.put(KEY_IS_FAVORITE, "IN");
        }

        // Inserts into the FTS table; SQLiteDatabase.insert returns the new rowid, or -1 on error
        // instead of throwing.
        return db.insert(FTS_VIRTUAL_TABLE, null, initialValues);
    }


    /**
     * Marks one list entry of a couple as "OUT": a top field clears the matching rank column for
     * the age group, and Favorites clears the favourite flag. For an unknown age group every rank
     * key is Favorites, so clearing "TenDances" clears the favourite flag instead.
     */
    public void clearField(String coupleId, String field, String ageGroup){
        String selection;
        ContentValues args = new ContentValues();
        String[] rankKeys = getRankKeys(ageGroup);

        selection = KEY_COUPLE_ID + " LIKE ?";
        // Without wildcards, LIKE matches the whole ID, so only this couple is changed.
        String[] selectionArgs = new String[]{coupleId};

        // Any other field leaves args empty, and SQLiteDatabase.update rejects empty values with
        // an IllegalArgumentException.
        switch (field) {
            case KEY_IS_TOP_10DANCES:
                args.put(rankKeys[0], "OUT");
                break;
            case KEY_IS_TOP_LATIN:
                args.put(rankKeys[2], "OUT");
                break;
            case KEY_IS_TOP_STANDARD:
                args.put(rankKeys[1], "OUT");
                break;
            case KEY_IS_FAVORITE:
                args.put(KEY_IS_FAVORITE, "OUT");
                break;
        }

        // The count of updated rows returned by update is discarded.
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, args, selection, selectionArgs);
    }
    /**
     * Writes the given rank into each flagged top-list column of the age group and marks the
     * couple as a favourite if asked. False flags leave their columns untouched rather than
     * writing "OUT", and because the Boolean flags are unboxed, a null flag throws
     * NullPointerException.
     */
    public void updateFields (String coupleId, Boolean isTopTenDances,
                              Boolean isTopStandard, Boolean isTopLatin,
                              Boolean isFavorite, String rank, String ageGroup){

        String selection;
        ContentValues args = new ContentValues();
        String[] rankKeys = getRankKeys(ageGroup);

        selection = KEY_COUPLE_ID + " LIKE ?";
        String[] selectionArgs = new String[]{coupleId};

        // For example, ageGroup "Senior II" with only isTopLatin true and rank "0012" writes
        // "0012" to RankL_SII alone. If all four flags are false, args stays empty and update
        // throws IllegalArgumentException.
        if(isTopTenDances){
            args.put(rankKeys[0], rank);
        }
        if(isTopStandard){
            args.put(rankKeys[1], rank);
        }
        if(isTopLatin){
            args.put(rankKeys[2], rank);
        }
        if(isFavorite){
            args.put(KEY_IS_FAVORITE, "IN");
        }

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, args, selection, selectionArgs);

    }
    /**
     * Changes only AgeGroup; rank values stored under the old group's columns stay there and are
     * not moved to the new group's columns.
     */
    public void updateAgeGroup(String coupleId, String age){
        String selection;
        ContentValues args = new ContentValues();

        selection = KEY_COUPLE_ID + " LIKE ?";
        String[] selectionArgs = new String[]{coupleId};

        args.put(KEY_AGEGROUP, age);
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, args, selection, selectionArgs);
    }

    /**
     * Overwrites Status on every row whose ID matches coupleId under LIKE.
     */
    public void updateStatus(String coupleId, String status){
        String selection;
        ContentValues args = new ContentValues();

        selection = KEY_COUPLE_ID + " LIKE ?";
        String[] selectionArgs = new String[]{coupleId};

        args.put(KEY_STATUS, status);
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, args, selection, selectionArgs);
    }

    /**
     * Deletes by FTS rowid and returns the number of rows removed, which is 0 if none matched.
     */
    public int delete(String currentRowId) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        String selection = "rowid = ?";
        String[] selectionArgs = new String[] {currentRowId};
        return db.delete(FTS_VIRTUAL_TABLE, selection, selectionArgs);
    }

    /**
     * This creates/opens the database.
     */
    private static class CouplesOpenHelper extends SQLiteOpenHelper {
        /**
         * Assigned only inside onCreate; the rest of the class reaches the database through
         * getReadableDatabase and getWritableDatabase.
         */
        private SQLiteDatabase mDatabase;

        /**
         * FTS3 columns have no declared types and every one is full-text indexed, which is what
         * lets AgeGroup be queried with MATCH. The order listed here is the table's column order.
         */
        private static final String FTS_TABLE_CREATE =
                "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
                        " USING fts3 (" +
                        KEY_COUPLE_FULL_NAME + ", " +
                        KEY_COUPLE_COUNTRY +", " +
                        KEY_COUPLE_ID + ", " +
                        KEY_DIVISION + ", " +
                        KEY_AGEGROUP + ", " +
                        KEY_STATUS + ", " +
                        KEY_IS_FAVORITE + ", " +
                        KEY_RANK_TEN_DANCES_YOUTH + ", " +
                        KEY_RANK_STANDARD_YOUTH + ", " +
                        KEY_RANK_LATIN_YOUTH + ", " +
                        KEY_RANK_TEN_DANCES_ADULT + ", " +
                        KEY_RANK_STANDARD_ADULT + ", " +
                        KEY_RANK_LATIN_ADULT + ", " +
                        KEY_RANK_TEN_DANCES_SI + ", " +
                        KEY_RANK_STANDARD_SI + ", " +
                        KEY_RANK_LATIN_SI + ", " +
                        KEY_RANK_TEN_DANCES_SII + ", " +
                        KEY_RANK_STANDARD_SII + ", " +
                        KEY_RANK_LATIN_SII + ", " +
                        KEY_RANK_TEN_DANCES_SIII + ", " +
                        KEY_RANK_STANDARD_SIII + ", " +
                        KEY_RANK_LATIN_SIII + ", " +
                        KEY_RANK_TEN_DANCES_SIV + ", " +
                        KEY_RANK_STANDARD_SIV + ", " +
                        KEY_RANK_LATIN_SIV +
                        ");";

        /**
         * Passes null as the cursor factory so default cursors are used; the version number
         * decides whether onUpgrade runs.
         */
        CouplesOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only when the database is first created, on the handle it
         * passes in.
         */
        @Override
        public void onCreate(SQLiteDatabase db){
            mDatabase = db;
            mDatabase.execSQL(FTS_TABLE_CREATE);

        }

        /**
         * Runs on any version increase. Nothing is migrated, so every couple and favourite is lost
         * and must be added again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // IF EXISTS keeps the drop from failing when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);

        }
    }

    /**
     * Maps an age-group name to its three rank column names: [0] ten dances, [1] standard, [2]
     * latin. The returned array is a shared static constant, so callers must not modify it.
     */
    public static String[] getRankKeys(String age){
        String[] rankKeys;
        switch (age) {
            case "Youth":
                rankKeys = YouthRanksKeys;
                break;
            case "Adult":
                rankKeys = AdultRanksKeys;
                break;
            case "Senior I":
                rankKeys = SIRanksKeys;
                break;
            case "Senior II":
                rankKeys = SIIRanksKeys;
                break;
            case "Senior III":
                rankKeys = SIIIRanksKeys;
                break;
            case "Senior IV":
                rankKeys = SIVRanksKeys;
                break;
            // Any other value, including "%", maps to the favourites triple, which is how "all
            // ages" requests end up reading the Favorites column.
            default:
                rankKeys = FavRanksKeys;
        }
        return rankKeys;
    }

    /**
     * Uses the same age-group switch as getRankKeys and returns a shared static int triple, which
     * callers must not modify.
     */
    public static int[] getRankIndexes(String age){
        int[] rankIndexes;
        switch (age) {
            case "Youth":
                rankIndexes = YouthRankIndexes;
                break;
            case "Adult":
                rankIndexes = AdultRankIndexes;
                break;
            case "Senior I":
                rankIndexes = SIRankIndexes;
                break;
            case "Senior II":
                rankIndexes = SIIRankIndexes;
                break;
            case "Senior III":
                rankIndexes = SIIIRankIndexes;
                break;
            case "Senior IV":
                rankIndexes = SIVRankIndexes;
                break;
            default:
                rankIndexes = FavRankIndexes;
        }
        return rankIndexes;
    }

    /**
     * Same whole-ID match as clearField; returns the number of rows changed.
     */
    public long removeFromFavourites(String coupleId) {
        String selection;
        ContentValues args = new ContentValues();

        selection = KEY_COUPLE_ID + " LIKE ?";
        String[] selectionArgs = new String[]{coupleId};

        // Unlike clearField and updateFields, this always targets the favourite flag and never
        // touches a rank column.
        args.put(KEY_IS_FAVORITE, "OUT");

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        // SQLiteDatabase.update returns an int, widened to long here; it is 0 when no ID matched.
        return db.update(FTS_VIRTUAL_TABLE, args, selection, selectionArgs);
    }

    /**
     * Passes the caller's selection straight to delete; a null selection removes every row, and
     * the return value is the number of rows deleted.
     */
    public int deleteCouples(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        return db.delete(FTS_VIRTUAL_TABLE, selection, selectionArgs);
    }
}
