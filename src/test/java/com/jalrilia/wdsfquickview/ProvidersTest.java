/*
 * Tests of the app's database providers for couples, competitions, couple search results, licences
 * and age groups. Rows are written through the providers' add and update methods, the way the
 * downloads write them, and read back through the query methods that the lists use. The tests
 * check sort order, filters, which rows survive a clear or delete, what the clear and delete
 * methods return, and the column index of each field that the adapters read. column() gathers one
 * column from a cursor and closes it.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.License;
import com.jalrilia.wdsfquickview.database.WDSFAgesProvider;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsProvider;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider;
import com.jalrilia.wdsfquickview.database.WDSFLicensesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The providers' queries the jobs read, reached as the app does (new XxxProvider() once the
 * providers are installed), with rows stored as the downloads store them. Every query gives null
 * when nothing matches, else a cursor on its first row.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Before
    public void setUp() throws Exception {
        // Prepares the host before each test, so new provider objects reach installed providers.
        AppHost.setUp();
    }

    /** The values of one column, read from the first row on; the cursor must sit on that row. */
    private static List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        assertEquals(0, cursor.getPosition());
        do {
            values.add(cursor.getString(index));
        } while (cursor.moveToNext());
        // Closes the cursor, so callers must read any other columns before handing the cursor
        // over.
        cursor.close();
        return values;
    }

    /** Stores an entry of the adults' General Latin ranking as NetworkFragmentForTop does. */
    private static void addLatin(WDSFCouplesProvider couples, String name, String country, String id, int rank, String points) {
        // The status is "" followed by MINs made from the id, so rls-4501 gives
        // ";rls-4501m;rls-4501w". The four flags match those that ClearCouplesWithField later uses
        // for the General Latin list.
        couples.addCouple(name, country, id, "General", "Adult", ";" + id + "m;" + id + "w", "false", "false", "true", "false", rank, points);
    }

    /** Stores a favourite as NetworkFragmentForFavoritesUpdate does with couple/<id>. */
    private static void addFavourite(WDSFCouplesProvider couples, String name, String country, String id) {
        // Rank 0 and empty points; a favourite row added this way reads "IN" in column 7, while
        // addLatin rows read "OUT".
        couples.addCouple(name, country, id, "General", "Adult", "Active;" + id + "m;" + id + "w", "false", "false", "false", "true", 0, "");
    }

    @Test
    public void couplesRankingIsInRankOrderAndFiltered() {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        // An empty table gives null, not an empty cursor.
        assertNull(couples.getCouplesWithField("Latin", "General", "Adult", "All"));
        addLatin(couples, "Lukas Becker - Anna Schmidt", "Germany", "rls-4501", 12, "820");
        addLatin(couples, "Marco Rossi - Giulia Bianchi", "Italy", "rls-4502", 1, "1250");
        addLatin(couples, "Jonas Weber - Lea Fischer", "Germany", "rls-4510", 2, "990");

        // Ranks are stored as "rank;points" with the rank padded, so the text order is the rank order.
        Cursor top = couples.getCouplesWithField("Latin", "General", "Adult", "All");
        assertEquals(Arrays.asList("0001;1250", "0002;990", "0012;820"), column(top, 10));
        // The country filter keeps rank order among the German couples; "All" turns the filter
        // off.
        assertEquals(Arrays.asList("rls-4510", "rls-4501"), column(couples.getCouplesWithField("Latin", "General", "Adult", "Germany"), 3));
        assertNull(couples.getCouplesWithField("Latin", "Professional", "Adult", "All"));
        assertNull(couples.getCouplesWithField("Standard", "General", "Adult", "All"));
        assertNull(couples.getCouplesWithField("Latin", "General", "Youth", "All"));
        // The three-argument form has no country filter and gives the same rank order as "All".
        assertEquals(Arrays.asList("rls-4502", "rls-4510", "rls-4501"), column(couples.getCouplesWithField("Latin", "General", "Adult"), 3));

        // Name or country, country, and country with name, on the same top list.
        assertEquals(Arrays.asList("rls-4502"), column(couples.getCoupleWithNameOrCountryField("rossi", "Latin", "General", "Adult"), 3));
        assertEquals(Arrays.asList("rls-4510", "rls-4501"), column(couples.getCoupleWithNameOrCountryField("germany", "Latin", "General", "Adult"), 3));
        assertEquals(Arrays.asList("rls-4510", "rls-4501"), column(couples.getCoupleWithCountryField("Germany", "Latin", "General", "Adult"), 3));
        assertEquals(Arrays.asList("rls-4510"), column(couples.getCoupleWithCountryAndNameField("Germany", "Weber", "Latin", "General", "Adult"), 3));
        assertNull(couples.getCoupleWithCountryAndNameField("Italy", "Weber", "Latin", "General", "Adult"));

        // The whole row by couple id: status with the MINs at 6, the favourite flag at 7, the adults' Latin rank at 13.
        Cursor row = couples.getCoupleWithID("rls-4502");
        // Column 6 holds the status with MINs, column 7 the favourite flag, and column 13 the
        // Latin rank with points.
        assertEquals(Arrays.asList(";rls-4502m;rls-4502w", "OUT", "0001;1250"), Arrays.asList(row.getString(6), row.getString(7), row.getString(13)));
        row.close();
        // "rls-450" is a prefix of existing ids but finds nothing, so the id is matched whole.
        assertNull(couples.getCoupleWithID("rls-450"));
    }

    @Test
    public void favouritesStayThroughRankingClearAndDelete() {
        WDSFCouplesProvider couples = new WDSFCouplesProvider();
        addLatin(couples, "Lukas Becker - Anna Schmidt", "Germany", "rls-4501", 1, "820");
        addLatin(couples, "Jonas Weber - Lea Fischer", "Germany", "rls-4510", 2, "990");
        assertNull(couples.getCouplesWithField("Favorites", "%", "%"));
        addFavourite(couples, "Marco Rossi - Giulia Bianchi", "Italy", "rls-4502");
        // Adding rls-4501 again as a favourite updates its row: the rank "0001;820" stays and the
        // status becomes "Active;…".
        addFavourite(couples, "Lukas Becker - Anna Schmidt", "Germany", "rls-4501");

        // Favourites by name; a ranked couple made favourite keeps its rank and takes the couple's status.
        assertEquals(Arrays.asList("rls-4501", "rls-4502"), column(couples.getCouplesWithField("Favorites", "%", "%"), 3));
        assertEquals(Arrays.asList("rls-4501", "rls-4510"), column(couples.getCouplesWithField("Latin", "General", "Adult", "All"), 3));
        Cursor row = couples.getCoupleWithID("rls-4501");
        assertEquals(Arrays.asList("Active;rls-4501m;rls-4501w", "IN", "0001;820"), Arrays.asList(row.getString(6), row.getString(7), row.getString(13)));
        row.close();

        // A new download of the Latin ranking first clears that top list only.
        couples.ClearCouplesWithField("false", "false", "true", "false", "General", "Adult");
        assertNull(couples.getCouplesWithField("Latin", "General", "Adult", "All"));
        assertEquals(Arrays.asList("rls-4501", "rls-4502"), column(couples.getCouplesWithField("Favorites", "%", "%"), 3));

        // Clearing the couples cache deletes all but the favourites.
        assertEquals(1, couples.deleteCouples());
        assertNull(couples.getCoupleWithID("rls-4510"));
        // Returns the number of rows changed; rls-4502 then no longer appears among the
        // favourites.
        assertEquals(1, couples.removeFromFavourites("rls-4502"));
        assertEquals(Arrays.asList("rls-4501"), column(couples.getCouplesWithField("Favorites", "%", "%"), 3));
    }

    /** Stores a competition as the list downloads do; only id, location, date and the list flag vary. */
    private static void addCompetition(WDSFCompetitionsProvider competitions, String id, String location, String date, String list) {
        // The other fields stay fixed at "?" or "-", as a list download leaves them; "World Open "
        // keeps its trailing space.
        competitions.addCompetition(id, location, "World Open ", date, "?", "LATIN", "?", "-", "?", "?", "?", "?", "Germany", list);
    }

    @Test
    public void competitionsLatestAndFutureLists() {
        WDSFCompetitionsProvider competitions = new WDSFCompetitionsProvider();
        assertNull(competitions.getLatestCompetitions());
        addCompetition(competitions, "41001", "Stuttgart", "2024-05-01", "latest");
        addCompetition(competitions, "41006", "Tokyo", "2024-05-08", "latest");
        addCompetition(competitions, "41101", "Miami", "2024-05-13", "future");

        // Newest first; location at 1, date at 2, id at 3.
        Cursor latest = competitions.getLatestCompetitions();
        assertEquals(Arrays.asList("Tokyo", "2024-05-08", "41006"), Arrays.asList(latest.getString(1), latest.getString(2), latest.getString(3)));
        // The same cursor is still on row 0, so column() accepts it after the three reads.
        assertEquals(Arrays.asList("41006", "41001"), column(latest, 3));
        assertEquals(Arrays.asList("41101"), column(competitions.getFutureCompetitions(), 3));
        assertNull(competitions.getCompetitionWithID("4100"));

        // The detail download writes every field; the list download later keeps them and sets the flag.
        competitions.updateCompetition("41001", "Stuttgart", "World Open", "2024-05-01", "Adult", "LATIN", "General",
                "Closed", "1", "2024-05-02T10:00:00", "3001", "5001", "Germany", "latest");
        // ClearLatest empties the latest list, yet the row's detail fields survive, as the re-add
        // below shows.
        competitions.ClearLatest();
        assertNull(competitions.getLatestCompetitions());
        addCompetition(competitions, "41001", "Stuttgart", "2024-05-01", "latest");
        Cursor c = competitions.getCompetitionWithID("41001");
        // One row, so adding an existing id does not duplicate it.
        assertEquals(1, c.getCount());
        // The detail values for type (4), status (8), coefficient (9), event (11) and group (12)
        // stay after the re-add; flag 14 is "latest" again.
        assertEquals(Arrays.asList("World Open", "Closed", "1", "3001", "5001", "latest"),
                Arrays.asList(c.getString(4), c.getString(8), c.getString(9), c.getString(11), c.getString(12), c.getString(14)));
        c.close();
        assertEquals(Arrays.asList("41001"), column(competitions.getLatestCompetitions(), 3));
        // Clearing the latest list left the future competition in place.
        assertEquals(Arrays.asList("41101"), column(competitions.getFutureCompetitions(), 3));

        competitions.ClearFuture();
        assertNull(competitions.getFutureCompetitions());
    }

    @Test
    public void coupleSearchResultsByNameAndCleared() {
        WDSFFavoritesProvider results = new WDSFFavoritesProvider();
        // An empty search text matches every row, and with no rows it gives null.
        assertNull(results.getCoupleWithNameOrCountryField("", "Favorites"));
        results.addCouple("Marco Rossi - Giulia Bianchi", "Italy", "rls-4502", "General", "Adult", "Active;10045021;10045022", "true");
        results.addCouple("Luca Ferrari - Sara Romano", "Italy", "rls-4511", "General", "Youth", "Active;10045111;10045112", "true");
        results.addCouple("Lukas Becker - Anna Schmidt", "Germany", "rls-4501", "General", "Adult", "Active;10045011;10045012", "true");
        // Adding rls-4502 a second time leaves one row, as the count of three below shows.
        results.addCouple("Marco Rossi - Giulia Bianchi", "Italy", "rls-4502", "General", "Adult", "Active;10045021;10045022", "true");

        // Results are sorted by name.
        assertEquals(Arrays.asList("rls-4511", "rls-4501", "rls-4502"), column(results.getCoupleWithNameOrCountryField("", "Favorites"), 3));
        assertEquals(Arrays.asList("rls-4511", "rls-4502"), column(results.getCoupleWithNameOrCountryField("italy", "Favorites"), 3));
        assertEquals(Arrays.asList("Active;10045111;10045112"), column(results.getCoupleWithNameOrCountryField("ferrari", "Favorites"), 6));
        // The division and age filters drop the Youth couple rls-4511.
        assertEquals(Arrays.asList("rls-4501", "rls-4502"), column(results.getCouplesWithField("Favorites", "General", "Adult"), 3));

        // Returns the number of rows deleted, three after the duplicate add.
        assertEquals(3, results.clearAllCouples());
        assertNull(results.getCoupleWithNameOrCountryField("", "Favorites"));
    }

    @Test
    public void licencesByMin() {
        WDSFLicensesProvider licences = new WDSFLicensesProvider();
        assertNull(licences.getLicensesWithMIN("10099001"));
        // The License constructor takes type, status, division, expiry, grade and disciplines; the
        // cursor puts grade at 5 before expiry at 6.
        licences.addLicense("10099001", new License("Adjudicator", "Active", "General", "2030-01-01", "A", "Standard;Latin;"));
        licences.addLicense("10099001", new License("Chairman", "Inactive", "General", "2020-01-01", "", "Standard;Latin;"));
        licences.addLicense("10045011", new License("Athlete", "Active", "General", "2030-01-01", "", "Latin;"));

        // LicenseAdapter's columns: type 2, status 3, division 4, grade 5, expires 6, disciplines 7.
        Cursor c = licences.getLicensesWithMIN("10099001");
        assertEquals(Arrays.asList("Adjudicator", "Active", "General", "A", "2030-01-01", "Standard;Latin;"),
                Arrays.asList(c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
        // Rows for one MIN keep insertion order, and the 10045011 row is not included.
        assertEquals(Arrays.asList("Adjudicator", "Chairman"), column(c, 2));

        // Deletes only this MIN's two rows; the other MIN's licence stays.
        assertEquals(2, licences.clearLicensesWithMIN("10099001"));
        assertNull(licences.getLicensesWithMIN("10099001"));
        assertEquals(Arrays.asList("Athlete"), column(licences.getLicensesWithMIN("10045011"), 2));
        assertEquals(1, licences.clearAllLicenses());
        assertNull(licences.getLicensesWithMIN("10045011"));
    }

    @Test
    public void agesOrderedByAgeAndByName() {
        WDSFAgesProvider ages = new WDSFAgesProvider();
        // "%" matches every name, and on an empty table the result is null.
        assertNull(ages.getAgesWithNameOrdered("%"));
        for (String[] a : new String[][]{{"Senior I", "35"}, {"Senior II", "45"}, {"Adult", "19"}, {"Youth", "16"}, {"Juvenile I", "7"}, {"Under 21", "16"}})
            ages.addAge(new Age(a[0], a[1], "99", "1900-01-01", "2000-12-31", ";Adult", ";General;Professional"));

        // From age as a number (7 before 16), then name.
        assertEquals(Arrays.asList("Juvenile I", "Under 21", "Youth", "Adult", "Senior I", "Senior II"), column(ages.getAgesWithNameOrdered("%"), 1));
        // Columns 1 to 7 in the order of Age's constructor; the name is matched whole.
        Cursor c = ages.getAgesWithName("Senior I");
        assertEquals(Arrays.asList("Senior I", "35", "99", "1900-01-01", "2000-12-31", "Adult", "General;Professional"),
                Arrays.asList(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
        assertEquals(1, c.getCount());
        c.close();

        // Returns six, one for each age added.
        assertEquals(6, ages.clearAllAges());
        assertNull(ages.getAgesWithName("Adult"));
    }
}
