package com.jalrilia.wdsfquickview.database;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns a document whose root is "participants" into a list of Participant entries, each read as
 * a single participant document is.
 */
public class WDSFParticipantsParser {
    public static List<Participant> parse(InputStream in) throws XmlPullParserException, IOException {
        return WDSFListParser.parse(in, "participants", "participant", WDSFParticipantParser::readParticipant);
    }
}
