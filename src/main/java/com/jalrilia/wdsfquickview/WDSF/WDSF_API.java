/*
 * Shared constants for talking to the WDSF service and filtering its data: the API base address
 * and date patterns, media-type strings passed as the Content-Type header of requests, and the
 * exact discipline, age, license, status and region names. Dance and age categories also get
 * single-bit flags that share one integer space: bits 0–17 are dances and bits 18–30 are ages. A
 * filter can therefore hold both kinds in one int mask, tested with bitwise AND, while the two
 * long flags sit above every int bit.
 */
package com.jalrilia.wdsfquickview.WDSF;

public class WDSF_API {
    /**
     * Base address of version 1 of the service API; request paths are appended to it.
     */
    public final static String ServiceApiURI = "https://services.worlddancesport.org/api/1/";
    /**
     * SimpleDateFormat is the pattern for parsing and storing dates, and DisplayDateFormat adds
     * the abbreviated day-of-week name in parentheses for display.
     */
    public final static String SimpleDateFormat = "yyyy-MM-dd", DisplayDateFormat = "yyyy-MM-dd (EEE)";

    /**
     * Age group names for rankings, ordered from youngest to oldest.
     */
    public final static String[] RANK_AGES = {"Youth","Adult","Senior I","Senior II","Senior III","Senior IV"};
    public final static String AllCountries = "All countries";
    /**
     * Vendor media types for each resource; WDSFConnection sets one as the Content-Type header of
     * a request.
     */
    public final static String Ages = "application/vnd.worlddancesport.ages";
    public final static String Competition = "application/vnd.worlddancesport.competition";
    public final static String Competitions = "application/vnd.worlddancesport.competitions";
    public final static String Participant = "application/vnd.worlddancesport.participant";
    public final static String Participants = "application/vnd.worlddancesport.participants";
    public final static String PersonType = "application/vnd.worlddancesport.person";
    public final static String RankingType = "application/vnd.worlddancesport.ranking";
    public final static String CoupleType = "application/vnd.worlddancesport.couple";

    /**
     * TEN_DANCES is TEN_DANCE with its space percent-encoded as %20, so it can go straight into a
     * URL query.
     */
    public final static String STANDARD = "STANDARD", LATIN = "LATIN", TEN_DANCE = "TEN DANCE", TEN_DANCES = "TEN%20DANCE";
    public final static String FORMATION_STANDARD = "FORMATION STANDARD", FORMATION_LATIN="FORMATION LATIN";
    public final static String SHOW_DANCE_LATIN="SHOW DANCE LATIN", SHOW_DANCE_STANDARD="SHOW DANCE STANDARD";
    public final static String VIENNESE_WALTZ = "VIENNESE WALTZ", SLOW_FOXTROT = "SLOW FOXTROT";
    public final static String QUICKSTEP = "QUICKSTEP";
    public final static String WALTZ = "WALTZ", SAMBA = "SAMBA", RUMBA = "RUMBA", TANGO = "TANGO", JIVE = "JIVE";
    public final static String PASO_DOBLE = "PASO DOBLE";
    public final static String CHA_CHA_CHA="CHA CHA CHA", WHEELCHAIR="WHEELCHAIR";
    public final static String CUSTOM="CUSTOM", GENERIC = "GENERIC";
    public final static String PD_ADULT = "Adult (Pro)";
    public final static int ADULT_BIT=1<<25; // = 2^25 = 33,554,432
    public final static int JUNIOR_II_BIT=1<<21; // = 2^21 = 2,097,152
    public final static int JUNIOR_I_BIT=1<<20; // = 2^20 = 1,048,576
    public final static int JUVENILE_II_BIT=1<<19; // = 2^19 = 524,288
    public final static int JUVENILE_I_BIT=1<<18; // = 2^18 = 262,144
    /**
     * Each dance or discipline owns one bit in 0–17, with no gaps and no bit shared with the age
     * flags in 18–30.
     */
    public final static int JIVE_BIT=1<<17, PASO_DOBLE_BIT=1<<16, RUMBA_BIT=1<<15, CHA_CHA_CHA_BIT=1<<14,
                            SAMBA_BIT=1<<13, QUICKSTEP_BIT=1<<12, SLOW_FOXTROT_BIT=1<<11, VIENNESE_WALTZ_BIT=1<<10, TANGO_BIT=1<<9, WALTZ_BIT=1<<8, WHEELCHAIR_BIT=1<<7, FORMATION_STANDARD_BIT=1<<3, FORMATION_LATIN_BIT=1<<4, TEN_DANCES_BIT = 1<<2, LATIN_BIT = 1<<1, STANDARD_BIT = 1;
    public final static int SHOW_DANCE_LATIN_BIT=1<<6, SHOW_DANCE_STANDARD_BIT=1<<5;
    /**
     * Works out to 1 | 2 | 4 | 1024 = 1031.
     */
    public final static int DEFAULT_DANCES_BITS = STANDARD_BIT | LATIN_BIT | TEN_DANCES_BIT | VIENNESE_WALTZ_BIT; // Standard+Latin+10 Dances+Viennese Waltz
    /**
     * Sets every dance bit from 0 to 17, which is 2^18 − 1 = 262,143.
     */
    public final static int ALL_DANCES_BITS = STANDARD_BIT | LATIN_BIT | TEN_DANCES_BIT | FORMATION_STANDARD_BIT | FORMATION_LATIN_BIT
            | SHOW_DANCE_STANDARD_BIT | SHOW_DANCE_LATIN_BIT
            | WHEELCHAIR_BIT | WALTZ_BIT | TANGO_BIT | VIENNESE_WALTZ_BIT | SLOW_FOXTROT_BIT
            | QUICKSTEP_BIT | SAMBA_BIT | RUMBA_BIT | CHA_CHA_CHA_BIT | PASO_DOBLE_BIT | JIVE_BIT;

