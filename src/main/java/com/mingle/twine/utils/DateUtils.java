package com.mingle.twine.utils;

import com.mingle.global.tokenhash.date.DateParser;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date arithmetic on server dates.
 */
public class DateUtils {
    /**
     * Whole days from an ISO 8601 date-time (with or without milliseconds) to now; 0 when the
     * value is missing or can't be parsed.
     */
    public static int getDaysSince(String isoDate) {
        Date date = DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        if (date == null) {
            date = DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        }
        if (date == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }
}
