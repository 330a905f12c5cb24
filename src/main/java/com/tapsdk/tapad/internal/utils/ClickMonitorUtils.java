/*
 * Copies click-monitor URLs into a new list with a click_area query parameter appended to each;
 * null input gives an empty list.
 */
package com.tapsdk.tapad.internal.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Click-monitor URLs tagged with the click area: each URL gets the query parameter
 * {@code click_area} set to the area's number (0 button, 1 hot zone, 2 shake).
 */
public class ClickMonitorUtils {

    public static List<String> withClickArea(List<String> urls, int clickArea) {
        List<String> tagged = new ArrayList<>();
        if (urls == null) {
            return tagged;
        }
        for (String url : urls) {
            // Appends rather than replaces: "?id=5" with area 1 becomes "?id=5&click_area=1", and
            // an existing click_area stays.
            tagged.add(Uri.parse(url).buildUpon()
                    .appendQueryParameter("click_area", String.valueOf(clickArea)).build().toString());
        }
        return tagged;
    }
}
