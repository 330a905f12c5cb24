/*
 * Decides whether size text is worth showing: null, empty or whitespace-only text such as " " is
 * not.
 */
package com.tapsdk.tapad.internal.utils;

import android.text.TextUtils;

/**
 * Size text.
 */
public class SizeTextUtils {

    /** Whether the size text can go on the button: not null and not blank. */
    public static boolean isShowable(String sizeText) {
        return sizeText != null && TextUtils.getTrimmedLength(sizeText) > 0;
    }
}
