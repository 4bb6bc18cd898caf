/*
 * Turns one age-group XML document from the service into an Age record using a pull parser with
 * namespaces turned off. parse positions the parser on the root element, and readAge walks that
 * element's children. Known tags are read with readTextTag or readAllowedToDanceIn, and skip steps
 * over any unknown subtree, so readAge finishes on the root's end tag.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses XML data provided by WDSF
 */
class WDSFAgeParser {
    // We don't use namespaces
    private static final String ns = null;

    /**
     * The input stream is closed in finally, even when parsing throws. nextTag() moves to the root
     * start tag that readAge expects.
     */
    public static Age parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readAge(parser);
        } finally {
            in.close();
        }
    }

    /**
     * The loop stops at the first END_TAG reached directly, which is this element's own end,
     * because every child is consumed through its end tag. Tags that never appear stay as empty
     * strings.
     */
    static Age readAge(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name=""; // name of age group
        String fromAge="";
        String toAge="";
        String minBirthDate="";
        String maxBirthDate="";
        String allowedToDanceIn=""; // list of ages for which dancing allowed
        String divisions=""; // list of divisions

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            switch (parser.getName()) {
                case "name":
                    name = readTextTag(parser,"name");
                    break;
                case "fromAge":
                    fromAge = readTextTag(parser,"fromAge");
                    break;
                case "toAge":
                    toAge = readTextTag(parser,"toAge");
                    break;
                case "minBirthdate":
                    minBirthDate = readTextTag(parser,"minBirthdate");
                    break;
                case "maxBirthdate":
                    maxBirthDate = readTextTag(parser,"maxBirthdate");
                    break;
                case "allowedToDanceIn":
                    // A later allowedToDanceIn element replaces the earlier one instead of adding
                    // to it.
                    allowedToDanceIn = readAllowedToDanceIn(parser);
                    break;
                case "divisions":
                    // Repeated divisions elements are appended: "General" then "Professional"
                    // gives ";General;Professional", which Age trims to "General;Professional".
                    divisions += ";" + readTextTag(parser,"divisions");
                    break;
                default:
                    skip(parser);
            }
        }
        return new Age(name,fromAge,toAge,minBirthDate,maxBirthDate,allowedToDanceIn,divisions);
    }

    // Processes tag in the feed.
    private static String readTextTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return text;
    }

    private static String readAllowedToDanceIn(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = "";
        // Each age child adds ";" plus its text, and any other child is skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "age":
                    text += ";" + readTextTag(parser,"age");
                    break;
                default:
                    skip(parser);
            }
        }
        return text;
    }

    // Extracts the text value of the current tag.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


    /**
     * Tracks nesting depth until the matching end tag is reached. For <a><b/></a>, depth goes 1,
     * 2, 1, 0 and stops on </a>. It must be called on a START_TAG, otherwise it throws
     * IllegalStateException.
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
