package com.tapsdk.tapad.internal.animation;

/**
 * What the shake controller tells a view.
 */
public interface ShakeListener {
    /** Shake can't work here (no accelerometer): switch it off. */
    void onShakeUnavailable();

    /** The device was shaken. */
    void onShake();
}
