/*
 * Checks what each of the four interstitial views shows after render, using the sample ad and the
 * loopback host from ViewTestBase. Views are attached to the activity first, then rendered; images
 * load over HTTP, so tests wait for a drawable before checking it. Shared checks cover the app
 * details and links all four views show. Further tests vary single AdInfo fields to pin the edge
 * rules: score rounding and hiding, the logo title fallback, empty or null links, a finishing
 * activity, and a right view too short for its score row.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each view shows the ad. */
@RunWith(RobolectricTestRunner.class)
public class ShowAdTest extends ViewTestBase {

    private <T extends View> T show(T view) {
        // Attaching the view puts it in the activity's window, so it is measured and laid out like
        // a real interstitial before render fills it.
        activity.setContentView(view);
        return view;
    }

    private void awaitImage(View root, int id) throws InterruptedException {
        ImageView image = root.findViewById(id);
        // Icon and cover arrive from the host on other threads, so a plain check right after
        // render could see no drawable yet.
        await(() -> image.getDrawable() != null);
    }

    /** What the four views show alike: version, developer, the three links, the download label. */
    private static void assertAppInfo(View view, int buttonId) {
        assertEquals("Version 1.2.3", text(view, R.id.privacyVersionTextView));
        assertEquals("Example Studio", text(view, R.id.supplierTextView));
        // All three links are shown because the sample ad gives each of them a URL.
        assertTrue(shown(view, R.id.describeTextView) && shown(view, R.id.privacyTextView) && shown(view, R.id.permissionTextView));
        assertEquals("Download", text(view, buttonId));
    }

    /** The cover (a wide PNG) is loaded at the ad's tall size, taller than wide. */
    private void assertTallCoverLoadsTall(View view) throws InterruptedException {
        awaitImage(view, R.id.adCoverImage);
        Drawable cover = ((ImageView) view.findViewById(R.id.adCoverImage)).getDrawable();
        // The host serves a 640×360 PNG. A drawable taller than wide therefore proves the loader
        // sized it from the ad's declared dimensions, not from the file.
        assertTrue("a tall cover loads tall", cover.getIntrinsicHeight() > cover.getIntrinsicWidth());
    }

    @Test
    public void bottomViewShowsTheAd() throws Exception {
        BottomInterstitialView view = show(new BottomInterstitialView(activity));
        view.render(activity, ad(1), null);
        awaitImage(view, R.id.bottomSquareBannerIconImageView);
        assertEquals("Space Game", text(view, R.id.bottomSquareBannerTitleTextView));
        assertEquals("Fly through space", text(view, R.id.bottomSquareBannerDescriptionTextView));
        // The sample score 8.56 is shown with one decimal, rounded to "8.6".
        assertEquals("8.6", text(view, R.id.bottomSquareBannerRealScoreTextView));
        assertTrue(shown(view, R.id.bottomSquareBannerScoreRelativeLayout));
        assertEquals("AD", text(view, R.id.bottomSquareBannerAdLogoTextView));
        assertTrue(shown(view, R.id.bottomSquareBannerAdLogoImageView));
        assertTrue(shown(view, R.id.bottomSquareBannerViewHotZoneFrameLayout));
        assertAppInfo(view, R.id.bottomSquareBannerInteractionTextView);
    }

    @Test
    public void rightViewShowsTheAd() throws Exception {
        RightInterstitialView view = show(new RightInterstitialView(activity));
        view.render(activity, ad(1), null);
        awaitImage(view, R.id.rightSquareBannerIconImageView);
        assertEquals("Space Game", text(view, R.id.rightSquareBannerTitleTextView));
        assertEquals("Fly through space", text(view, R.id.rightSquareBannerDescriptionTextView));
        assertEquals("8.6", text(view, R.id.rightSquareBannerRealScoreTextView));
        assertTrue(shown(view, R.id.rightSquareBannerScoreRelativeLayout));
        assertEquals("AD", text(view, R.id.rightSquareAdLogoTextView));
        assertTrue(shown(view, R.id.rightSquareAdLogoImageView));
        assertTrue(shown(view, R.id.rightSquareBannerHotZoneFrameLayout));
        assertAppInfo(view, R.id.rightSquareBannerInteractionTextView);
    }

    @Test
    public void portraitViewShowsTheAd() throws Exception {
        InterstitialProtraitView view = show(new InterstitialProtraitView(activity));
        AdInfo ad = ad(1);
        // Declares the cover as 360×640 while the served file stays 640×360, so the tall-cover
        // check below can tell which size was used.
        ad.materialInfo.imageInfoList.get(0).width = 360;
        ad.materialInfo.imageInfoList.get(0).height = 640;
        view.render(activity, ad, null, null);
        awaitImage(view, R.id.bottomSquareBannerIconImageView);
        assertTallCoverLoadsTall(view);
        assertEquals("Space Game", text(view, R.id.bottomSquareBannerTitleTextView));
        assertEquals("Fly through space", text(view, R.id.bottomSquareBannerDescriptionTextView));
        assertEquals("8.6", text(view, R.id.bottomSquareBannerRealScoreTextView));
        assertTrue(shown(view, R.id.hotZoneFrameLayout));
        assertAppInfo(view, R.id.bottomSquareBannerInteractionTextView);
    }

