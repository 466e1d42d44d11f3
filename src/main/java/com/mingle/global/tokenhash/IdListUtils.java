package com.mingle.global.tokenhash;

/**
 * Helpers for lists of ids.
 */
public class IdListUtils {

    /** Whether the id is in the list; a null list holds nothing. */
    public static boolean contains(int[] ids, int id) {
        if (ids != null) {
            // A plain linear scan; duplicates in the list make no difference.
            for (int each : ids) {
                if (each == id) {
                    return true;
                }
            }
        }
        return false;
    }
}
