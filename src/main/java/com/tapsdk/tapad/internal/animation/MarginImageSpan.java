/*
 * An ImageSpan that reports extra width after its drawable, which pushes the text that follows to
 * the right.
 */
package com.tapsdk.tapad.internal.animation;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a label, followed by a gap of {@code gap} pixels before the text.
 */
public class MarginImageSpan extends ImageSpan {
    private final int gap;

    public MarginImageSpan(Drawable drawable, int verticalAlignment, int gap) {
        super(drawable, verticalAlignment);
        this.gap = gap;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Adds gap to the width the base span measures; a 20 px icon with a gap of 8 takes 28 px
        // of the line.
        return super.getSize(paint, text, start, end, fm) + gap;
    }
}
