/*
 * Pull-parses one competition element into a Competition. parse puts the parser on the root tag
 * and closes the stream in every case, and readCompetition walks the root's children, filling a
 * field for each known element name and skipping the rest through WDSFCoupleParser's shared
 * helpers.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a single "competition" document into a Competition. Its list sibling is
 * WDSFCompetitionsParser.
 */
public class WDSFCompetitionParser {
    // We don't use namespaces
    private static final String ns = null;

    public static Competition parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration or its default.
            parser.setInput(in, null);
            // Moves to the first start tag, the root, stepping over the prolog and whitespace;
            // require then checks its name.
            parser.nextTag();
            return readCompetition(parser);
        } finally {
            in.close();
        }
    }

    private static Competition readCompetition(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException when the root is not competition, so a list document is
        // refused here.
        parser.require(XmlPullParser.START_TAG, ns, "competition");
        // Absent elements keep "?", which the app shows as unknown; an eventId of "?" means the
        // competition has no web page. The date is never null, as Competition requires.
        String id = "?";
        String location = "?";
        String country = "?";
        String type = "?";
        String date = "?";
        String age = "?";
        String discipline = "?";
        String division = "?";
        String status = "?";
        String coefficient = "?";
        String lastModifiedDate = "?";
        String eventId = "?";
        String groupId = "?";
        // Each branch must leave the parser on its child's end tag, so the first END_TAG seen here
        // is the root's own closing tag and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = WDSFCoupleParser.readTextTag(parser, "id");
                    break;
                case "location":
                    location = WDSFCoupleParser.readTextTag(parser, "location");
                    break;
                case "country":
                    country = WDSFCoupleParser.readTextTag(parser, "country");
                    break;
                case "type":
                    type = WDSFCoupleParser.readTextTag(parser, "type");
                    break;
                case "date":
                    date = WDSFCoupleParser.readTextTag(parser, "date");
                    break;
                case "age":
                    age = WDSFCoupleParser.readTextTag(parser, "age");
                    break;
                case "discipline":
                    discipline = WDSFCoupleParser.readTextTag(parser, "discipline");
                    break;
                case "division":
                    division = WDSFCoupleParser.readTextTag(parser, "division");
                    break;
                case "status":
                    status = WDSFCoupleParser.readTextTag(parser, "status");
                    break;
                case "coefficient":
                    coefficient = WDSFCoupleParser.readTextTag(parser, "coefficient");
                    break;
                // Names match case-sensitively, so the element must be spelled lastmodifiedDate
                // with a small m.
                case "lastmodifiedDate":
                    lastModifiedDate = WDSFCoupleParser.readTextTag(parser, "lastmodifiedDate");
                    break;
                case "eventId":
                    eventId = WDSFCoupleParser.readTextTag(parser, "eventId");
                    break;
                case "groupId":
                    groupId = WDSFCoupleParser.readTextTag(parser, "groupId");
                    break;
                // Unknown elements and their children are skipped, so extra fields in the feed do
                // not stop the read.
                default:
                    WDSFCoupleParser.skip(parser);
                    break;
            }
        }
        // Country goes last, out of reading order, to match the Competition constructor. A
        // repeated element keeps its last value, and a document holding only id and date gives
        // those two with "?" in the other eleven fields.
        return new Competition(id, location, type, date, age, discipline, division, status,
                coefficient, lastModifiedDate, eventId, groupId, country);
    }
}
