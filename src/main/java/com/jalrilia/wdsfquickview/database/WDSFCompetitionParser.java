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
            parser.setInput(in, null);
            parser.nextTag();
            return readCompetition(parser);
        } finally {
            in.close();
        }
    }

    private static Competition readCompetition(XmlPullParser parser) throws XmlPullParserException, IOException {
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
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = readTextTag(parser, "id");
                    break;
                case "location":
                    location = readTextTag(parser, "location");
                    break;
                case "country":
                    country = readTextTag(parser, "country");
                    break;
                case "type":
                    type = readTextTag(parser, "type");
                    break;
                case "date":
                    date = readTextTag(parser, "date");
                    break;
                case "age":
                    age = readTextTag(parser, "age");
                    break;
                case "discipline":
                    discipline = readTextTag(parser, "discipline");
                    break;
                case "division":
                    division = readTextTag(parser, "division");
                    break;
                case "status":
                    status = readTextTag(parser, "status");
                    break;
                case "coefficient":
                    coefficient = readTextTag(parser, "coefficient");
                    break;
                case "lastmodifiedDate":
                    lastModifiedDate = readTextTag(parser, "lastmodifiedDate");
                    break;
                case "eventId":
                    eventId = readTextTag(parser, "eventId");
                    break;
                case "groupId":
                    groupId = readTextTag(parser, "groupId");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Competition(id, location, type, date, age, discipline, division, status,
                coefficient, lastModifiedDate, eventId, groupId, country);
    }

    // make sure we close the tags!
    private static String readTextTag(XmlPullParser parser, String ltag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, ltag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, ltag);
        return text;
    }

    // For the text values of string tags, extract them.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields "" with the parser already on its END_TAG.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and its descendants, ending on its END_TAG.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