    /**
     * These are longs because 1 << 31 in an int would be negative and 1 << 32 would wrap to 1.
     * They sit above every int mask, so they can never collide with a dance or age bit.
     */
    public final static long ALL_BIT = (1L)<<31; // 2147483648
    public final static long ALL_DANCES_BIT = (1L)<<32; // 4294967296

    /**
     * Age group names; each has a matching *_BIT flag, except the two Master Class entries.
     */
    public final static String ADULT="Adult", YOUTH="Youth", JUNIOR_I = "Junior I", JUNIOR_II = "Junior II", UNDER_21="Under 21",
                            SENIOR_I="Senior I", SENIOR_II="Senior II", SENIOR_III="Senior III", SENIOR_IV="Senior IV", RISING_STAR = "Rising Star",
                            JUVENILE_I="Juvenile I", JUVENILE_II="Juvenile II", MASTERCLASS_I = "Master Class I", MASTERCLASS_II = "Master Class II";
    public final static String PROFESSIONAL="Professional", GENERAL="General", ALL="All";
    /**
     * Bit 30 is the highest bit that keeps an int positive.
     */
    public final static int PD_ADULT_BIT=(1<<30); // = 2^30 = 1,073,741,824
    public final static int YOUTH_BIT=1<<24;
    public final static int UNDER_21_BIT=(1<<22), RISING_STAR_BIT=(1<<23);
    public final static int SENIOR_I_BIT=1<<26, SENIOR_II_BIT=1<<27, SENIOR_III_BIT=1<<28, SENIOR_IV_BIT=1<<29; // = 2^29 = 536,870,912
    /**
     * Covers bits 18 to 30, which is 2^31 − 2^18 = 2,147,221,504. OR-ing this with ALL_DANCES_BITS
     * sets all 31 low bits (Integer.MAX_VALUE).
     */
    public final static int ALL_AGES_BITS = PD_ADULT_BIT | ADULT_BIT | SENIOR_I_BIT | SENIOR_II_BIT | SENIOR_III_BIT | SENIOR_IV_BIT | YOUTH_BIT | UNDER_21_BIT | RISING_STAR_BIT
                                    | JUNIOR_II_BIT | JUNIOR_I_BIT | JUVENILE_II_BIT | JUVENILE_I_BIT;

    public final static String MALE ="Male";
    public final static String FEMALE="Female";
    public final static String LICENSE_ACTIVE = "Active", LICENSE_INACTIVE = "Inactive";
    public final static String LICENSE_SCRUTINY = "Scrutiny", LICENSE_INVIGILATOR = "Invigilator";
    public final static String LICENSE_ADJUDICATOR = "Adjudicator", LICENSE_CHAIRMAN = "Chairman";
    public final static String LICENSE_RETIRED = "Retired", LICENSE_SUSPENDED = "Suspended", LICENSE_ATHLETE = "Athlete";
    /**
     * Competition status strings, compared against the status field the service returns.
     */
    public final static String StatusPreRegistration = "PreRegistration";
    public final static String StatusRegistering = "Registering";
    public final static String StatusRegistrationClosed = "RegistrationClosed";
    public final static String StatusInProgress = "InProgress";
    public final static String StatusClosed = "Closed";
    public final static String StatusCanceled = "Canceled";
    public final static String StatusProcessing = "Processing";

    public final static String EUROPE="Europe", ASIA="Asia", MIDDLE_EAST="Middle East", AMERICA="America", AFRICA="Africa", OCEANIA="Oceania", WORLD="World";

}
