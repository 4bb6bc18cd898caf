/*
 * Immutable record of one age group as parsed by WDSFAgeParser. It holds the name, age range,
 * birth-date bounds, and semicolon-separated lists of allowed ages and divisions.
 */
package com.jalrilia.wdsfquickview.database;

/**
 * A class representing Age information provided by the WDSF online data base
 */

public class Age {
    public final String name, fromAge, toAge, minBirthDate, maxBirthDate, allowedToDanceIn, divisions;

    public Age(String name, String fromAge, String toAge, String minBirthDate, String maxBirthDate, String allowedToDanceIn, String divisions) {
        this.name = name;
        this.fromAge = fromAge;
        this.toAge = toAge;
        this.minBirthDate = minBirthDate;
        this.maxBirthDate = maxBirthDate;
        // The parser puts ";" before every list item, so the leading one is dropped:
        // ";Adult;Senior I" becomes "Adult;Senior I". An empty string stays empty, and a null
        // argument throws NullPointerException.
        if (allowedToDanceIn.startsWith(";"))
            this.allowedToDanceIn = allowedToDanceIn.substring(1);
        else
            this.allowedToDanceIn = allowedToDanceIn;
        if (divisions.startsWith(";"))
            this.divisions = divisions.substring(1);
        else
            this.divisions = divisions;
    }
}
