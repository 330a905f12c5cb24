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
 * Downloads the advertised app's APK over HTTP into {@link a#a} and hands it to the system package
 * installer. The transfer runs on a background thread; state changes and the listener's calls
 * happen on the main thread.
 */
public class DownloadPresenter {

    public enum DownloadState {
        DEFAULT, STARTED, ERROR, FINISHED
    }

    /**
     * Hears every state change, on the main thread.
     */
    public interface f {
        /** The download was cancelled; the state is DEFAULT again. */
        void a();

        /** The download got to this percentage. */
        void a(int progress);

        /** The APK was handed to the package installer. */
        void b();

        /** The download started. */
        void c();

        /** The download finished; the APK is in place. */
        void d();

        /** The download failed; the state is ERROR. */
        void e();
    }

    /** Download the ad's app. */
    public static class h implements b {
        final AdInfo adInfo;

        public h(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Download again: the state says finished but the file is gone. */
    public static class g extends h {
        public g(AdInfo adInfo) {
            super(adInfo);
        }
    }

    /** Install the downloaded APK. */
    public static class i implements b {
        final AdInfo adInfo;

        public i(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Cancel the running download. */
    public static class e implements b {
    }

    private static final ExecutorService TRANSFERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "tapad-download");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;
    private final f listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadState state = DownloadState.DEFAULT;
    private int progress;
    /** The running transfer; a cancelled or replaced one is no longer heard. */
    private Transfer transfer;

    public DownloadPresenter(Activity activity, f listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** The progress of the current download, 0 to 100. */
    public int b() {
        return progress;
    }

    public DownloadState c() {
        return state;
    }

    public void a(b request) {
        if (request instanceof h) {
            start(((h) request).adInfo);
        } else if (request instanceof i) {
            install(((i) request).adInfo);
        } else if (request instanceof e) {
            cancel();
        }
    }

    private void start(AdInfo adInfo) {
        if (state == DownloadState.STARTED) {
            return;
        }
        transfer = new Transfer(adInfo.appInfo.downloadUrl, a.a(activity, adInfo));
        state = DownloadState.STARTED;
        progress = 0;
        listener.c();
        TRANSFERS.execute(transfer);
    }

    private void cancel() {
        if (state != DownloadState.STARTED) {
            return;
        }
        transfer.cancelled = true;
        transfer.partFile.delete();
        transfer = null;
        state = DownloadState.DEFAULT;
        progress = 0;
        listener.a();
    }

    private void install(AdInfo adInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(a.a(activity, adInfo)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            TapADLogger.e("no package installer: " + ex);
        }
        listener.b();
    }

    private void onProgress(Transfer from, int percent) {
        if (from == transfer) {
            progress = percent;
            listener.a(percent);
        }
    }

    private void onEnd(Transfer from, boolean finished) {
        if (from != transfer) {
            return;
        }
        transfer = null;
        if (finished) {
            state = DownloadState.FINISHED;
            progress = 100;
            listener.d();
        } else {
            state = DownloadState.ERROR;
            progress = 0;
            listener.e();
        }
    }

    /** One download: into a ".part" file beside the target, moved over it when complete. */
    private final class Transfer implements Runnable {
        final String url;
        final File target;
        final File partFile;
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
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != reported) {
                            reported = percent;
                            mainHandler.post(() -> onProgress(this, percent));
                        }
                    }
                }
                if (cancelled) {
                    partFile.delete();
                    return;
                }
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
