/*
 * Serves read access to a full-text table of dance profiles through a content provider, and offers
 * public helpers that insert, update, look up and clear those profiles directly. Every path goes
 * through one static WDSFProfilesDatabase created in onCreate, so onCreate must have run on some
 * instance before any method here is called. Queries are routed by matching the Uri against a
 * fixed path table: suggestion queries filter by full name or country, while person and shortcut
 * lookups fetch one row by rowid. Lookups return null rather than an empty cursor when nothing
 * matches.
 */
package com.jalrilia.wdsfquickview.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Provides access to a database of WDSF persons.
 */
public class WDSFPersonsProvider extends ContentProvider {
    /**
     * Static, so every provider instance shares it; each instance's onCreate replaces it with a
     * new database object.
     */
    private static WDSFProfilesDatabase mPersons;
    /**
     * MIME type that getType returns for single-person Uris.
     */
    private static final String WDSFPERSONS_MIME_TYPE	= "vnd.android.cursor.dir/vnd.jalrilia.wdsfpersons";

    /**
     * Match codes returned by sURIMatcher; query and getType both switch on them, so a new code
     * must be handled in both.
     */
    private static final int GET_PERSON         = 1;
    private static final int SEARCH_SUGGEST     = 2;
    private static final int REFRESH_SHORTCUT   = 3;

