/*
 * Reads one license element from an XML stream into a License built from six strings. parse sets
 * up the pull parser, moves to the root tag and hands over to readLicense. readLicense sends each
 * child element to readTextTag, readDisciplines or skip. Each reader leaves the parser on the end
 * tag of the element it consumed, so the caller's next() moves on to the following sibling.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WDSFLicenseParser {

    /**
     * With a null namespace, require checks only the event type and the tag name.
     */
    private static final String namespace = null;

    public static License parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it. nextTag then moves past the prolog to the
            // root start tag.
            parser.setInput(in, null);
            parser.nextTag();
            return readLicense(parser);
        } finally {
            // The stream is closed even when parsing throws.
            in.close();
        }
    }

    static License readLicense(XmlPullParser parser) throws XmlPullParserException, IOException {
        String type = "";
        String status = "";
        String division = "";
        String expiresOn = "";
        String grade = "";
        String disciplines = "";

        // The root must be a license start tag, otherwise require throws.
        parser.require(XmlPullParser.START_TAG, namespace, "license");

        // Loops until the license end tag. A field that never appears stays an empty string, and
        // an unknown child is skipped whole, including its children.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "type":
                    type = readTextTag(parser, "type");
                    break;
                case "status":
                    status = readTextTag(parser, "status");
                    break;
                case "division":
                    division = readTextTag(parser, "division");
                    break;
                case "expiresOn":
                    expiresOn = readTextTag(parser, "expiresOn");
                    break;
                case "grade":
                    grade = readTextTag(parser, "grade");
                    break;
                case "disciplines":
                    disciplines = readDisciplines(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        return new License(type, status, division, expiresOn, grade, disciplines);
    }

    // Reads the text of a tag that holds only text.
    private static String readTextTag(XmlPullParser parser, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return value;
    }

    // Joins the texts of the "string" children, each followed by ';'.
    private static String readDisciplines(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String disciplines = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "string":
                    // For <string>Latin</string><string>Standard</string> this builds
                    // Latin;Standard; with a trailing separator. With no string children the
                    // result is empty.
                    disciplines = disciplines + readTextTag(parser, "string") + ";" ;
                    break;
                default:
                    skip(parser);
            }
        }
        return disciplines;
    }

    // Extracts the text value of the current tag.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element such as <type/> gives END_TAG at once, so the result is empty and the
        // parser already sits on the end tag that readTextTag requires.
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
        // Depth counts the open tags. For <a><b/></a> it goes 1, 2, 1, 0 and stops on the end tag
        // of a.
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
