/*
 * Parses one couple XML document into a Couple value. parse opens a pull parser without namespace
 * handling on the stream, moves to the root and calls readCouple. readCouple reads the leaf
 * elements it knows, takes the man and woman ids from either their own elements or from link
 * elements through readLink, and skips every other element whole. The status, man id and woman id
 * are joined into one ";"-separated string stored in Couple.status. readTextTag, readText and skip
 * are not private, so code in the same package can call them.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WDSFCoupleParser {
    // We don't use namespaces
    private static final String ns = null;

    public static Couple parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readCouple(parser);
        } finally {
            in.close();
        }
    }

    static Couple readCouple(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "couple");
        // id, name, country, division and age group stay null when their element is absent, while
        // status and both ids default to "", so the joined string never contains "null".
        String id = null;
        String name = null;
        String country = null;
        String division = null;
        String ageGroup = null;
        String status = "";
        String manId = "";
        String womanId = "";
        // A later element of the same kind overwrites an earlier one, so when both a man element
        // and a man link appear, the one read last wins.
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
                case "country":
                    country = readTextTag(parser, "country");
                    break;
                case "division":
                    division = readTextTag(parser, "division");
                    break;
                case "age":
                    ageGroup = readTextTag(parser, "age");
                    break;
                case "status":
                    status = readTextTag(parser, "status");
                    break;
                case "man":
                    manId = readTextTag(parser, "man");
                    break;
                case "woman":
                    womanId = readTextTag(parser, "woman");
                    break;
                case "link":
                    // man and woman ids are taken from the link href
                    String linkValues[] = readLink(parser);
                    // readLink reads only attributes and leaves the parser on the link start tag,
                    // so skip must consume the element in both branches before the loop continues.
                    // A link whose rel names neither partner returns a null gender and changes
                    // neither id.
                    if (linkValues[0] == null) {
                        skip(parser);
                    } else {
                        if (linkValues[0].equals("MAN")) manId = linkValues[1];
                        if (linkValues[0].equals("WOMAN")) womanId = linkValues[1];
                        skip(parser);
                    }
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // the status string also carries the man and woman ids
        String detailsString = status + ";" + manId +";" + womanId;
        return new Couple(id, name, country, division, ageGroup, detailsString);
    }

    /**
     * The constructor takes division before ageGroup, so callers must pass them in that order and
     * not in field declaration order.
     */
    public static class Couple {
        public final String id;
        public final String name;
        public final String country;
        public final String ageGroup;
        public final String division;
        public final String status;

        public Couple(String id, String name, String country, String division, String ageGroup, String status) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.division = division;
            this.ageGroup = ageGroup;
            this.status = status;
        }
    }

    private static String[] readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "link");
        // The require call above already fixes the name to "link", so this check always passes.
        String tag = parser.getName();
        String gender = null;
        String rel = parser.getAttributeValue(null, "rel");
        String href = "";
        if (tag.equals("link")) {
            if (rel.equals("http://services.worlddancesport.org/rel/couple/man")) {
                href = parser.getAttributeValue(null, "xlink:href");
                gender = "MAN";
                // Keeps what follows the first 50 characters of href, the MIN after
                // "https://services.worlddancesport.org/api/1/person/", as the woman link does. A
                // shorter or missing href throws.
                href = href.substring(50);
            }
            // Handled like the man link with the same offset; the two rel values differ, so at
            // most one branch runs.
            if (rel.equals("http://services.worlddancesport.org/rel/couple/woman")) {
                href = parser.getAttributeValue(null, "xlink:href");
                gender = "WOMAN";
            href = href.substring(50);
        }
        }
        // gender is null when rel matched neither value, and href is then "".
        return new String[] {gender, href};
    }

    // make sure we close the tags!
    static String readTextTag(XmlPullParser parser, String ltag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, ltag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, ltag);
        return text;
    }

    // For the text values of string tags, extract them.
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // Returns "" for an empty element and leaves the parser on the element's end tag, which
        // readTextTag then requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth starts at 1 for the current start tag and reaches 0 at its matching end tag,
        // leaving the parser there for the caller's next().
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
