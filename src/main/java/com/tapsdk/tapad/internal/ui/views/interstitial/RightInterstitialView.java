/*
 * Renders an app-promotion interstitial: render() fills the title, icon, score, links, version,
 * developer and ad logo from an AdInfo, wires click listeners, and either takes a caller's
 * DownloadPresenter or builds one. The main button's label, colours and optional shake icon are
 * recomputed by updateInteractionLayout() from the presenter's download state and whether the app
 * is installed, and the presenter's listener callbacks call it after each download event. Button
 * taps, hot-zone taps and shakes all go through onInteractionButtonClick with a click-area code,
 * which reports the click and then launches, downloads, installs or opens a link. render() must
 * run before initShake() and updateInteractionLayout(), which read the adInfo, presenter and shake
 * fields it sets; destroy() and detaching stop the shake controller.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.internal.ApkFiles;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.animation.MarginImageSpan;
import com.tapsdk.tapad.internal.animation.ShakeController;
import com.tapsdk.tapad.internal.animation.ShakeDetector;
import com.tapsdk.tapad.internal.animation.ShakeListener;
import com.tapsdk.tapad.internal.p.LinkOpener;
import com.tapsdk.tapad.internal.s.ClickReporter;
import com.tapsdk.tapad.internal.ui.views.HotZoneFrameLayout;
import com.tapsdk.tapad.internal.utils.ClickMonitorUtils;
import com.tapsdk.tapad.internal.utils.DisplayUtils;
import com.tapsdk.tapad.internal.utils.InteractionUtils;
import com.tapsdk.tapad.internal.utils.PackageUtils;
import com.tapsdk.tapad.internal.utils.SizeTextUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.text.DecimalFormat;

/**
 * Renders one ad at a time; calling render() again replaces adInfo and the listeners.
 */
public class RightInterstitialView extends RelativeLayout {

    /**
     * Lower bound for the progress bar while a download is STARTED, so the bar is never empty: a
     * reported progress of 3 shows 10, and 40 shows 40.
     */
    public static final int MIN_PROGRESS = 10;

    private TextView rightSquareBannerInteractionTextView;
    private FrameLayout rightSquareBannerDownloadFrameLayout;
    private ProgressBar rightSquareBannerDownloadProgressBar;
    private TextView rightSquareBannerDescribeTextView;
    private TextView rightSquareBannerRealScoreTextView;
    private TextView rightSquareBannerPrivacyTextView;
    private TextView rightSquareBannerPermissionTextView;
    private FrameLayout rightSquareBannerInteractionFrameLayout;
    private TextView rightSquareBannerPrivacyVersionTextView;
    private TextView rightSquareBannerSupplierTextView;
    private TextView rightSquareAdLogoTextView;
    private ImageView rightSquareAdLogoImageView;
    private RelativeLayout rightSquareBannerAdsRelativeLayout;
    private LinearLayout rightBannerMasterLinearLayout;
    private RelativeLayout rightSquareBannerScoreRelativeLayout;
    private HotZoneFrameLayout rightSquareBannerHotZoneFrameLayout;

    public RightInterstitialView(Context context) {
        super(context);
        initView();
    }

    public RightInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RightInterstitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RightInterstitialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Either supplied to render() by the caller and shared with it, or built by
     * initDownloadPresenter(); updateInteractionLayout() and the click path read its state, so it
     * must be set before they run.
     */
    DownloadPresenter downloadPresenter;
    /**
     * Set by render() from the button's interaction info and switched to FALSE by
     * onShakeUnavailable(); updateInteractionLayout() unboxes it, so render() has to have run
     * first.
     */
    private Boolean shakeEnable;
    private AdInfo adInfo;
    private ShakeController shakeController;
    private ShakeDetector shakeDetector;
    /**
     * Both shake icons are created only when shake is enabled; otherwise they stay null and
     * updateInteractionLayout() draws no icon.
     */
    private Drawable whiteShakeDrawable;
    private Drawable greenShakeDrawable;

