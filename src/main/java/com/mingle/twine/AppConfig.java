package com.mingle.twine;

/**
 * Build flags of the app.
 */
public class AppConfig {
    /**
     * A boxed Boolean is not a compile-time constant, so checks against it stay in the code.
     */
    public static final Boolean IS_DEV = Boolean.FALSE;
    /** Refreshes the location every few minutes instead of hours (a testing aid; off in the app). */
    public static boolean fastLocationRefresh = false;
}
