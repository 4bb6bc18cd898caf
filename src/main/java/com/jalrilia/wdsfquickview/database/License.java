/*
 * Immutable record of one license, with type, status, grade, division, expiry and disciplines, all
 * stored as strings.
 */
package com.jalrilia.wdsfquickview.database;

/**
 * Models Licenses registred via WDSF for each MIN
 */

public class License {
    public final String type, status, grade, division, expiresOn, disciplines;
    /**
     * The parameter order differs from the field order: division comes third, expiresOn fourth and
     * grade fifth.
     */
    public License(String type, String status, String division, String expiresOn, String grade, String disciplines) {
        this.type = type;
        this.status = status;
        this.division = division;
        this.expiresOn = expiresOn;
        this.grade = grade;
        this.disciplines = disciplines;
    }
}