    /**
     * Inflates the layout with this view as parent and caches the children that later methods
     * update; every constructor calls it, and the title, description and icon views are looked up
     * in render() instead.
     */
    private void initView() {
        View root = inflate(getContext(), R.layout.tapad_view_interstitial_w320, this);
        rightSquareBannerInteractionTextView = root.findViewById(R.id.rightSquareBannerInteractionTextView);
        rightSquareBannerDownloadProgressBar = root.findViewById(R.id.rightSquareBannerDownloadProgressBar);
        rightSquareBannerScoreRelativeLayout = root.findViewById(R.id.rightSquareBannerScoreRelativeLayout);
        rightSquareBannerRealScoreTextView = root.findViewById(R.id.rightSquareBannerRealScoreTextView);
        rightSquareBannerDescribeTextView = root.findViewById(R.id.describeTextView);
        rightSquareBannerPrivacyTextView = root.findViewById(R.id.privacyTextView);
        rightSquareBannerPermissionTextView = root.findViewById(R.id.permissionTextView);
        rightSquareBannerDownloadFrameLayout = root.findViewById(R.id.rightSquareBannerDownloadFrameLayout);
        rightBannerMasterLinearLayout = root.findViewById(R.id.rightBannerMasterLinearLayout);
        rightSquareBannerInteractionFrameLayout = root.findViewById(R.id.rightSquareBannerInteractionFrameLayout);
        rightSquareBannerPrivacyVersionTextView = root.findViewById(R.id.privacyVersionTextView);
        rightSquareBannerSupplierTextView = root.findViewById(R.id.supplierTextView);
        rightSquareAdLogoTextView = root.findViewById(R.id.rightSquareAdLogoTextView);
        rightSquareAdLogoImageView = root.findViewById(R.id.rightSquareAdLogoImageView);
        rightSquareBannerAdsRelativeLayout = root.findViewById(R.id.rightSquareBannerAdsRelativeLayout);
        rightSquareBannerHotZoneFrameLayout = root.findViewById(R.id.rightSquareBannerHotZoneFrameLayout);
    }

    public DownloadPresenter getDownloadPresenter() {
        return downloadPresenter;
    }

    /**
     * Used when render() receives a presenter, so this view reads the same download state as the
     * caller.
     */
    private void providePresenter(DownloadPresenter downloadPresenter) {
        this.downloadPresenter = downloadPresenter;
    }

    /**
     * Each listener event maps to one refresh: cancel, install start and error pass true so shake
     * may listen again, while start, progress and finish pass false. The adInfo parameter is
     * captured for the Install request sent after a finished download.
     */
    private void initDownloadPresenter(Activity activity, AdInfo adInfo) {
        downloadPresenter = new DownloadPresenter(activity, new DownloadPresenter.Listener() {
            @Override
            public void onDownloadCancelled() {
                updateInteractionLayout(true);
            }

            @Override
            public void onDownloadProgress(int progress) {
                TapADLogger.d("updateDownloadProgress:" + progress);
                updateInteractionLayout(false);
            }

            @Override
            public void onInstallStarted() {
                updateInteractionLayout(true);
            }

            @Override
            public void onDownloadStarted() {
                TapADLogger.d("downloadStart---");
                updateInteractionLayout(false);
            }

            @Override
            public void onDownloadFinished() {
                // Sends the same Install request as the click path does when the file already
                // exists.
                updateInteractionLayout(false);
                downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
            }

            @Override
            public void onDownloadError() {
                TapADLogger.d("downloadError");
                updateInteractionLayout(true);
            }
        });
    }

    /**
     * Set only by destroy() and never cleared; once true, updateInteractionLayout() stops the
     * shake controller instead of starting it.
     */
    private boolean isDestroyed = false;

    public void destroy() {
        isDestroyed = true;
        destroyShake();
    }

