/*
 * Parses a persons list document into summary Person objects, one for each person entry. parse
 * hands stream handling, the root check and the entry loop to WDSFListParser, with readPerson as
 * the entry reader. readPerson keeps the text of eight known children of a person and skips the
 * rest. The resulting Person uses the eight-argument summary constructor, not the detailed one.
 */
package com.jalrilia.wdsfquickview.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "persons" (a search by MIN) into a list of summary Persons.
 */
public class WDSFPersonsParser {
    // We don't use namespaces
    private static final String ns = null;

    /**
     * WDSFListParser.parse closes the stream. An empty persons element gives an empty list, never
     * null.
     */
    public static List<Person> parse(InputStream in) throws XmlPullParserException, IOException {
        return WDSFListParser.parse(in, "persons", "person", WDSFPersonsParser::readPerson);
    }

    /**
     * The name element holds the full name. Fields whose element is absent stay null.
     */
    private static Person readPerson(XmlPullParser parser) throws XmlPullParserException, IOException {
        // readList calls this only for person start tags, so require holds here when called
        // through parse.
        parser.require(XmlPullParser.START_TAG, ns, "person");
        String id = null;
        String name = null;
        String sex = null;
        String country = null;
        String ageGroup = null;
        String activePartner = null;
        String activeCoupleId = null;
        String activeCoupleAgeGroup = null;
        // Each branch consumes its child up to that child's end tag, so the next END_TAG the loop
        // sees is the person's own.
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
                case "sex":
                    sex = WDSFCoupleParser.readTextTag(parser, "sex");
                    break;
                case "country":
                    country = WDSFCoupleParser.readTextTag(parser, "country");
                    break;
                case "ageGroup":
                    ageGroup = WDSFCoupleParser.readTextTag(parser, "ageGroup");
                    break;
                // The three active fields are kept as the raw text given. A person with none of
                // these elements gets nulls for them.
                case "activePartner":
                    activePartner = WDSFCoupleParser.readTextTag(parser, "activePartner");
                    break;
                case "activeCoupleId":
                    activeCoupleId = WDSFCoupleParser.readTextTag(parser, "activeCoupleId");
                    break;
                case "activeCoupleAgeGroup":
                    activeCoupleAgeGroup = WDSFCoupleParser.readTextTag(parser, "activeCoupleAgeGroup");
                    break;
                default:
                    WDSFCoupleParser.skip(parser);
                    break;
            }
        }
        // Surname, nationality and year of birth are not read from this document, so this call
        // passes only the eight fields collected above.
        return new Person(id, name, country, sex, ageGroup, activePartner, activeCoupleId, activeCoupleAgeGroup);
    }
}
