/*
 * Sends click-monitor requests in the background. One shared instance owns a single daemon thread,
 * so URLs go out one at a time in the order they were queued. Each request only reads the response
 * status; failures and 4xx or 5xx answers are logged and never retried.
 */
package com.tapsdk.tapad.internal.s;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports clicks: an HTTP GET to each monitor URL, sent in order on one background thread. A
 * failed report is only logged.
 */
public class ClickReporter {
    private static final ClickReporter INSTANCE = new ClickReporter();

    /**
     * A single thread keeps reports in order; it is a daemon, so a queued report never holds the
     * process open.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tapad-click-report");
        thread.setDaemon(true);
        return thread;
    });

    public static ClickReporter getInstance() {
        return INSTANCE;
    }

    public void report(List<String> urls) {
        // A null list is ignored, and an empty list queues nothing.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            // Each URL is its own task, so one slow or failing URL delays the next but never
            // cancels it.
            sender.execute(() -> send(url));
        }
    }

    /** Reports a tap on the ad body; a body without an interaction takes no click. */
    public void report(List<String> urls, InteractionInfo interactionInfo) {
        if (interactionInfo != null) {
            report(urls);
        }
    }

    private static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            // getResponseCode sends the GET; the response body is never read.
            int status = connection.getResponseCode();
            if (status >= 400) {
                TapADLogger.e("click report " + url + " answered " + status);
            }
        } catch (IOException | RuntimeException e) {
            TapADLogger.e("click report " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
