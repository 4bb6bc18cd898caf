package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "persons" (a search by MIN) into a list of summary Persons.
 */
public class WDSFPersonsParser {
    // We don't use namespaces
    private static final String ns = null;

    public static List<Person> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readPersons(parser);
        } finally {
            in.close();
        }
    }

    private static List<Person> readPersons(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Person> persons = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "persons");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("person")) {
                persons.add(readPerson(parser));
            } else {
                skip(parser);
            }
        }
        return persons;
    }

    /**
     * The name element holds the full name. Fields whose element is absent stay null.
     */
    private static Person readPerson(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "person");
        String id = null;
        String name = null;
        String sex = null;
        String country = null;
        String ageGroup = null;
        String activePartner = null;
        String activeCoupleId = null;
        String activeCoupleAgeGroup = null;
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
                case "sex":
                    sex = readTextTag(parser, "sex");
                    break;
                case "country":
                    country = readTextTag(parser, "country");
                    break;
                case "ageGroup":
                    ageGroup = readTextTag(parser, "ageGroup");
                    break;
                case "activePartner":
                    activePartner = readTextTag(parser, "activePartner");
                    break;
                case "activeCoupleId":
                    activeCoupleId = readTextTag(parser, "activeCoupleId");
                    break;
                case "activeCoupleAgeGroup":
                    activeCoupleAgeGroup = readTextTag(parser, "activeCoupleAgeGroup");
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Person(id, name, country, sex, ageGroup, activePartner, activeCoupleId, activeCoupleAgeGroup);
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