    /**
     * Only stops the controller; it is kept, so a later updateInteractionLayout() can start it
     * again unless destroy() has run. Failures from stop() are printed and swallowed.
     */
    public void destroyShake() {
        if (shakeController != null) {
            try {
                shakeController.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless shake is enabled for the given info. The controller and detector are
     * created once and reused; the tilt angle comes from this.adInfo, which render() sets, and is
     * applied only when positive, otherwise the detector keeps its own setting. The closing
     * refresh with true is what starts listening.
     */
    public void initShake(Activity activity, InteractionInfo interactionInfo) {
        if(InteractionUtils.isShakeEnabled(interactionInfo)) {
            if (shakeController == null) {
                shakeController = new ShakeController(activity, new ShakeListener() {
                    @Override
                    public void onShakeUnavailable() {
                        // Makes the next updateInteractionLayout() drop the icon and stop the
                        // controller.
                        shakeEnable = Boolean.FALSE;
                    }
                    @Override
                    public void onShake() {
                        // Code 2 marks a shake as the click area in the reported click.
                        onInteractionButtonClick(activity, 2);
                    }
                });
            }
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector();
                float shakeAngle = adInfo.btnInteractionInfo.extractShakeAngle();
                if (shakeAngle > 0) {
                    shakeDetector.setAngle(shakeAngle);
                }
            }
            updateInteractionLayout(true);
        }
    }

    /**
     * Stops listening but leaves isDestroyed false, so the view can resume shake listening if it
     * is attached and refreshed again.
     */
    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        destroyShake();
    }

    /**
     * type is the click-area code passed to the click monitor: 0 for the button, 1 for the hot
     * zone, 2 for a shake. The click is reported before any action, whatever its outcome.
     * interactionType 1 takes the app-download path; any other type opens the button's link.
     */
    public void onInteractionButtonClick(Activity activity, int type) {

        ClickReporter.getInstance().report(ClickMonitorUtils.withClickArea(adInfo.clickMonitorUrls, type));

        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        if (interactionInfo.interactionType == 1) {
            // An installed app is launched directly; a failed launch is only logged.
            if (PackageUtils.isInstalled(activity, adInfo.appInfo.packageName)) {
                boolean isOk = PackageUtils.launch(activity, adInfo.appInfo.packageName);
                if (!isOk) {
                    TapADLogger.d("RightBannerView 打开异常");
                }
            } else {
                DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
                // DEFAULT and ERROR start a new download, and STARTED is ignored. Any other state
                // requests Install if the file for this ad exists, and Redownload if it does not.
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    // The button is refreshed before Start; the presenter's listener then
                    // refreshes it again as the download moves on.
                    updateInteractionLayout(true);
                    downloadPresenter.execute(new DownloadPresenter.Start(adInfo));
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    // download already in progress
                } else {
                    // The file location comes from ApkFiles for this ad, so an earlier finished
                    // download can be installed without fetching again.
                    if (ApkFiles.apkFile(getContext(), adInfo).exists()) {
                        updateInteractionLayout(false);
                        downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
                    } else {
                        downloadPresenter.execute(new DownloadPresenter.Redownload(adInfo));
                    }
                }
            }
        } else {
            // Non-download buttons open the button's own link and pass the deeplink monitor URLs
            // along.
            LinkOpener.open(activity, interactionInfo, adInfo.openDeeplinkMonitorUrls);
        }
    }

