package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a single "participant" document into a Participant. WDSFParticipantsParser reads each
 * entry of the list with readParticipant.
 */
public class WDSFParticipantParser {
    // We don't use namespaces
    private static final String ns = null;

    public static Participant parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readParticipant(parser);
        } finally {
            in.close();
        }
    }

    /**
     * The competition id becomes Participant.link and the couple id its coupleLink. Fields whose
     * element is absent stay null, which the app shows as "?".
     */
    static Participant readParticipant(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "participant");
        String id = null;
        String number = null;
        String status = null;
        String basePoints = null;
        String rank = null;
        String competitionId = null;
        String coupleId = null;
        String name = null;
        String country = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = readTextTag(parser, "id");
                    break;
                case "number":
                    number = readTextTag(parser, "number");
                    break;
                case "status":
                    status = readTextTag(parser, "status");
                    break;
                case "basepoints":
                    basePoints = readTextTag(parser, "basepoints");
                    break;
                case "rank":
                    rank = readTextTag(parser, "rank");
                    break;
                case "competitionId":
                    competitionId = readTextTag(parser, "competitionId");
                    break;
                case "coupleId":
                    coupleId = readTextTag(parser, "coupleId");
                    break;
                case "name":
                    name = readTextTag(parser, "name");
                    break;
                case "country":
                    country = readTextTag(parser, "country");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Participant(id, number, status, name, country, basePoints, rank, competitionId, coupleId);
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
