package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.model.entities.InteractionInfo;

/**
 * An interaction's settings.
 */
public class c {

    /** Whether the hot zone around the button is on. */
    public static boolean a(InteractionInfo interactionInfo) {
        return interactionInfo != null && interactionInfo.hotZoneEnabled;
    }

    /** Whether a shake of the device acts as a click. */
    public static boolean b(InteractionInfo interactionInfo) {
        return interactionInfo != null && interactionInfo.shakeEnabled;
    }
}
