/*
 * Converts dp to pixels by screen density, rounding half up: 2.5 dp at density 3 gives 7.5 + 0.5,
 * which truncates to 8.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

/**
 * Screen units.
 */
public class DisplayUtils {

    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
