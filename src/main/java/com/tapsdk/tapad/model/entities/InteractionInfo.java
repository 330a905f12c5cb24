/*
 * Public-field settings for one interaction: its type, its two targets, the hot-zone and shake
 * switches, and the shake angle.
 */
package com.tapsdk.tapad.model.entities;

/**
 * What an interaction does: type 1 downloads the app, any other opens the deeplink when an app
 * answers it, else the landing page. Also whether the hot zone and shake are on for it.
 */
public class InteractionInfo {
    public int interactionType;
    public String deeplinkUrl;
    public String landingUrl;
    public boolean hotZoneEnabled;
    public boolean shakeEnabled;
    /** Degrees the device must turn to count as a shake; 0 or less leaves the detector's own. */
    public float shakeAngle;

    /**
     * Returns the raw angle; applying the 0-or-less rule is left to the caller.
     */
    public float extractShakeAngle() {
        return shakeAngle;
    }
}
