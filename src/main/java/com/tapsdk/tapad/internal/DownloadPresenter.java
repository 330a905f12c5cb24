/*
 * Runs the download-and-install flow as a small state machine that requests to execute drive. A
 * Start builds a Transfer, sets STARTED and queues the transfer on a shared pool. The transfer
 * copies the HTTP body into a .part file and renames it onto the APK path. It posts progress and
 * the outcome back through a main-looper Handler. Posted callbacks count only when they come from
 * the transfer still held in the field, so cancel, which clears that field, silences the old
 * transfer at once.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the advertised app's APK over HTTP into {@link ApkFiles#apkFile} and hands it to the
 * system package installer. The transfer runs on a background thread; state changes and the
 * listener's calls happen on the main thread.
 */
public class DownloadPresenter {

    /**
     * DEFAULT at first and after a cancel, STARTED while a transfer runs, ERROR after a failed
     * transfer, FINISHED once the APK is in place.
     */
    public enum DownloadState {
        DEFAULT, STARTED, ERROR, FINISHED
    }

    /**
     * Hears every state change, on the main thread.
     */
    public interface Listener {
        /** The download was cancelled; the state is DEFAULT again. */
        void onDownloadCancelled();

        /** The download got to this percentage. */
        void onDownloadProgress(int progress);

        /** The APK was handed to the package installer. */
        void onInstallStarted();

        /** The download started. */
        void onDownloadStarted();

        /** The download finished; the APK is in place. */
        void onDownloadFinished();

        /** The download failed; the state is ERROR. */
        void onDownloadError();
    }

    /** Download the ad's app. */
    public static class Start implements DownloadRequest {
        final AdInfo adInfo;

        public Start(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Download again: the state says finished but the file is gone. */
    public static class Redownload extends Start {
        /**
         * Subclasses Start, so execute's instanceof Start branch runs it exactly like a first
         * download.
         */
        public Redownload(AdInfo adInfo) {
            super(adInfo);
        }
    }

    /** Install the downloaded APK. */
    public static class Install implements DownloadRequest {
        final AdInfo adInfo;

        public Install(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Cancel the running download. */
    public static class Cancel implements DownloadRequest {
    }

    /**
     * One cached pool shared by every presenter; its threads are daemons, so an unfinished
     * download never keeps the process from exiting.
     */
    private static final ExecutorService TRANSFERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tapad-download");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadState state = DownloadState.DEFAULT;
    private int progress;
    /** The running transfer; a cancelled or replaced one is no longer heard. */
    private Transfer transfer;

    public DownloadPresenter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The progress of the current download, 0 to 100. */
    public int getProgress() {
        return progress;
    }

    public DownloadState getState() {
        return state;
    }

    public void execute(DownloadRequest request) {
        if (request instanceof Start) {
            start(((Start) request).adInfo);
        } else if (request instanceof Install) {
            install(((Install) request).adInfo);
        } else if (request instanceof Cancel) {
            cancel();
        }
    }

    private void start(AdInfo adInfo) {
        // A Start while a download runs is dropped; from DEFAULT, ERROR or FINISHED it begins a
        // fresh transfer that overwrites the old file.
        if (state == DownloadState.STARTED) {
            return;
        }
        transfer = new Transfer(adInfo.appInfo.downloadUrl, ApkFiles.apkFile(activity, adInfo));
        state = DownloadState.STARTED;
        progress = 0;
        listener.onDownloadStarted();
        TRANSFERS.execute(transfer);
    }

    private void cancel() {
        // Outside STARTED nothing is running, so cancel does nothing and the listener hears
        // nothing.
        if (state != DownloadState.STARTED) {
            return;
        }
        // The flag ends the copy loop at its next read; clearing the field makes any callback the
        // old transfer still posts fail the identity check.
        transfer.cancelled = true;
        transfer.partFile.delete();
        transfer = null;
        state = DownloadState.DEFAULT;
        progress = 0;
        listener.onDownloadCancelled();
    }

    private void install(AdInfo adInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(ApkFiles.apkFile(activity, adInfo)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // A device without a package installer is only logged, and the listener is still told
            // the install started.
            TapADLogger.e("no package installer: " + ex);
        }
        listener.onInstallStarted();
    }

    private void onProgress(Transfer from, int percent) {
        // Drops progress from a cancelled or replaced transfer, whose updates may still be queued
        // on the main looper.
        if (from == transfer) {
            progress = percent;
            listener.onDownloadProgress(percent);
        }
    }

    private void onEnd(Transfer from, boolean finished) {
        if (from != transfer) {
            return;
        }
        transfer = null;
        // Success pins progress at 100 and failure resets it to 0, so getProgress agrees with the
        // new state.
        if (finished) {
            state = DownloadState.FINISHED;
            progress = 100;
            listener.onDownloadFinished();
        } else {
            state = DownloadState.ERROR;
            progress = 0;
            listener.onDownloadError();
        }
    }

    /** One download: into a ".part" file beside the target, moved over it when complete. */
    private final class Transfer implements Runnable {
        final String url;
        final File target;
        final File partFile;
        /**
         * Volatile because cancel writes it on the caller's thread while run reads it on the pool
         * thread.
         */
        volatile boolean cancelled;

        Transfer(String url, File target) {
            this.url = url;
            this.target = target;
            this.partFile = new File(target.getPath() + ".part");
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15_000);
                connection.setReadTimeout(15_000);
                int status = connection.getResponseCode();
                // Accepts any 2xx status: 200 / 100 gives 2 and passes, while 404 gives 4 and
                // becomes an IOException handled below.
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status);
                }
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int reported = 0;
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // For a 300,000-byte body, 150,000 bytes done gives 150000 * 100 / 300000
                        // = 50; when the length is unknown, every percent stays 0.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Only a change of whole percent is posted, so the main thread gets at
                        // most about a hundred progress messages per download.
                        if (percent != reported) {
                            reported = percent;
                            mainHandler.post(() -> onProgress(this, percent));
                        }
                    }
                }
                // A cancelled transfer posts no end callback, because cancel already reset the
                // state and told the listener.
                if (cancelled) {
                    partFile.delete();
                    return;
                }
                // The old APK is deleted first so that an existing file can't get in the way of
                // renameTo.
                target.delete();
                if (!partFile.renameTo(target)) {
                    throw new IOException("cannot move " + partFile + " to " + target);
                }
                mainHandler.post(() -> onEnd(this, true));
            } catch (IOException | RuntimeException ex) {
                partFile.delete();
                TapADLogger.e("download of " + url + " failed: " + ex);
                mainHandler.post(() -> onEnd(this, false));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