    /**
     * Built once when the class loads and not changed afterwards, so all instances share it.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    @Override
    public boolean onCreate() {
        mPersons = new WDSFProfilesDatabase(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                // Suggestion queries take the search text only from selectionArgs, not from the
                // Uri, so a call without args fails here with a clear message.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(	"selectionArgs must be provided for the Uri: " + uri);
                }
                // Only the first element is used and any further ones are ignored; the result is
                // null when no profile matches.
                return getSuggestions(selectionArgs[0]);
            case GET_PERSON:
                return getPerson(uri);
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    private Cursor getSuggestions(String query) {
        // A fixed locale keeps lowercasing independent of the device language, so the same text
        // always gives the same pattern.
        query = query.toLowerCase(Locale.US);
        // For example "Ann" becomes "ann", which matches a full name such as "Joanna Lee" anywhere
        // within it, or a country beginning with "ann".
        return mPersons.getPersonWithNameOrCountryMatches(query);
    }

    /**
     * Whole match on ProfileID, used only to decide between insert and update.
     */
    private Cursor getPersonWithID (String ID) {
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_COUNTRY,
                WDSFProfilesDatabase.KEY_PROFILE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_SEX,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID
                };
        // The ID goes in as the LIKE pattern with no wildcard added, unlike getPersonWithId below,
        // so a shorter ID never matches a longer stored one.
        return mPersons.getPersonWithID(ID, columns);
    }

    private Cursor getPerson (Uri uri) {
        // The last path segment is taken as the SQLite rowid: .../wdsfpersons/42 reads the row
        // whose rowid is 42.
        String rowId = uri.getLastPathSegment();
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_COUNTRY,
                WDSFProfilesDatabase.KEY_PROFILE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_SEX,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID
        };
        // Returns null when no row has that rowid; otherwise the cursor is already on its first
        // row.
        return mPersons.getPerson(rowId, columns);
    }

    private Cursor refreshShortcut (Uri uri) {
        // The shortcut id in the Uri is a rowid, because the suggestion cursor exposes rowid as
        // SUGGEST_COLUMN_SHORTCUT_ID, so a refresh re-reads the row the shortcut came from.
        String rowId = uri.getLastPathSegment();
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_COUNTRY,
                WDSFProfilesDatabase.KEY_PROFILE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_SEX,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID
        };
        return mPersons.getPerson(rowId, columns);
    }

    private static UriMatcher buildUriMatcher() {
        // Any Uri not added below matches NO_MATCH, which query and getType reject with
        // IllegalArgumentException.
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // '#' matches one all-digit segment, so only numeric row ids reach getPerson.
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", "wdsfpersons/#", GET_PERSON);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", "wdsfpersons#", GET_PERSON);
        // The bare suggestion path is matched too, since the search text arrives through
        // selectionArgs rather than the path.
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", SearchManager.SUGGEST_URI_PATH_QUERY + "*", SEARCH_SUGGEST);
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        // '*' accepts any text as the shortcut id segment, which refreshShortcut then reads as a
        // rowid.
        matcher.addURI("com.jalrilia.wdsfquickview.database.WDSFPersonsProvider", SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", REFRESH_SHORTCUT);
        return matcher;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case GET_PERSON:
                return WDSFPERSONS_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Writes go only through addPerson, so a generic insert through a ContentResolver fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The selection string itself is used as the rowid in "rowid = ?"; the Uri and
        // selectionArgs are ignored, so a caller passes the row id, e.g. "42", as selection.
        return mPersons.delete(selection);
    }

    public int clearAllPersons() {
        // Removes every row of the profiles table.
        return mPersons.clearAllPersons();
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Updates go through addPerson, which chooses between insert and update itself.
        throw new UnsupportedOperationException();
    }

    /**
     * Inserts the person when no stored ProfileID is personID, otherwise updates the row whose
     * ProfileID is personID. A null cursor means no match, because the database returns
     * null rather than an empty cursor.
     */
    public void addPerson(final String personID, @Nullable final String Name, @Nullable final String Country, final String sex, final String age_group, final String partner, final String couple_id, final String couple_age_group) {
        // This cursor is used only for its row count.
        Cursor myCursor = getPersonWithID(personID);
        if (myCursor == null || myCursor.getCount() == 0) {
            // A row inserted here holds only these eight columns; Name, Surname, nationality, year
            // of birth, national reference and partner MIN stay empty until the ten-argument
            // addPerson writes them.
            mPersons.addPerson(Name, Country, personID, sex, age_group, partner, couple_id, couple_age_group);
        } else {
            mPersons.updatePerson(Name, Country, personID, sex, age_group, partner, couple_id, couple_age_group);
        }
        // The cursor is not returned, so it is closed here whether or not the row existed.
        if (myCursor != null) myCursor.close();
    }

    /**
     * Also returns Name and Surname, and matches by suffix, so several rows can match: "23"
     * matches stored IDs 123 and 9923 alike.
     */
    public Cursor getPersonWithId(String id) {
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_COUNTRY,
                WDSFProfilesDatabase.KEY_PROFILE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_SEX,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_SURNAME
        };
        // The leading "%" makes this a suffix match, so a MIN typed without its leading 1 still
        // finds the stored person, and "" matches any person.
        id = "%" + id;
        // Returns null when nothing matches; otherwise the cursor is on its first row and the
        // caller must close it.
        return mPersons.getPersonWithID(id, columns);
    }

    /**
     * Same suffix match as getPersonWithId, with nationality, national reference, year of birth
     * and partner MIN added to the columns.
     */
    public Cursor getPersonDetailsWithId(String id) {
        String[] columns = new String[] {
                BaseColumns._ID,    //Needed for SimpleCursorAdapter
                WDSFProfilesDatabase.KEY_PROFILE_FULL_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_COUNTRY,
                WDSFProfilesDatabase.KEY_PROFILE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_SEX,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_AGEGROUP,
                WDSFProfilesDatabase.KEY_PROFILE_COUPLE_ID,
                WDSFProfilesDatabase.KEY_PROFILE_NAME,
                WDSFProfilesDatabase.KEY_PROFILE_SURNAME,
                WDSFProfilesDatabase.KEY_PROFILE_NATIONALITY,
                WDSFProfilesDatabase.KEY_PROFILE_NATIONAL_REFERENCE,
                WDSFProfilesDatabase.KEY_PROFILE_YEAR_OF_BIRTH,
                WDSFProfilesDatabase.KEY_PROFILE_PARTNER_MIN
        };
        id = "%" + id;
        return mPersons.getPersonWithID(id, columns);
    }

    public void addPerson(@NonNull final String personID, @Nullable final String Name, @Nullable final String Surname, @Nullable final String Country, final String sex, final String nationality, final String ageGroup, final String yearOfBirth, final String nationalReference, final String partner_min) {
        // Chooses insert or update with the same whole-ID lookup as the eight-argument addPerson.
        Cursor myCursor = getPersonWithID(personID);
        if (myCursor == null || myCursor.getCount() == 0) {
            // The insert stores Name and Surname joined by one space as the full name, and writes
            // no partner or couple columns.
            mPersons.addPerson(personID, Name, Surname, Country, sex, nationality, ageGroup, yearOfBirth, nationalReference, partner_min);
        } else {
            // The update leaves full name, partner, couple ID and couple age group as they were,
            // so values written by the eight-argument addPerson are kept.
            mPersons.updatePerson(personID, Name, Surname, Country, sex, nationality, ageGroup, yearOfBirth, nationalReference, partner_min);
        }
        if (myCursor != null) myCursor.close();
    }
}
