/*
 * Parses a person XML document into a detailed Person and, as a side effect, appends the person's
 * licenses to a list the caller owns. parse positions the parser on the root and calls readPerson,
 * which walks the person's direct children. Text elements fill fields, and only the link marked as
 * the partner relation yields the partner's MIN. The licenses element goes to the shared list
 * loop, and every other child is skipped. The caller reads the list after parse returns.
 */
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
        // The stream is closed in a finally block, so it is released even when readPerson throws
        // partway. Licenses read before the failure stay in the caller's list.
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
        // This starts as an empty string rather than null, so a person without a partner link
        // still gets a non-null partner MIN.
        String partnerMIN = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String sname = parser.getName();
            switch (sname) {
                case "id":
                    id = WDSFCoupleParser.readTextTag(parser, "id");
                    break;
                case "name":
                    name = WDSFCoupleParser.readTextTag(parser, "name");
                    break;
                case "surname":
                    surname = WDSFCoupleParser.readTextTag(parser, "surname");
                    break;
                case "sex":
                    sex = WDSFCoupleParser.readTextTag(parser, "sex");
                    break;
                case "nationality":
                    nationality = WDSFCoupleParser.readTextTag(parser, "nationality");
                    break;
                case "country":
                    country = WDSFCoupleParser.readTextTag(parser, "country");
                    break;
                case "ageGroup":
                    ageGroup = WDSFCoupleParser.readTextTag(parser, "ageGroup");
                    break;
                case "yearOfBirth":
                    yearOfBirth = WDSFCoupleParser.readTextTag(parser, "yearOfBirth");
                    break;
                case "nationalReference":
                    nationalReference = WDSFCoupleParser.readTextTag(parser, "nationalReference");
                    break;
                // A link sets partnerMIN only when its rel equals the partner relation. Every
                // link, partner or not, is then skipped so the loop resumes after it. If several
                // partner links appear, the last one wins.
                case "link":
                    if ("http://services.worlddancesport.org/rel/person/partner".equals(parser.getAttributeValue(null, "rel"))) {
                        // The attribute is looked up by its literal prefixed name because parse
                        // turns namespace processing off. With no '/' in the href, lastIndexOf
                        // returns -1 and the whole href is taken. For example, "a/b/12345" gives
                        // "12345".
                        String href = parser.getAttributeValue(null, "xlink:href");
                        partnerMIN = href.substring(href.lastIndexOf('/') + 1);
                    }
                    WDSFCoupleParser.skip(parser);
                    break;
                case "licenses":
                    // The caller's list is passed in, so licenses are appended after anything it
                    // already holds. readList stops on the licenses end tag, which keeps this loop
                    // in step.
                    WDSFListParser.readList(parser, "licenses", "license", WDSFLicenseParser::readLicense, licenses);
                    break;
                default:
                    WDSFCoupleParser.skip(parser);
                    break;
            }
        }
        // This is the ten-argument detailed constructor, and country is passed before sex and
        // nationality. The order differs from the eight-argument form WDSFPersonsParser uses, so
        // check the arguments when editing either call.
        return new Person(id, name, surname, country, sex, nationality, ageGroup, yearOfBirth,
                nationalReference, partnerMIN);
    }
}