    /**
     * Throws AdException before touching any view if the activity is null, finishing or destroyed.
     * Shake flags and icons, then the presenter, then adInfo must all be set before the first
     * updateInteractionLayout() call, which reads every one of them.
     */
    public void render(Activity activity, AdInfo adInfo, DownloadPresenter downloadPresenter) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new AdException(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(),
                    ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.toString());
        }
        this.shakeEnable = InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo);
        if (this.shakeEnable) {
            // mutate() gives each copy its own drawable state, so tinting one green and the other
            // white does not change the other or the shared resource. The 20dp bounds are required
            // because an image span draws the drawable at its bounds.
            greenShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            greenShakeDrawable.setBounds(0, 0,
                    DisplayUtils.dp2px(getContext(), 20),
                    DisplayUtils.dp2px(getContext(), 20));
            greenShakeDrawable.setTint(getResources().getColor(R.color.tapad_color_green));

            whiteShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            whiteShakeDrawable.setBounds(0, 0,
                    DisplayUtils.dp2px(getContext(), 20),
                    DisplayUtils.dp2px(getContext(), 20));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }

        if (downloadPresenter == null) {
            initDownloadPresenter(activity, adInfo);
        } else {
            providePresenter(downloadPresenter);
        }

        // Assigned only after the presenter is ready and before the first refresh, which reads it.
        this.adInfo = adInfo;
        TextView rightSquareBannerTitleTextView = findViewById(R.id.rightSquareBannerTitleTextView);
        rightSquareBannerTitleTextView.setText(adInfo.materialInfo.title);
        TextView rightSquareBannerDescriptionTextView = findViewById(R.id.rightSquareBannerDescriptionTextView);
        rightSquareBannerDescriptionTextView.setText(adInfo.materialInfo.description);

        ImageView rightSquareBannerIconImageView = findViewById(R.id.rightSquareBannerIconImageView);
        Glide.with(activity).load(adInfo.appInfo.appIconImage.imageUrl).into(rightSquareBannerIconImageView);

        this.updateInteractionLayout(true);

        // This frame is visible only while a download is STARTED, so tapping it cancels the
        // running download.
        rightSquareBannerDownloadFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadPresenter presenter = RightInterstitialView.this.downloadPresenter;
                if (presenter != null) {
                    presenter.execute(new DownloadPresenter.Cancel());
                }
            }
        });
        rightSquareBannerInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onInteractionButtonClick(activity, 0);
            }
        });

        // A tap on the ad body reports with the view interaction info and opens the view link; it
        // does not go through onInteractionButtonClick and never starts a download.
        rightSquareBannerAdsRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickReporter.getInstance().report(adInfo.clickMonitorUrls, adInfo.viewInteractionInfo);
                LinkOpener.open(activity, adInfo.viewInteractionInfo, adInfo.openDeeplinkMonitorUrls);
            }
        });

        // The score row appears only for a positive score.
        rightSquareBannerScoreRelativeLayout.setVisibility(adInfo.appInfo.tapScore > 0 ? VISIBLE : GONE);

        if (adInfo.appInfo.tapScore > 0) {
            try {
                // "#.0" keeps one decimal and drops a leading zero, e.g. 4.56 gives "4.6" and 0.5
                // gives ".5". Any formatting failure is swallowed and the layout's existing text
                // stays.
                String score = new DecimalFormat("#.0").format(adInfo.appInfo.tapScore);
                rightSquareBannerRealScoreTextView.setText(score);
            } catch (Exception exception) {
            }
        }

        // Each link label is hidden when its URL is null or empty; its listener is still set but
        // cannot be tapped while gone.
        rightSquareBannerDescribeTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appDescUrl) ? GONE : VISIBLE);
        rightSquareBannerDescribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appDescUrl);
            }
        });

        rightSquareBannerPrivacyTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPrivacyPolicy) ? GONE : VISIBLE);
        rightSquareBannerPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appPrivacyPolicy);
            }
        });

        rightSquareBannerPermissionTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPermissionsLink) ? GONE : VISIBLE);
        rightSquareBannerPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appPermissionsLink);
            }
        });

        // Runs once, on the first layout that gives the container a positive height, then removes
        // itself. If the interaction frame's top plus its height exceeds the container height, the
        // score row is hidden to free space: a frame at 180 with height 48 needs 228, so a 220
        // container hides the score.
        rightBannerMasterLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rightBannerMasterLinearLayout.getHeight() > 0) {
                    rightBannerMasterLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int expectedHeight = rightSquareBannerInteractionFrameLayout.getTop() + rightSquareBannerInteractionFrameLayout.getHeight();
                    int actualHeight = rightBannerMasterLinearLayout.getHeight();
                    if (actualHeight < expectedHeight) {
                        rightSquareBannerScoreRelativeLayout.setVisibility(GONE);
                    }
                }
            }
        });

        // A missing or empty version or developer clears the label, so text from a previous
        // render() does not remain.
        if (adInfo.appInfo.appVersion != null && adInfo.appInfo.appVersion.length() > 0) {
            String versionText = String.format(getResources().getString(R.string.tapad_ad_version_title), adInfo.appInfo.appVersion);
            rightSquareBannerPrivacyVersionTextView.setText(versionText);
        } else {
            rightSquareBannerPrivacyVersionTextView.setText("");
        }

        if (adInfo.appInfo.appDeveloper != null && adInfo.appInfo.appDeveloper.length() > 0) {
            rightSquareBannerSupplierTextView.setText(adInfo.appInfo.appDeveloper);
        } else {
            rightSquareBannerSupplierTextView.setText("");
        }

        // The logo image is shown only when logoStatus is 1.
        rightSquareAdLogoImageView.setVisibility(adInfo.logoInfo.logoStatus == 1 ? VISIBLE : GONE);

        // The server logo title replaces the default label only when it has 1 to 4 characters:
        // "AD" is used, while a 9-character title keeps the default.
        String text = getResources().getString(R.string.tapad_str_ads);
        if (adInfo.logoInfo.logoTitle != null && adInfo.logoInfo.logoTitle.length() > 0) {
            if (adInfo.logoInfo.logoTitle.length() < 5) {
                text = adInfo.logoInfo.logoTitle;
            }
        }
        rightSquareAdLogoTextView.setText(text);

        // The hot zone is shown and clickable only when enabled, and reports click-area code 1.
        boolean isHotZone = InteractionUtils.isHotZoneEnabled(adInfo.btnInteractionInfo);
        rightSquareBannerHotZoneFrameLayout.setVisibility(isHotZone ? VISIBLE : GONE);
        if (isHotZone) {
            rightSquareBannerHotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInteractionButtonClick(activity, 1);
                }
            });
        }

    }

    /**
     * Sets the button label, colours and visibility from the ad type and download state, then adds
     * or removes the shake icon and starts or stops the controller. startShake affects only the
     * controller, never the icon.
     */
    public void updateInteractionLayout(boolean startShake) {
        boolean start = true;
        Drawable drawable = whiteShakeDrawable;
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
            // STARTED takes priority over installed, so the progress bar stays visible during a
            // download even if the package is already present; otherwise an installed app gets the
            // light-green open button with the green icon.
            if (downloadState != DownloadPresenter.DownloadState.STARTED && PackageUtils.isInstalled(getContext(), adInfo.appInfo.packageName)) {
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                rightSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                rightSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
                drawable = greenShakeDrawable;
            } else {
                rightSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                rightSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
                drawable = whiteShakeDrawable;
                // The progress value is used only in the STARTED branch below.
                int progress = downloadPresenter.getProgress();
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    // The size label is used only when apkSize is positive and
                    // SizeTextUtils.isShowable accepts appSize; otherwise the plain download text
                    // is shown.
                    if (adInfo.appInfo.apkSize > 0 && SizeTextUtils.isShowable(adInfo.appInfo.appSize)) {
                        rightSquareBannerInteractionTextView.setText(String.format(getContext().getString(R.string.tapad_banner_download_with_size), adInfo.appInfo.appSize));
                    } else {
                        rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    }
                    rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    // Clearing start removes the shake icon and stops the controller while the
                    // progress bar replaces the button.
                    start = false;
                    rightSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                    rightSquareBannerDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                    rightSquareBannerInteractionTextView.setVisibility(GONE);
                } else {
                    rightSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    rightSquareBannerInteractionTextView.setVisibility(VISIBLE);
                    rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                }
            }
        } else {
            // Non-download buttons use btnName when present, else the default open label, with the
            // white icon.
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                rightSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                rightSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }

        // start is false only while a download is STARTED, so no shake icon is drawn during
        // progress. shakeEnable also turns FALSE once the controller's onShakeUnavailable()
        // callback fires.
        boolean shakeLoaded = start && shakeEnable && adInfo != null && drawable != null;
        if (shakeLoaded && InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            // the leading "$" is replaced by the shake icon span
            MarginImageSpan span = new MarginImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, DisplayUtils.dp2px(getContext(), 4));
            // Every branch that leaves start true sets the label text first, so the "$" is added
            // to fresh text and does not pile up across calls.
            SpannableString spannableString = new SpannableString("$" + rightSquareBannerInteractionTextView.getText().toString());
            spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rightSquareBannerInteractionTextView.setText(spannableString);

            // Without a controller, which only initShake() creates, the icon is drawn but nothing
            // listens.
            if (shakeController == null) {
                return;
            }

            // The detector is handed over only while the view is visible, startShake is true and
            // destroy() has not run. Any other case takes the same call that destroyShake() makes.
            if ((getVisibility() != VISIBLE) || !startShake || isDestroyed) {
                shakeController.stop();
            } else {
                shakeController.start(shakeDetector);
            }
        } else if (shakeController != null) {
            // When no icon is drawn, for instance while STARTED or after shake became unavailable,
            // any running controller is stopped.
            shakeController.stop();
        }
    }
}
