/*
 * Unit tests of the XML parsers, each fed either a document fetched through the app's
 * WDSFConnection or an inline string turned into a stream. Most tests read a full document first
 * and then a bare one, which fixes the default each parser gives for a missing field: null, "",
 * "-", "?" or ";;", depending on the parser. Unknown elements, including nested ones, are skipped.
 * wrongRootIsRejected checks that five of the parsers throw XmlPullParserException on a foreign
 * root element. The last test covers MyDate, whose answer for a date string, empty string or null
 * decides whether result pages are offered.
 */
package com.jalrilia.wdsfquickview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalrilia.wdsfquickview.connection.WDSFConnection;
import com.jalrilia.wdsfquickview.database.Age;
import com.jalrilia.wdsfquickview.database.Competition;
import com.jalrilia.wdsfquickview.database.License;
import com.jalrilia.wdsfquickview.database.Participant;
import com.jalrilia.wdsfquickview.database.Person;
import com.jalrilia.wdsfquickview.database.WDSFAgesParser;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionParser;
import com.jalrilia.wdsfquickview.database.WDSFCompetitionsParser;
import com.jalrilia.wdsfquickview.database.WDSFCoupleParser;
import com.jalrilia.wdsfquickview.database.WDSFParticipantParser;
import com.jalrilia.wdsfquickview.database.WDSFPersonParser;
import com.jalrilia.wdsfquickview.database.WDSFRankingParser;
import com.jalrilia.wdsfquickview.util.MyDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The parsers the jobs rest on, on the XML the stand-in serves (read through the app's own
 * WDSFConnection) and on documents with missing or unexpected parts; and MyDate, which decides
 * whether a competition's result pages exist. The package-private WDSFLicenseParser and
 * WDSFAgeParser are reached through the list parsers that call them, as the downloads do.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Before
    public void setUp() throws Exception {
        // Each test first prepares the host through AppHost, so the api() requests below have
        // somewhere to go.
        AppHost.setUp();
    }

    private static InputStream api(String path) throws Exception {
        // Builds the URL from the API base and the given path and opens it as a GET with the app's
        // media type string; the raw stream goes straight to a parser.
        return WDSFConnection.getConnection(new URL("https://services.worlddancesport.org/api/1/" + path),
                "GET", "application/vnd.worlddancesport").getInputStream();
    }

    private static InputStream xml(String document) {
        // UTF-8 bytes, so an inline document reaches a parser the same way a downloaded one does.
        return new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void rankingGivesRanksPointsAndMinsInRankOrder() throws Exception {
        // Ranks keep document order; the two couples tied at 2 both keep "2", and the next one
        // reads "4".
        List<WDSFRankingParser.Rank> ranks = WDSFRankingParser.parse(api("ranking?ageGroup=Adult&discipline=LATIN&division=General"));
        List<String> ids = new ArrayList<>();
        // Each entry becomes "id:rank:points", so order, ties and points are all checked with one
        // string.
        for (WDSFRankingParser.Rank rank : ranks) ids.add(rank.id + ":" + rank.rank + ":" + rank.points);
        assertEquals("[rls-4502:1:1250, rls-4506:2:990, rls-4510:2:990, rls-4501:4:820]", ids.toString());
        WDSFRankingParser.Rank first = ranks.get(0);
        assertEquals("Marco Rossi - Giulia Bianchi", first.name);
        assertEquals("Italy", first.country);
        // The MINs come from the man and woman links; the couple link is skipped.
        assertEquals("10045021", first.manMIN);
        assertEquals("10045022", first.womanMIN);

        // Without links the MINs stay "", the other absent fields null; unknown elements are skipped.
        WDSFRankingParser.Rank bare = WDSFRankingParser.parse(xml(
                "<ranking><total>1</total><rank><coupleId>rls-1</coupleId><rank>5</rank><extra><a/></extra></rank></ranking>")).get(0);
        assertEquals("rls-1", bare.id);
        assertEquals("5", bare.rank);
        assertNull(bare.name);
        assertNull(bare.points);
        assertEquals("", bare.manMIN);
        assertEquals("", bare.womanMIN);
    }

    @Test
    public void coupleCarriesStatusAndMinsInItsStatus() throws Exception {
        // The couple's status holds the status word and the man's and woman's MINs, joined by ";"
        // in that order.
        WDSFCoupleParser.Couple couple = WDSFCoupleParser.parse(api("couple/rls-4501"));
        assertEquals("rls-4501", couple.id);
        assertEquals("Lukas Becker - Anna Schmidt", couple.name);
        assertEquals("Germany", couple.country);
        assertEquals("General", couple.division);
        assertEquals("Adult", couple.ageGroup);
        // "Active;10045011;10045012" is the form that the couple provider stores and the
        // favourites read back.
        assertEquals("Active;10045011;10045012", couple.status);

        // The links alone give both MINs (the API's href prefix is 50 characters for man and woman).
        WDSFCoupleParser.Couple linked = WDSFCoupleParser.parse(xml("<couple xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                + "<link rel=\"http://services.worlddancesport.org/rel/couple/man\" xlink:href=\"https://services.worlddancesport.org/api/1/person/10045011\"/>"
                + "<link rel=\"http://services.worlddancesport.org/rel/couple/woman\" xlink:href=\"https://services.worlddancesport.org/api/1/person/10045012\"/>"
                + "<link rel=\"http://services.worlddancesport.org/rel/couple\" xlink:href=\"https://services.worlddancesport.org/api/1/couple/rls-4501\"/>"
                + "<status>Active</status></couple>"));
        assertEquals("Active;10045011;10045012", linked.status);
        // Missing status and MINs leave ";;", missing text fields null.
        WDSFCoupleParser.Couple bare = WDSFCoupleParser.parse(xml("<couple><id>rls-1</id></couple>"));
        // With neither a status nor links, the three parts are empty, leaving only the two
        // separators.
        assertEquals(";;", bare.status);
        assertNull(bare.name);
    }

    @Test
    public void competitionsListGivesIdAndNameOnly() throws Exception {
        // Dates relative to today keep the requested window around the competitions in the served
        // document: from is ten days ago, to is today.
        LocalDate today = LocalDate.now();
        List<Competition> list = WDSFCompetitionsParser.parse(api("competition?from=" + today.minusDays(10) + "&to=" + today));
        assertEquals(8, list.size());
        Competition first = list.get(0);
        assertEquals("41001", first.id);
        // The list name joins type, age, discipline, city and country with " - ", followed by the
        // date as yyyy/MM/dd from nine days ago.
        assertEquals("World Open Adult LATIN - Stuttgart - Germany - "
                + today.minusDays(9).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), first.name);
        // The list parser fills only id and name; the other fields keep the list defaults: null
        // date, "-" status and "?" event.
        assertNull(first.date);
        assertEquals("-", first.status);
        assertEquals("?", first.eventId);

        // Entries without id or name keep "-"; other children of the root are skipped.
        List<Competition> bare = WDSFCompetitionsParser.parse(xml("<competitions><total>2</total><competition><id>7</id></competition>"
                + "<competition><name>X</name></competition></competitions>"));
        assertEquals(2, bare.size());
        assertEquals("-", bare.get(0).name);
        assertEquals("-", bare.get(1).id);
    }

    @Test
    public void competitionDetailFromStandInAndWithMissingFields() throws Exception {
        // A detail document of a competition held today, so its date equals today's ISO string.
        Competition c = WDSFCompetitionParser.parse(api("competition/41008"));
        assertEquals("41008", c.id);
        assertEquals("Moscow", c.location);
        assertEquals("Russian Federation", c.country);
        assertEquals("World Championship", c.type);
        assertEquals(LocalDate.now().toString(), c.date);
        assertEquals("Adult", c.age);
        assertEquals("TEN DANCE", c.discipline);
        assertEquals("General", c.division);
        assertEquals("InProgress", c.status);
        assertEquals("2", c.coefficient);
        // The last change is expected yesterday at 10:00, kept as the raw ISO text without a time
        // zone.
        assertEquals(LocalDate.now().minusDays(1) + "T10:00:00", c.lastModifiedDate);
        assertEquals("3007", c.eventId);
        assertEquals("5007", c.groupId);

        // Absent fields are "?" (no web page for eventId "?"), the date included, so it is never null.
        Competition bare = WDSFCompetitionParser.parse(xml("<competition><id>41999</id><rounds><round><id>1</id></round></rounds></competition>"));
        assertEquals("41999", bare.id);
        assertEquals("?", bare.date);
        assertEquals("?", bare.eventId);
        assertEquals("?", bare.status);
        assertEquals("?", bare.location);
    }

    @Test
    public void participantDetailFromStandInAndWithMissingFields() throws Exception {
        // The participant points back to its competition through link (41001) and to its couple
        // through coupleLink (rls-4501).
        Participant p = WDSFParticipantParser.parse(api("participant/152001"));
        assertEquals("152001", p.id);
        assertEquals("21", p.number);
        assertEquals("Present", p.status);
        assertEquals("12.5", p.basePoints);
        assertEquals("3", p.rank);
        assertEquals("41001", p.link);
        assertEquals("rls-4501", p.coupleLink);
        assertEquals("Lukas Becker - Anna Schmidt", p.name);
        assertEquals("Germany", p.country);

        // Absent fields stay null (shown as "?"); unknown children such as rounds are skipped.
        Participant bare = WDSFParticipantParser.parse(xml("<participant><rounds><round><name>1</name></round></rounds><id>9</id></participant>"));
        assertEquals("9", bare.id);
        assertNull(bare.rank);
        assertNull(bare.basePoints);
        assertNull(bare.link);
    }

    @Test
    public void licencesOfAPersonAndTheirDefaults() throws Exception {
        List<License> licences = new ArrayList<>();
        // parse returns the person and appends that person's licences to the list passed in; the
        // caller owns the list.
        Person judge = WDSFPersonParser.parse(api("person/10099001"), licences);
        assertEquals("10099001", judge.id);
        assertEquals(2, licences.size());
        License first = licences.get(0);
        assertEquals("Adjudicator", first.type);
        assertEquals("Active", first.status);
        assertEquals("General", first.division);
        // The expiry date is 500 days ahead in ISO form, and the disciplines are joined with a ";"
        // after each, "Standard;Latin;".
        assertEquals(LocalDate.now().plusDays(500).toString(), first.expiresOn);
        assertEquals("A", first.grade);
        assertEquals("Standard;Latin;", first.disciplines);
        assertEquals("Chairman", licences.get(1).type);
        // The second licence has no grade, which gives "" rather than null.
        assertEquals("", licences.get(1).grade);

        // Absent fields are "", unknown children skipped, no disciplines give "".
        licences.clear();
        // <wrlBlockedUntil> is unknown and skipped, and the empty <disciplines/> element gives ""
        // rather than a lone ";".
        WDSFPersonParser.parse(xml("<person><licenses><license><type>Athlete</type><wrlBlockedUntil>x</wrlBlockedUntil>"
                + "<disciplines/></license></licenses></person>"), licences);
        assertEquals("Athlete", licences.get(0).type);
        assertEquals("", licences.get(0).status);
        assertEquals("", licences.get(0).expiresOn);
        assertEquals("", licences.get(0).disciplines);
    }

    @Test
    public void agesWithTheirListsAndDefaults() throws Exception {
        // Twelve age groups in document order; Youth is the fifth.
        List<Age> ages = WDSFAgesParser.parse(api("age/"));
        assertEquals(12, ages.size());
        Age youth = ages.get(4);
        assertEquals("Youth", youth.name);
        assertEquals("16", youth.fromAge);
        assertEquals("18", youth.toAge);
        int year = LocalDate.now().getYear();
        // For the current year Y the birth range must be (Y-18)-01-01 to (Y-16)-12-31, built from
        // toAge 18 and fromAge 16.
        assertEquals((year - 18) + "-01-01", youth.minBirthDate);
        assertEquals((year - 16) + "-12-31", youth.maxBirthDate);
        // Allowed groups are joined by ";" with no trailing separator, unlike licence disciplines.
        assertEquals("Adult;Under 21", youth.allowedToDanceIn);
        assertEquals("General;Professional", ages.get(6).divisions);
        // An age group with no allowed groups gives "" here, not null.
        assertEquals("", ages.get(7).allowedToDanceIn);

        Age bare = WDSFAgesParser.parse(xml("<ages><age><name>Adult</name><unknown>1</unknown></age></ages>")).get(0);
        assertEquals("Adult", bare.name);
        assertEquals("", bare.fromAge);
        assertEquals("", bare.allowedToDanceIn);
        assertEquals("", bare.divisions);
    }

    private interface Parse {
        /**
         * Lets each static parse method, whatever its return type and checked exceptions, be
         * passed as a method reference to assertRejected.
         */
        Object parse(InputStream in) throws Exception;
    }

    private static void assertRejected(Parse parser, String document) throws Exception {
        // fail throws an AssertionError, which the catch below does not trap, so an accepted
        // document fails the test; any other exception propagates and fails too.
        try {
            parser.parse(xml(document));
            fail("accepted " + document);
        } catch (XmlPullParserException expected) {
        }
    }

    /** Each parser takes only its own root: another document type throws, as the downloads expect. */
    @Test
    public void wrongRootIsRejected() throws Exception {
        // Each parser gets another parser's root element, so acceptance would mean the root goes
        // unchecked.
        assertRejected(WDSFRankingParser::parse, "<couple/>");
        assertRejected(WDSFCoupleParser::parse, "<ranking/>");
        assertRejected(WDSFCompetitionsParser::parse, "<competition/>");
        assertRejected(WDSFCompetitionParser::parse, "<competitions/>");
        assertRejected(WDSFParticipantParser::parse, "<participants/>");
    }

    @Test
    public void competitionIsDoneOrOnGoingUpToToday() {
        LocalDate today = LocalDate.now();
        // Yesterday and today count as done or ongoing, tomorrow does not; "" and null are false
        // rather than throwing.
        assertTrue(MyDate.isCompetitionDoneOrOnGoing(today.minusDays(1).toString()));
        assertTrue(MyDate.isCompetitionDoneOrOnGoing(today.toString()));
        assertFalse(MyDate.isCompetitionDoneOrOnGoing(today.plusDays(1).toString()));
        assertFalse(MyDate.isCompetitionDoneOrOnGoing(""));
        assertFalse(MyDate.isCompetitionDoneOrOnGoing(null));
    }
}
