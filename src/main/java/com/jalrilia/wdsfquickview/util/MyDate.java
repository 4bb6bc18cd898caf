package com.jalrilia.wdsfquickview.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDate {

    /**
     * True when the competition day, given as "yyyy-MM-dd", is today or earlier in local time: the
     * competition is on-going or done, so its result pages exist. Null, empty or unparsable dates
     * give false.
     */
    public static boolean isCompetitionDoneOrOnGoing(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // Both sides are local midnights, so whole calendar days are compared.
            Date day = format.parse(date);
            Date today = format.parse(format.format(new Date()));
            return !day.after(today);
        } catch (ParseException e) {
            return false;
        }
    }
}
