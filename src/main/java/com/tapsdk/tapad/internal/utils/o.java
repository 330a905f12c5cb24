package com.tapsdk.tapad.internal.utils;

import android.content.Context;

/**
 * Screen units.
 */
public class o {

    /** dp to whole pixels, rounded. */
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
