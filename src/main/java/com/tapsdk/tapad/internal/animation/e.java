package com.tapsdk.tapad.internal.animation;

/**
 * What the shake controller tells a view.
 */
public interface e {
    /** Shake can't work here (no accelerometer): switch it off. */
    void a();

    /** The device was shaken. */
    void b();
}
