/*
 * Converts density-independent pixels to whole screen pixels, rounding DisplayUtils' result to the
 * nearest int.
 */
package com.mingle.twine.utils;

import android.content.Context;

import com.mingle.global.tokenhash.DisplayUtils;

/**
 * Screen-size conversions.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(DisplayUtils.dpToPx(context, dp));
    }
}
