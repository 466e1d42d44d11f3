package com.mingle.twine.utils.analytics;

/**
 * The app's analytics events, written to the log as FlurryEvent properties (no outside service).
 */
public class AnalyticsLogger {
}
