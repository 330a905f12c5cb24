/*
 * Sends debug and error messages to android.util.Log under the one fixed tag.
 */
package com.tapsdk.tapad.internal.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class TapADLogger {
    private static final String TAG = "TapAD";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
