package com.tapsdk.tapad.internal.utils;

import android.app.Activity;

/**
 * Activity checks.
 */
public class a {

    /** Whether the activity can still show something: not null, finishing or destroyed. */
    public static boolean a(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
