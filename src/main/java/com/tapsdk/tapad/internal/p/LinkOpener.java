/*
 * Opens an ad's target through ACTION_VIEW intents, trying the deeplink first and falling back to
 * the landing page. The deeplink counts only when an activity resolves it and it starts without
 * ActivityNotFoundException. Only then are the deeplink monitor URLs reported, and the landing URL
 * is skipped.
 */
package com.tapsdk.tapad.internal.p;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.s.ClickReporter;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.List;

/**
 * Opens what an ad points at.
 */
public class LinkOpener {

    /**
     * Opens the interaction's deeplink when an app answers it, and then reports the deeplink
     * monitor URLs; otherwise opens its landing URL.
     */
    public static void open(Activity activity, InteractionInfo interactionInfo, List<String> deeplinkMonitorUrls) {
        // No interaction means nothing opens and nothing is reported.
        if (interactionInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(interactionInfo.deeplinkUrl)) {
            Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(interactionInfo.deeplinkUrl));
            // Both checks must pass; a deeplink that resolves but fails to start still falls
            // through to the landing page.
            if (deeplink.resolveActivity(activity.getPackageManager()) != null && start(activity, deeplink)) {
                ClickReporter.getInstance().report(deeplinkMonitorUrls);
                return;
            }
        }
        open(activity, interactionInfo.landingUrl);
    }

    /** Opens a web page. */
    public static void open(Activity activity, String url) {
        // A null or empty URL opens nothing, and a failed start is only logged.
        if (!TextUtils.isEmpty(url)) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            TapADLogger.e("nothing opens " + intent.getData() + ": " + e);
            return false;
        }
    }
}
