/*
 * Converts dp to pixels by passing the call straight to DisplayUtils, so both give identical
 * results.
 */
package com.tapsdk.tapad.f.d;

import android.content.Context;

import com.tapsdk.tapad.internal.utils.DisplayUtils;

/**
 * dp to pixels under a second name; {@link DisplayUtils#dp2px(Context, float)} does the work.
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dp2px(context, dp);
    }
}
