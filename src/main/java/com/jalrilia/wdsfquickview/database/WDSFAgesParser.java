package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "ages" into a list of Age entries, each read by WDSFAgeParser.
 */
public class WDSFAgesParser {
    // We don't use namespaces
    private static final String ns = null;

    public static List<Age> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readAges(parser);
        } finally {
            in.close();
        }
    }

    private static List<Age> readAges(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Age> entries = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "ages");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("age")) {
                entries.add(WDSFAgeParser.readAge(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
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
