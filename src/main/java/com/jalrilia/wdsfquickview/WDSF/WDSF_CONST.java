/*
 * Continent region names with single-bit flags (1 to 32), so any set of regions fits in one int
 * mask.
 */
package com.jalrilia.wdsfquickview.WDSF;

public class WDSF_CONST {
    public final static String EUROPE="Europe", ASIA="Asia", MIDDLE_EAST="Middle East", AMERICA="America", AFRICA="Africa", OCEANIA="Oceania";
    /**
     * ALL_REGIONS_BITS is 63, and ALL_REGIONS_BIT is the int sign bit, which is negative.
     */
    public final static int EUROPE_BIT = 1, AFRICA_BIT = 2, AMERICA_BIT = 4, MIDDLE_EAST_BIT=8, ASIA_BIT = 16, OCEANIA_BIT = 32,
        ALL_REGIONS_BITS = EUROPE_BIT | AFRICA_BIT | AMERICA_BIT | MIDDLE_EAST_BIT | ASIA_BIT | OCEANIA_BIT, ALL_REGIONS_BIT = 1<<31;
}
