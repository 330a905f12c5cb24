/*
 * Public fields that describe the advertised app. packageName names the APK file and downloadUrl
 * feeds the transfer. appSize is display text kept beside the byte count in apkSize.
 */
package com.tapsdk.tapad.model.entities;

/**
 * The advertised app.
 */
public class AppInfo {
    public String packageName;
    public ImageInfo appIconImage;
    /** Score out of 10; 0 or less when there is none. */
    public float tapScore;
    public String appVersion;
    public String appDeveloper;
    public String appDescUrl;
    public String appPrivacyPolicy;
    public String appPermissionsLink;
    /** The APK's size in bytes, and the same as text for the button, for instance "25.3MB". */
    public long apkSize;
    public String appSize;
    /** Where the APK is downloaded from. */
    public String downloadUrl;
}
