package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a single "person" document into a detailed Person, and its licenses into a list.
 */
public class WDSFPersonParser {
    // We don't use namespaces
    private static final String ns = null;

    /**
     * Each license element is read by WDSFLicenseParser and added to licenses.
     */
    public static Person parse(InputStream in, List<License> licenses) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readPerson(parser, licenses);
        } finally {
            in.close();
        }
    }

    /**
     * The partner's MIN is taken from the partner link's href, after its last '/'. It stays ""
     * without such a link; other fields whose element is absent stay null.
     */
    private static Person readPerson(XmlPullParser parser, List<License> licenses) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "person");
        String id = null;
        String name = null;
        String surname = null;
        String sex = null;
        String nationality = null;
        String country = null;
        String ageGroup = null;
        String yearOfBirth = null;
        String nationalReference = null;
        String partnerMIN = "";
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
                case "surname":
                    surname = readTextTag(parser, "surname");
                    break;
                case "sex":
                    sex = readTextTag(parser, "sex");
                    break;
                case "nationality":
                    nationality = readTextTag(parser, "nationality");
                    break;
                case "country":
                    country = readTextTag(parser, "country");
                    break;
                case "ageGroup":
                    ageGroup = readTextTag(parser, "ageGroup");
                    break;
                case "yearOfBirth":
                    yearOfBirth = readTextTag(parser, "yearOfBirth");
                    break;
                case "nationalReference":
                    nationalReference = readTextTag(parser, "nationalReference");
                    break;
                case "link":
                    if ("http://services.worlddancesport.org/rel/person/partner".equals(parser.getAttributeValue(null, "rel"))) {
                        String href = parser.getAttributeValue(null, "xlink:href");
                        partnerMIN = href.substring(href.lastIndexOf('/') + 1);
                    }
                    skip(parser);
                    break;
                case "licenses":
                    readLicenses(parser, licenses);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Person(id, name, surname, country, sex, nationality, ageGroup, yearOfBirth,
                nationalReference, partnerMIN);
    }

    private static void readLicenses(XmlPullParser parser, List<License> licenses) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "licenses");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("license")) {
                licenses.add(WDSFLicenseParser.readLicense(parser));
            } else {
                skip(parser);
            }
        }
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
