/*
 * Converts dp to pixels by screen density; for example, 16 dp at density 2.0 gives 32.0.
 */
package com.mingle.global.tokenhash;

import android.content.Context;

/**
 * Screen-size conversions.
 */
public class DisplayUtils {

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
