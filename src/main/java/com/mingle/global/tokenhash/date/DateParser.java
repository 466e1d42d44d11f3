package com.mingle.global.tokenhash.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses and formats server date strings.
 */
public class DateParser {
    /**
     * Parses value with the SimpleDateFormat pattern (UTC unless value names a zone), or returns
     * null when it can't. Android reads "+07:00" and "Z" for pattern Z letters, the JVM does not,
     * so a failed parse is retried with each run of Z read as an ISO 8601 zone.
     */
    public static Date parseDate(String value, String pattern) {
        if (value == null || pattern == null) {
            return null;
        }
        Date date = parse(value, pattern);
        // Retries only on failure, so a pattern that already parses keeps its first result.
        return date != null ? date : parse(value, isoZonePattern(pattern));
    }

    /** The time in milliseconds, or 0 when value can't be parsed. */
    public static long toMillis(String value, String pattern) {
        Date date = parseDate(value, pattern);
        // 0 also marks a failed parse, so it can't be told apart from the epoch itself.
        return date != null ? date.getTime() : 0;
    }

    /** Formats in UTC; Z letters write an ISO 8601 zone ("Z" for UTC), as Android writes ZZZZZ. */
    public static String formatDate(Date date, String pattern) {
        // For example, "yyyy-MM-dd'T'HH:mm:ssZ" becomes "...ssX", which writes "...00Z" in UTC.
        SimpleDateFormat format = new SimpleDateFormat(isoZonePattern(pattern), Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static Date currentDate() {
        return new Date();
    }

    private static Date parse(String value, String pattern) {
        try {
            // A new format is made per call because SimpleDateFormat is not thread-safe. Text
            // after the matched part is ignored.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(value);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String isoZonePattern(String pattern) {
        StringBuilder result = new StringBuilder();
        boolean quoted = false;
        char previous = 0;
        // Quote marks toggle literal mode, so a quoted 'Z' stays literal. Each unquoted run of Z
        // becomes a single X: "HH:mmZZZZZ" gives "HH:mmX".
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (quoted || c != 'Z') {
                result.append(c);
            } else if (previous != 'Z') {
                result.append('X');
            }
            previous = c;
        }
        return result.toString();
    }
}
