/*
 * Tells whether an activity can still display anything; a null activity counts as not alive
 * instead of throwing.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;

/**
 * Activity checks.
 */
public class ActivityUtils {

    /** Whether the activity can still show something: not null, finishing or destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
