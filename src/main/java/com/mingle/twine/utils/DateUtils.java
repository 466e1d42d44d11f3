package com.mingle.twine.utils;

import android.content.Context;

import com.mingle.global.tokenhash.date.DateParser;

import java.util.Date;
import java.util.Locale;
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
        Date date = parseDate(isoDate);
        if (date == null) {
            return 0;
        }
        // Truncates toward zero: 47 hours is 1 day. A future date gives 0 within a day and
        // negative counts beyond it, e.g. -25 hours gives -1.
        return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - date.getTime());
    }

    /** An ISO 8601 date-time (with or without milliseconds); null when missing or unparsable. */
    public static Date parseDate(String isoDate) {
        // The millisecond pattern is tried first; the second catches values sent without
        // milliseconds.
        Date date = DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        if (date == null) {
            date = DateParser.parseDate(isoDate, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        }
        return date;
    }

    /** A number of seconds as hours:minutes:seconds, e.g. 3725 as 01:02:05 (hours can pass 24). */
    public static String formatDuration(Context context, long seconds) {
        // Negative inputs show as 00:00:00.
        long positive = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", positive / 3600, positive % 3600 / 60, positive % 60);
    }
}
