package com.jalrilia.wdsfquickview.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "ages" into a list of Age entries, each read by WDSFAgeParser.
 */
public class WDSFAgesParser {
    public static List<Age> parse(InputStream in) throws XmlPullParserException, IOException {
        return WDSFListParser.parse(in, "ages", "age", WDSFAgeParser::readAge);
    }
}
