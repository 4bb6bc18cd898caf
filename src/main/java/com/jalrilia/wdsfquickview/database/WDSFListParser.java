package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The loop of the list parsers: each entry element of a list element is read by the given entry
 * reader, other elements are skipped.
 */
class WDSFListParser {
    // We don't use namespaces
    private static final String ns = null;

    // Reads one entry element, from its START_TAG to its END_TAG.
    interface EntryReader<T> {
        T read(XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    // Reads a document whose root is the list element.
    static <T> List<T> parse(InputStream in, String list, String entry, EntryReader<T> reader) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readList(parser, list, entry, reader, new ArrayList<T>());
        } finally {
            in.close();
        }
    }

    // Adds the entries to entries and returns it.
    static <T> List<T> readList(XmlPullParser parser, String list, String entry, EntryReader<T> reader, List<T> entries) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, list);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals(entry)) {
                entries.add(reader.read(parser));
            } else {
                WDSFCoupleParser.skip(parser);
            }
        }
        return entries;
    }
}
