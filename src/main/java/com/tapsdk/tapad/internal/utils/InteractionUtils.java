/*
 * Reads the hot-zone and shake switches from an interaction; a null interaction counts as both
 * switches off, so callers need no null check.
 */
package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.model.entities.InteractionInfo;

/**
 * An interaction's settings.
 */
public class InteractionUtils {

    /** Whether the hot zone around the button is on. */
    public static boolean isHotZoneEnabled(InteractionInfo interactionInfo) {
        return interactionInfo != null && interactionInfo.hotZoneEnabled;
    }

    /** Whether a shake of the device acts as a click. */
    public static boolean isShakeEnabled(InteractionInfo interactionInfo) {
        return interactionInfo != null && interactionInfo.shakeEnabled;
    }
}
