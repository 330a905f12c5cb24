/*
 * A FrameLayout subclass with no behaviour of its own; it offers only the two-argument constructor
 * that layout inflation calls.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The clickable area around an ad's button; the layouts place it and the views give it its click.
 */
public class HotZoneFrameLayout extends FrameLayout {

    public HotZoneFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
