/*
 * Plain data for one ad, read through public fields; both URL lists start empty, so they are null
 * only if reassigned.
 */
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the views show it.
 */
public class AdInfo {
    /** What the button (and the hot zone and a shake) does. */
    public InteractionInfo btnInteractionInfo;
    /** What a tap on the ad body does; may be null. */
    public InteractionInfo viewInteractionInfo;
    /**
     * Supplies the package name and download URL that the download flow uses.
     */
    public AppInfo appInfo;
    public MaterialInfo materialInfo;
    public LogoInfo logoInfo;
    /** Button label; empty for the default one. */
    public String btnName;
    /** Reported on every click. */
    public List<String> clickMonitorUrls = new ArrayList<>();
    /** Reported when a deeplink was opened. */
    public List<String> openDeeplinkMonitorUrls = new ArrayList<>();
}