    @Test
    public void landscapeViewShowsTheAd() throws Exception {
        InterstitialLandscapeView view = show(new InterstitialLandscapeView(activity));
        // The landscape view is not checked for an icon or title, only the cover, the description
        // and the shared details.
        view.render(activity, ad(1), null, null);
        awaitImage(view, R.id.adCoverImage);
        assertEquals("Fly through space", text(view, R.id.bottomSquareBannerDescriptionTextView));
        assertTrue(shown(view, R.id.hotZoneFrameLayout));
        assertAppInfo(view, R.id.bottomSquareBannerInteractionTextView);
    }

    @Test
    public void landscapeViewLoadsATallCoverTall() throws Exception {
        InterstitialLandscapeView view = show(new InterstitialLandscapeView(activity));
        AdInfo ad = ad(1);
        // 600×900 is taller than wide, so the landscape view must also load a tall cover at the
        // ad's size.
        ad.materialInfo.imageInfoList.get(0).width = 600;
        ad.materialInfo.imageInfoList.get(0).height = 900;
        view.render(activity, ad, null, null);
        assertTallCoverLoadsTall(view);
    }

    @Test
    public void renderOnAFinishingActivityThrowsAndLeavesTheViewAsItWas() {
        BottomInterstitialView view = show(new BottomInterstitialView(activity));
        // Marks the activity as finishing while the view is still attached to it.
        activity.finish();
        try {
            view.render(activity, ad(1), null);
            fail("render on a finishing activity");
        } catch (AdException error) {
            // The error carries the invalid-container code, not a generic failure.
            assertEquals(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(), error.code);
        }
        // No download presenter and an empty title show the throw came before render touched
        // anything.
        assertNull(view.getDownloadPresenter());
        assertEquals("", text(view, R.id.bottomSquareBannerTitleTextView));
    }

    @Test
    public void scoreShowsOneDecimalAndHidesAtZero() {
        BottomInterstitialView view = show(new BottomInterstitialView(activity));
        AdInfo ad = ad(1);
        // 0.5 is shown as ".5": one decimal, with no leading zero.
        ad.appInfo.tapScore = 0.5f;
        view.render(activity, ad, null);
        assertEquals(".5", text(view, R.id.bottomSquareBannerRealScoreTextView));
        // The same view is rendered again with a zero score, which must hide the whole score row,
        // not show "0".
        ad.appInfo.tapScore = 0;
        view.render(activity, ad, null);
        assertFalse(shown(view, R.id.bottomSquareBannerScoreRelativeLayout));
    }

    @Test
    public void logoTitleFallsBackToTheDefaultUnlessOneToFourCharacters() {
        AdInfo ad = ad(1);
        // Nine characters is over the four-character limit, so the view falls back to its default
        // "Ad".
        ad.logoInfo.logoTitle = "SPONSORED";
        // logoStatus 0 hides the logo image, while the sample ad's status of 1 shows it.
        ad.logoInfo.logoStatus = 0;
        BottomInterstitialView bottom = show(new BottomInterstitialView(activity));
        bottom.render(activity, ad, null);
        assertEquals("Ad", text(bottom, R.id.bottomSquareBannerAdLogoTextView));
        assertFalse(shown(bottom, R.id.bottomSquareBannerAdLogoImageView));
        // An empty title also falls back to "Ad", here checked on the right view.
        ad.logoInfo.logoTitle = "";
        RightInterstitialView right = show(new RightInterstitialView(activity));
        right.render(activity, ad, null);
        assertEquals("Ad", text(right, R.id.rightSquareAdLogoTextView));
    }

    @Test
    public void linksWithoutUrlAndEmptyDetailsStayHidden() throws Exception {
        AdInfo ad = ad(1);
        // Null and empty strings are mixed on purpose: each must hide its link or leave its text
        // empty.
        ad.appInfo.appDescUrl = null;
        ad.appInfo.appPrivacyPolicy = "";
        ad.appInfo.appPermissionsLink = null;
        ad.appInfo.appVersion = "";
        ad.appInfo.appDeveloper = null;
        InterstitialLandscapeView view = show(new InterstitialLandscapeView(activity));
        view.render(activity, ad, null, null);
        assertFalse(shown(view, R.id.describeTextView) || shown(view, R.id.privacyTextView) || shown(view, R.id.permissionTextView));
        // Both details are joined, so this passes only if neither shows any text.
        assertEquals("", text(view, R.id.privacyVersionTextView) + text(view, R.id.supplierTextView));
    }

    @Test
    public void rightViewDropsTheScoreRowWhenSpaceRunsShort() throws Exception {
        RightInterstitialView view = new RightInterstitialView(activity);
        // A height of 200 pixels is too small for the full layout. The score row is then expected
        // to be hidden once layout has run, so the test waits rather than checking right after
        // render.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        view.render(activity, ad(1), null);
        await(() -> !shown(view, R.id.rightSquareBannerScoreRelativeLayout));
    }
}
