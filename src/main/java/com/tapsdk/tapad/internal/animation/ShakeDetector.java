/*
 * Holds one reference vector between calls; isShake compares each reading's direction with it
 * through the dot-product angle, and reset or a shake replaces it.
 */
package com.tapsdk.tapad.internal.animation;

/**
 * Judges accelerometer readings: the device counts as shaken when the direction of the measured
 * acceleration (gravity, mostly) has turned by at least the angle since the reference reading. The
 * first reading after {@link #reset()} is the reference, and each shake makes its reading the next
 * one.
 */
public class ShakeDetector {
    private static final float DEFAULT_ANGLE = 35f;

    private float angle = DEFAULT_ANGLE;
    private float[] reference;

    /** The angle, in degrees, that counts as a shake. */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /** Forgets the reference; the next reading becomes it. */
    public void reset() {
        reference = null;
    }

    /** Whether this reading (x, y, z in m/s²) is a shake. */
    public boolean isShake(float[] values) {
        double length = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        // A zero reading has no direction; skipping it keeps the reference nonzero, so the
        // division below never divides by zero.
        if (length == 0) {
            return false;
        }
        if (reference == null) {
            reference = new float[]{values[0], values[1], values[2]};
            return false;
        }
        double referenceLength = Math.sqrt(reference[0] * reference[0] + reference[1] * reference[1]
                + reference[2] * reference[2]);
        // For example, reference (0, 0, 9.8) and reading (0, 6.93, 6.93) give 67.9 / (9.8 * 9.8) ≈
        // 0.707, which is 45 degrees and beats the default 35.
        double cos = (values[0] * reference[0] + values[1] * reference[1] + values[2] * reference[2])
                / (length * referenceLength);
        // Rounding can push cos a hair past 1 or -1, where acos returns NaN; the clamp keeps the
        // angle defined.
        double turned = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
        if (turned < angle) {
            return false;
        }
        reference = new float[]{values[0], values[1], values[2]};
        return true;
    }
}
