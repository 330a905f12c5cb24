/*
 * Builds the one fixed location of an ad's downloaded APK; the download writes to this path and
 * the installer intent reads from it.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

/**
 * Where downloaded APKs live.
 */
public class ApkFiles {

    /** The ad's APK: {@code files/tapad_apk/<package>.apk} in the app's own storage. */
    public static File apkFile(Context context, AdInfo adInfo) {
        return new File(new File(context.getFilesDir(), "tapad_apk"), adInfo.appInfo.packageName + ".apk");
    }
}
