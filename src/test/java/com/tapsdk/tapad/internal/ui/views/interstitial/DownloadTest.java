/*
 * Drives the download flow through the four interstitial views. Each test taps the label, waits
 * for the installer intent, and checks the state, label text, progress frame and files on disk.
 * The APK body is served from the test base's bodies under /app.apk, and Robolectric's record of
 * started activities catches installer launches.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.ApkFiles;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.DownloadPresenter.DownloadState;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Download and install the advertised app. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ViewTestBase {
    /**
     * 300,000 bytes take dozens of 8 KB reads, so progress passes through many percentages.
     */
    private final byte[] apk = new byte[300_000];

    private byte[] serveApk() {
        // A fixed seed gives the same bytes on every run, so a byte mismatch points at the copy,
        // not the data.
        new Random(7).nextBytes(apk);
        bodies.put("/app.apk", apk);
        return apk;
    }

    private File apkFile(AdInfo ad) {
        return ApkFiles.apkFile(activity, ad);
    }

    /** Waits for the install request and checks it names the APK's file. */
    private void awaitInstall(AdInfo ad) throws Exception {
        // A one-slot array because the polling lambda can't assign a local variable; it carries
        // the found intent out.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertEquals(Uri.fromFile(apkFile(ad)), started[0].getData());
    }

    @Test
    public void tapDownloadsTheAppWithProgressAndHandsItToTheInstaller() throws Exception {
        serveApk();
        AdInfo ad = ad(1);
        BottomInterstitialView view = new BottomInterstitialView(activity);
        view.render(activity, ad, null);
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        // Checked straight after the tap, without waiting: the progress frame is up and the label
        // is hidden.
        assertTrue(shown(view, R.id.bottomSquareBannerDownloadFrameLayout));
        assertFalse(shown(view, R.id.bottomSquareBannerInteractionTextView));
        ProgressBar bar = view.findViewById(R.id.bottomSquareBannerDownloadProgressBar);
        // The bar already shows at least MIN_PROGRESS straight after the tap.
        assertTrue(bar.getProgress() >= BottomInterstitialView.MIN_PROGRESS);
        awaitInstall(ad);
        // Identical bytes show that the .part file was completed and renamed whole onto the APK
        // path.
        assertArrayEquals(apk, Files.readAllBytes(apkFile(ad).toPath()));
        assertEquals("Install", text(view, R.id.bottomSquareBannerInteractionTextView));
    }

    @Test
    public void aServerErrorBringsTheDownloadLabelBackAndASecondTapRetries() throws Exception {
        serveApk();
        AdInfo ad = ad(1);
        ad.appInfo.downloadUrl = url("/error/app.apk");
        RightInterstitialView view = new RightInterstitialView(activity);
        view.render(activity, ad, null);
        view.findViewById(R.id.rightSquareBannerInteractionTextView).performClick();
        DownloadPresenter presenter = view.getDownloadPresenter();
        await(() -> presenter.getState() == DownloadState.ERROR);
        assertEquals("Download", text(view, R.id.rightSquareBannerInteractionTextView));
        assertFalse(shown(view, R.id.rightSquareBannerDownloadFrameLayout));
        // No file at all, because a failed transfer deletes its .part file and never renames it
        // onto the APK path.
        assertFalse(apkFile(ad).exists());
        // start refuses only STARTED, so a tap from ERROR runs a fresh transfer with the working
        // URL.
        ad.appInfo.downloadUrl = url("/app.apk");
        view.findViewById(R.id.rightSquareBannerInteractionTextView).performClick();
        awaitInstall(ad);
    }

    @Test
    public void aTapOnTheProgressAreaCancels() throws Exception {
        serveApk();
        AdInfo ad = ad(1);
        InterstitialProtraitView view = new InterstitialProtraitView(activity);
        view.render(activity, ad, null, null);
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        view.findViewById(R.id.bottomSquareBannerDownloadFrameLayout).performClick();
        // cancel resets the state synchronously, before the background transfer has noticed its
        // flag.
        assertEquals(DownloadState.DEFAULT, view.getDownloadPresenter().getState());
        assertEquals("Download", text(view, R.id.bottomSquareBannerInteractionTextView));
        // Gives the transfer time to stop and post; idling the looper then runs anything it
        // posted, which the identity check must ignore.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(DownloadState.DEFAULT, view.getDownloadPresenter().getState());
        // No installer launch and no leftover .part file confirm that the cancelled transfer ended
        // quietly.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(apkFile(ad).getPath() + ".part").exists());
    }

    @Test
    public void aFinishedDownloadWhoseFileIsGoneDownloadsAgain() throws Exception {
        serveApk();
        AdInfo ad = ad(1);
        InterstitialLandscapeView view = new InterstitialLandscapeView(activity);
        view.render(activity, ad, null, null);
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        awaitInstall(ad);
        // Deleting the APK leaves the presenter FINISHED with no file, so the next tap must
        // download again instead of installing.
        assertTrue(apkFile(ad).delete());
        view.findViewById(R.id.bottomSquareBannerInteractionTextView).performClick();
        // STARTED right after the tap shows that a new transfer began instead of an install
        // intent.
        assertEquals(DownloadState.STARTED, view.getDownloadPresenter().getState());
        awaitInstall(ad);
        assertArrayEquals(apk, Files.readAllBytes(apkFile(ad).toPath()));
    }

    @Test
    public void theLabelCarriesTheSizeOnlyWhenThereIsOne() throws Exception {
        AdInfo ad = ad(1);
        ad.appInfo.apkSize = 25_300_000;
        ad.appInfo.appSize = "25.3MB";
        BottomInterstitialView view = new BottomInterstitialView(activity);
        view.render(activity, ad, null);
        assertEquals("Download (25.3MB)", text(view, R.id.bottomSquareBannerInteractionTextView));
        ad.appInfo.appSize = " ";
        view.render(activity, ad, null);
        assertEquals("Download", text(view, R.id.bottomSquareBannerInteractionTextView));
    }
}
