/*
 * Parses a participant XML document with an XmlPullParser and builds a Participant from it. parse
 * opens the stream, moves to the root start tag and passes control to readParticipant.
 * readParticipant walks the direct children of the participant element: it keeps the text of the
 * nine known elements and skips every other child. The list parser calls readParticipant on each
 * entry in the same way, so the method must start on a participant start tag and stop on its end
 * tag.
 */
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

    /**
     * The stream is closed on every path, including when parsing throws. If the root is not
     * participant, require in readParticipant throws an XmlPullParserException.
     */
    public static Participant parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag passes over the XML declaration and whitespace to reach the root start tag,
            // and throws if text comes first.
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
        // Each pass handles one direct child, and the loop stops at the participant end tag. Each
        // branch must therefore consume its child up to that child's own end tag, or that end tag
        // would end the loop early.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = WDSFCoupleParser.readTextTag(parser, "id");
                    break;
                case "number":
                    number = WDSFCoupleParser.readTextTag(parser, "number");
                    break;
                case "status":
                    status = WDSFCoupleParser.readTextTag(parser, "status");
                    break;
                case "basepoints":
                    basePoints = WDSFCoupleParser.readTextTag(parser, "basepoints");
                    break;
                case "rank":
                    rank = WDSFCoupleParser.readTextTag(parser, "rank");
                    break;
                case "competitionId":
                    competitionId = WDSFCoupleParser.readTextTag(parser, "competitionId");
                    break;
                case "coupleId":
                    coupleId = WDSFCoupleParser.readTextTag(parser, "coupleId");
                    break;
                case "name":
                    name = WDSFCoupleParser.readTextTag(parser, "name");
                    break;
                case "country":
                    country = WDSFCoupleParser.readTextTag(parser, "country");
                    break;
                // Unknown children, together with anything nested inside them, go to skip, so they
                // neither end the loop nor overwrite a field.
                default:
                    WDSFCoupleParser.skip(parser);
                    break;
            }
        }
        // The arguments are not in read order: name and country come before basePoints and rank.
        return new Participant(id, number, status, name, country, basePoints, rank, competitionId, coupleId);
    }
}
