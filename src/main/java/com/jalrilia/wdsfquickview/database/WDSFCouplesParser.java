package com.jalrilia.wdsfquickview.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "couples" into a list of Couple entries, each read as a single
 * couple document is.
 */
public class WDSFCouplesParser {
    public static List<WDSFCoupleParser.Couple> parse(InputStream in) throws XmlPullParserException, IOException {
        return WDSFListParser.parse(in, "couples", "couple", WDSFCoupleParser::readCouple);
    }
}
