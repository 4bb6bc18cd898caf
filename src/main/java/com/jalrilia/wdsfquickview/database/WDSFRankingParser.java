/*
 * Turns a ranking XML stream into a list of Rank entries, one per rank element under a root named
 * ranking. parse sets up a pull parser and hands it to readRanks, which walks the root's children;
 * readRank collects text children through readTextTag and readText and takes partner MINs from
 * link attributes through readLink. Every element that is not needed is consumed whole by skip, so
 * each reader returns with the parser on its own element's end tag, which is what lets the
 * enclosing loop end at the right place.
 */
package com.jalrilia.wdsfquickview.database;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses WDSF Ranking XML feeds
 */

public class WDSFRankingParser {
    // Namespaces are not used
    private static final String ns = null;

    /**
     * Takes ownership of the stream: it is closed in the finally block whether parsing succeeds or
     * throws. A null encoding lets the parser detect it from the document.
     */
    public static List<Rank> parse(final InputStream in) throws XmlPullParserException, IOException {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, skipping leading whitespace; throws if the first event
            // found is not a tag.
            parser.nextTag();
            return readRanks(parser);
        } finally {
            in.close();
        }
    }

    private static List<Rank> readRanks(final XmlPullParser parser) throws XmlPullParserException, IOException {
        final List<Rank> ranks = new ArrayList<>();
        // A root other than ranking throws XmlPullParserException, so an unexpected feed fails
        // instead of giving an empty list.
        parser.require(XmlPullParser.START_TAG, ns, "ranking");
        // Each child is consumed up to its own end tag by readRank or skip, so the first END_TAG
        // seen at this level is the root's and ends the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("rank")) {
                ranks.add(readRank(parser));
            } else {
                skip(parser);
            }
        }
        return ranks;
    }

    private static Rank readRank(final XmlPullParser parser)  throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "rank");
        // Values missing from the feed stay null, while the two MINs start as "" so a rank without
        // partner links gives empty strings.
        String coupleId = null;
        String coupleName= null;
        String coupleCountry= null;
        String coupleRank= null;
        String couplePoints= null;
        String coupleManMIN= "";
        String coupleWomanMIN = "";
        while (parser.next() != XmlPullParser.END_TAG) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()) {
                        case "coupleId":
                            coupleId = readTextTag(parser, "coupleId");
                            break;
                        case "name":
                            coupleName = readTextTag(parser, "name");
                            break;
                        case "country":
                            coupleCountry = readTextTag(parser, "country");
                            break;
                        // The position is a child also named rank; it is read as text here and
                        // does not recurse into readRank.
                        case "rank":
                            coupleRank = readTextTag(parser, "rank");
                            break;
                        case "points":
                            couplePoints = readTextTag(parser, "points");
                            break;
                        case "link":
                            // readLink reads only attributes and leaves the parser on the link
                            // start tag.
                            String[] partner = readLink(parser);
                            // A link whose rel is neither man nor woman comes back with a null
                            // reference and is ignored.
                            if (partner[0] != null) {
                                if (partner[0].equals("MAN")) {
                                    coupleManMIN = partner[1];
                                }
                                if (partner[0].equals("WOMAN")) {
                                    coupleWomanMIN = partner[1];
                                }
                            }
                            // Consumes the link element up to its end tag; without this, that end
                            // tag would end this loop early and lose the remaining children.
                            skip(parser);
                            break;
                        default:
                            // Unknown children are skipped whole, including anything nested in
                            // them.
                            skip(parser);
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                default:
                    break;
            }
        }
        return new Rank(coupleId, coupleName, coupleCountry, coupleRank, couplePoints, coupleManMIN, coupleWomanMIN);
    }

    private static String[] readLink(final XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "link");
        String reference = null;
        String name = parser.getName();
        // With namespace processing off, attribute names keep their prefix, which is why the href
        // is looked up as the literal "xlink:href".
        String rel = parser.getAttributeValue(null, "rel");
        String ID = "";
        if (name.equals("link")) {
            if (rel.equals("http://services.worlddancesport.org/rel/couple/man")) {
                // The first 50 characters of the href are dropped and the rest kept as the MIN; an
                // href shorter than 50 characters throws StringIndexOutOfBoundsException.
                ID = parser.getAttributeValue(null, "xlink:href").substring(50);
                reference = "MAN";
            }
            if (rel.equals("http://services.worlddancesport.org/rel/couple/woman")) {
                ID = parser.getAttributeValue(null, "xlink:href").substring(50);
                reference = "WOMAN";
            }
        }
        // Returns {reference, ID}: reference is MAN, WOMAN or null, and ID stays "" when neither
        // rel matched.
        return new String[] {reference, ID};
    }

    private static String readTextTag(final XmlPullParser parser, final String tag) throws IOException, XmlPullParserException{
        String result;
        // The parser must start on the named start tag and is checked to end on its end tag, so
        // the caller's loop continues with the next sibling.
        parser.require(XmlPullParser.START_TAG, ns, tag);
        result = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return result;
    }

    // For the tags etc., extract their text values.
    private static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element next() lands straight on the END_TAG, so "" is returned; for
        // <points>12.5</points> the text "12.5" is read and nextTag moves onto </points>.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skip(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a START_TAG, otherwise the depth count below would be off by one.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements: for <a><b/></a> starting at a it goes 1, 2, 1, 0 and stops
        // on </a>.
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



    // One entry of the ranking list
    public static class Rank {
        /**
         * Every value is kept as the feed's text; rank and points are not converted to numbers.
         */
        public final String id;
        public final String name;
        public final String country;
        public final String rank;
        public final String points;
        /**
         * manMIN and womanMIN are not final, so they can still be changed after parsing.
         */
        public String manMIN;
        public String womanMIN;

        /**
         * Private, so only the parser creates Rank instances.
         */
        private Rank(String id, String name, String country, String rank, String points, String manMIN, String womanMIN) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.rank = rank;
            this.points = points;
            this.manMIN = manMIN;
            this.womanMIN = womanMIN;
        }
    }
}
