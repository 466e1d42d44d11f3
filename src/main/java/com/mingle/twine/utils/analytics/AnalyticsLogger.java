package com.mingle.twine.utils.analytics;

import android.util.Log;

import com.mingle.twine.models.FlurryEvent;

/**
 * The app's analytics events, written to the log as FlurryEvent properties (no outside service).
 */
public class AnalyticsLogger {

    public static void logFilters(String distance, String ageRange) {
        Log.i("AnalyticsLogger", "filters " + new FlurryEvent().addStringProperty("distance", distance)
                .addStringProperty("age_range", ageRange).describeProperties());
    }
}
