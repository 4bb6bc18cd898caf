/*
 * A couple's entry in a competition, with number, status, country, rank and base points. Each
 * constructor sets exactly one of competition or coupleLink, or neither, and leaves the other
 * null. toString builds the multi-line text shown for the entry.
 */
package com.jalrilia.wdsfquickview.database;

/**
 * A class representing Participant information provided by the WDSF online data base
 */
public class Participant {
    public final String id, number, name, status, country, basePoints, rank, link, coupleLink; // id is key!
    /**
     * Left mutable so a competition can be attached after construction; toString uses it when it
     * is present.
     */
    public Competition competition;
    public Participant(String id, String number, String status, String name, String country, String basePoints, String rank, String link) {
        this.id = id;
        this.number = number;
        this.status = status;
        this.name = name;
        this.country = country;
        this.basePoints = basePoints;
        this.rank = rank;
        this.link = link;
        competition = null; coupleLink = null;
    }
    public Participant(String id, String number, String status, String name, String country, String basePoints, String rank, String link, String coupleLink) {
        this.id = id;
        this.number = number;
        this.status = status;
        this.name = name;
        this.country = country;
        this.basePoints = basePoints;
        this.rank = rank;
        this.link = link;
        competition = null; this.coupleLink = coupleLink;
    }
    public Participant(String id, String number, String status, String name, String country, String basePoints, String rank, String link, Competition competition) {
        this.id = id;
        this.number = number;
        this.status = status;
        this.name = name;
        this.country = country;
        this.basePoints = basePoints;
        this.rank = rank;
        this.link = link;
        this.competition =competition; coupleLink = null;
    }

    @Override
    public String toString() {
        // Null fields are dropped line by line. For example, status "Present", number "12",
        // country "X", rank "3" and null basePoints give "Present\nNumber 12 for X\nRank: 3\n".
        String text = "";
        text += (status != null)?status + "\n":"";
        // A missing number still prints "Number - ", so a country that follows reads "Number - for
        // X".
        text += (number!=null)?"Number " + number + " ":"Number - ";
        text += (country!=null)?"for " + country + "\n":"";
        text += (rank != null)?"Rank: " + rank + "\n":"";
        text += (basePoints!=null)?"Basepoints: " + basePoints + "\n":"";
        // When a competition is attached, a header with location-type, division-discipline-age and
        // date, then a blank line, goes before the participant text.
        if (competition != null)
                text = competition.location + "-" + competition.type + "\n" +
                       competition.division + "-" + competition.discipline + "-" + competition.age + "\n" + competition.date + "\n\n" +
                        text;
        return text;
    }
}
