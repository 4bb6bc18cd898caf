/*
 * Reads a competitions XML stream into a list of Competition objects, each holding only an id and
 * a name. parse sets up a pull parser without namespace handling, moves to the root tag and hands
 * off to readCompetitions. readCompetitions walks the root's children and calls readCompetition
 * for each competition element, and skip consumes every other element whole. readTextTag and
 * readText pull the text of a single leaf element and leave the parser on its end tag, which the
 * loops rely on to keep their position.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WDSFCompetitionsParser {
    // We don't use namespaces
    private static final String ns = null;

    public static List<Competition> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readCompetitions(parser);
        } finally {
            // The stream is closed in the finally block, so it is closed whether parsing returns
            // or throws.
            in.close();
        }
    }

    private static List<Competition> readCompetitions(XmlPullParser parser) throws XmlPullParserException, IOException {
        List competitions = new ArrayList();
        parser.require(XmlPullParser.START_TAG, ns, "competitions");
        // The loop ends at the first END_TAG seen at this level, which is </competitions>, because
        // readCompetition or skip fully consumes each child element before the next call to
        // next().
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("competition")) {
                competitions.add(readCompetition(parser));
            } else {
                skip(parser);
            }
        }
        return competitions;
    }

    private static Competition readCompetition(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "competition");
        // A missing id or name element leaves "-" in the Competition rather than null.
        String id = "-";
        String name = "-";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = readTextTag(parser, "id");
                    break;
                case "name":
                    name = readTextTag(parser, "name");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Competition(id, name);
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
        // For <id>42</id>, next() gives TEXT "42" and nextTag() lands on </id>. For an empty
        // <id/>, next() is already the END_TAG, so "" comes back and the parser stays on the end
        // tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts open elements from the current start tag: for <a><b/></a> it goes 1, 2, 1,
        // 0 and stops on </a>, so the caller's next() moves past the skipped element.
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
