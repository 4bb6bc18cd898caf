/*
 * Competition record with two construction paths: a full one built from service data that
 * normalizes location and date, and a placeholder that marks unknown values with "?". Only id,
 * division, status and the other final fields are fixed after construction; name, latest, date,
 * location and the other display fields can be changed later.
 */
package com.jalrilia.wdsfquickview.database;

/**
 * A class representing Competition information provided by the WDSF online data base
 */
public class Competition {
    public final String division, coefficient, lastModifiedDate, eventId, groupId, status, id; // id is key!
    public String name, latest, date, location, type, age, discipline, country;

    public Competition(String id, String location, String type, String date, String age, String discipline, String division, String status, String coefficient, String lastModifiedDate, String eventId, String groupId, String country) {
        this.id = id;
        // The regex "\\." matches a literal dot, so every period is removed from the location,
        // while null passes through unchanged.
        this.location = (location!=null)?location.replaceAll("\\.",""):location;
        this.type = type;
        this.age = age;
        this.discipline = discipline;
        this.division = division;
        this.status = status;
        this.coefficient = coefficient;
        this.lastModifiedDate = lastModifiedDate;
        this.eventId = eventId;
        this.groupId = groupId;
        // Keeps only the first 10 characters, the length of the yyyy-MM-dd pattern, so any time
        // part is dropped. A null date throws NullPointerException.
        if(date.length() > 10){
            this.date = date.substring(0, 10);
        } else {
            this.date = date;
        }
        this.country = country;
        this.name = "";
        this.latest = "false";
    }

    /**
     * The placeholder leaves date null, so toTitle() prints "null" as the date.
     */
    public Competition(String id, String name) { // for "?" values...
        this.id = id;
        this.name = name;
        location = type = age = discipline = division = coefficient = lastModifiedDate = eventId = groupId = "?";
        status = "-";
        date = null;
        country = "-";
        latest = "false";
    }

    @Override
    public String toString() {
        // For example: "General - Latin - Adult".
        return division + " - " + discipline + " - " + age;
    }

    public String toTitle() {
        return location + "\n - " + date;
    }
}
