/*
 * Shows the bottom card of an interstitial ad: title, description, icon, score, app links, ad logo
 * and one interaction button whose label, colours and shake icon follow the install and download
 * state of the advertised app. render must run first, because it sets adInfo and a
 * DownloadPresenter that updateInteractionLayout, onInteractionButtonClick and initShake all read.
 * Taps on the button, taps on the hot zone and shakes all go to onInteractionButtonClick with
 * click ids 0, 1 and 2. That method reports the click, then launches the installed app, starts,
 * installs or re-downloads the APK through the presenter, or opens a link. Presenter callbacks and
 * initShake feed back into updateInteractionLayout, which redraws the button and starts or stops
 * the ShakeController.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import java.io.File;
import java.text.DecimalFormat;

/**
 * Every constructor inflates the layout through initView, so the child view fields are filled on
 * construction, while the ad data stays empty until render is called.
 */
public class BottomInterstitialView extends RelativeLayout {

    /**
     * Child views are looked up once in initView and reused by render and updateInteractionLayout
     * on every redraw.
     */
    private TextView bottomSquareBannerInteractionTextView;
    private ProgressBar bottomSquareBannerDownloadProgressBar;
    private RelativeLayout bottomSquareBannerScoreRelativeLayout;
    private TextView bottomSquareBannerRealScoreTextView;
    private TextView bottomSquareBannerDescribeTextView;
    private TextView bottomSquareBannerPrivacyTextView;
    private TextView bottomSquareBannerPermissionTextView;
    private FrameLayout bottomSquareBannerDownloadFrameLayout;
    private TextView bottomSquareBannerPrivacyVersionTextView;
    private TextView bottomSquareBannerSupplierTextView;
    private TextView bottomSquareBannerAdLogoTextView;
    private ImageView bottomSquareBannerAdLogoImageView;
    private RelativeLayout bottomSquareBannerRelativeLayout;
    private HotZoneFrameLayout bottomSquareBannerViewHotZoneFrameLayout;

    /**
     * Holds null until render, which either builds a presenter with this view's listener or stores
     * the one the caller passed in.
     */
    DownloadPresenter downloadPresenter;
    private AdInfo adInfo;
    /**
     * True only when render found shake enabled for the button, and cleared when the controller
     * reports shake unavailable; updateInteractionLayout needs it together with its own local flag
     * of the same name.
     */
    private boolean shakeEnable = false;
    /**
     * Once set by destroy it is never cleared here, so every later updateInteractionLayout call
     * stops the shake controller instead of starting it.
     */
    private boolean isDestroyed = false;
    /**
     * Both icons are built only in render when shake is enabled; while they are null,
     * updateInteractionLayout draws no shake icon.
     */
    private Drawable whiteShakeDrawable;
    private Drawable greenShakeDrawable;
    /**
     * Created lazily in initShake and then reused; while it is null, updateInteractionLayout skips
     * both start and stop.
     */
    private ShakeController shakeController;
    private ShakeDetector shakeDetector;

    //~ Constructor area.
    //-------------------------------------------------------------------------------------------

    public BottomInterstitialView(Context context) {
        // Each of the four constructors passes its arguments to the matching RelativeLayout
        // constructor and then inflates the same layout.
        super(context);
        this.initView();
    }

    public BottomInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public BottomInterstitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    public BottomInterstitialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView();
    }

    //~ initialization area.
    //-------------------------------------------------------------------------------------------

    private void initDownloadPresenter(Activity context, AdInfo adInfo) {
        // Callbacks for active download work pass false so shake is not restarted mid-download.
        // The other callbacks pass true. The onDownloadFinished() callback moves straight on to
        // install without waiting for a tap.
        this.downloadPresenter = new DownloadPresenter(context, new DownloadPresenter.Listener() {
            @Override
            public void onDownloadStarted() {
                TapADLogger.d("downloadStart---");
                // 更新互动处布局
                updateInteractionLayout(false);
            }

            @Override
            public void onDownloadProgress(int progress) {
                TapADLogger.d("updateDownloadProgress:" + progress);
                // 更新互动处布局
                updateInteractionLayout(false);
            }

            @Override
            public void onDownloadFinished() {
                // 更新互动处布局
                updateInteractionLayout(false);
                // 触发安装
                downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
            }

            @Override
            public void onInstallStarted() {
                // 更新互动处布局
                updateInteractionLayout(true);
            }

            @Override
            public void onDownloadCancelled() {
                // 更新互动处布局
                updateInteractionLayout(true);
            }

            @Override
            public void onDownloadError() {
                // 更新互动处布局
                TapADLogger.d("downloadError");
                updateInteractionLayout(true);
            }

        });
    }

    private void initView() {
        // Passing this as the parent attaches the inflated layout to this view, so the lookups
        // below search its tree; a missing id leaves its field null and fails on first use.
        View root = inflate(getContext(), R.layout.tapad_view_interstitial_h400, this);
        bottomSquareBannerInteractionTextView = root.findViewById(R.id.bottomSquareBannerInteractionTextView);
        bottomSquareBannerDownloadProgressBar = root.findViewById(R.id.bottomSquareBannerDownloadProgressBar);
        bottomSquareBannerScoreRelativeLayout = root.findViewById(R.id.bottomSquareBannerScoreRelativeLayout);
        bottomSquareBannerRealScoreTextView = root.findViewById(R.id.bottomSquareBannerRealScoreTextView);
        bottomSquareBannerDescribeTextView = root.findViewById(R.id.describeTextView);
        bottomSquareBannerPrivacyTextView = root.findViewById(R.id.privacyTextView);
        bottomSquareBannerPermissionTextView = root.findViewById(R.id.permissionTextView);
        bottomSquareBannerDownloadFrameLayout = root.findViewById(R.id.bottomSquareBannerDownloadFrameLayout);
        bottomSquareBannerPrivacyVersionTextView = root.findViewById(R.id.privacyVersionTextView);
        bottomSquareBannerSupplierTextView = root.findViewById(R.id.supplierTextView);
        bottomSquareBannerAdLogoTextView = root.findViewById(R.id.bottomSquareBannerAdLogoTextView);
        bottomSquareBannerAdLogoImageView = root.findViewById(R.id.bottomSquareBannerAdLogoImageView);
        bottomSquareBannerRelativeLayout = root.findViewById(R.id.bottomSquareBannerRelativeLayout);
        bottomSquareBannerViewHotZoneFrameLayout = root.findViewById(R.id.bottomSquareBannerViewHotZoneFrameLayout);
    }

    //~ public function area.
    //-------------------------------------------------------------------------------------------

    /**
     * 销毁
     */
    public void destroy() {
        // The flag is set before stopping, so a presenter callback that arrives later cannot start
        // shake detection again.
        this.isDestroyed = true;
        this.destroyShake();
    }

    /**
     * 销毁摇一摇
     */
    public void destroyShake() {
        // Failures from stop are caught and printed, so destroy and onDetachedFromWindow never
        // throw from here.
        if (this.shakeController != null) {
            try {
                this.shakeController.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null until render has run; after that it is the presenter built by this view or the
     * one render received.
     */
    public DownloadPresenter getDownloadPresenter() {
        return downloadPresenter;
    }

    /**
     * 初始化摇一摇
     *
     * @param interactionInfo 交互信息
     */
    public void initShake(Activity activity, InteractionInfo interactionInfo) {
        // When the interaction info does not enable shake, the call does nothing: no controller,
        // no detector and no layout update.
        boolean shakeable = InteractionUtils.isShakeEnabled(interactionInfo);
        if (shakeable) {
            if (this.shakeController == null) {
                // The controller is built once and reused on later calls. Its onShakeUnavailable()
                // callback turns off the shake icon for later updates, and onShake() is handled as
                // a click with id 2.
                this.shakeController = new ShakeController(activity, new ShakeListener() {
                    @Override
                    public void onShakeUnavailable() {
                        shakeEnable = false;
                    }

                    @Override
                    public void onShake() {
                        onInteractionButtonClick(activity, 2);
                    }
                });
            }
            // The angle is applied only when the detector is first built, and it comes from the
            // adInfo field, not the interactionInfo parameter. render must therefore have run. A
            // non-positive angle such as 0 leaves the detector's default in place.
            if (this.shakeDetector == null) {
                this.shakeDetector = new ShakeDetector();
                float shakeAngle = adInfo.btnInteractionInfo.extractShakeAngle();
                if (shakeAngle > 0) {
                    shakeDetector.setAngle(shakeAngle);
                }
            }
            // 更新状态
            this.updateInteractionLayout(true);
        }
    }

    // ~ override function area.
    // -------------------------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Detaching stops the controller but keeps it, so after reattaching shake resumes only
        // when updateInteractionLayout is called again with true.
        this.destroyShake();
    }

    /**
     * 点击互动
     */
    public void onInteractionButtonClick(Activity context, int clickId) {
        // The click is reported before any action, tagged with the click area id from the caller:
        // 0 for the button, 1 for the hot zone and 2 for a shake.
        ClickReporter.getInstance().report(ClickMonitorUtils.withClickArea(this.adInfo.clickMonitorUrls, clickId));

        InteractionInfo interactionInfo = this.adInfo.btnInteractionInfo;
        // Type 1 is the app download flow; any other type opens the interaction link and passes
        // the deeplink monitor URLs.
        if (interactionInfo.interactionType == 1) {
            // The installed check comes first, so an installed app is launched whatever the
            // presenter state is.
            boolean apkInstalled = PackageUtils.isInstalled(context, this.adInfo.appInfo.packageName);
            if (apkInstalled) {
                boolean opened = PackageUtils.launch(context, this.adInfo.appInfo.packageName);
                if (!opened) {
                    TapADLogger.d("BottomBannerView 打开异常");
                }
            } else {
                DownloadPresenter.DownloadState downloadState = this.downloadPresenter.getState();
                // From DEFAULT or ERROR a fresh download starts; the layout is redrawn first, and
                // the presenter callbacks redraw it again as the download runs.
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    // 更新互动处布局
                    updateInteractionLayout(true);
                    // 触发下载
                    this.downloadPresenter.execute(new DownloadPresenter.Start(this.adInfo));
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    // A tap while downloading does nothing; a download is cancelled only through
                    // the download frame's listener set in render.
                    return;
                } else {
                    // Any other state means the download went past STARTED, so the APK file on
                    // disk decides between installing and downloading again.
                    File file = ApkFiles.apkFile(getContext(), this.adInfo);
                    if (file.exists()) {
                        // 更新互动处布局
                        updateInteractionLayout(false);
                        // 触发安装
                        this.downloadPresenter.execute(new DownloadPresenter.Install(this.adInfo));
                    } else {
                        // The file is missing here even though the state says the download got
                        // past STARTED, so a DownloadPresenter.Redownload request is sent instead
                        // of installing.
                        this.downloadPresenter.execute(new DownloadPresenter.Redownload(this.adInfo));
                    }
                }
            }
        } else {
            LinkOpener.open(context, interactionInfo, adInfo.openDeeplinkMonitorUrls);
        }
    }

    /**
     * 渲染
     *
     * @param adInfo 广告信息
     */
    public void render(Activity activity, AdInfo adInfo, DownloadPresenter presenter) {
        // An unusable activity fails before any field is touched, so a rejected call leaves the
        // view as it was.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new AdException(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(),
                    ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.toString());
        }

        // This decides whether the shake icons are built below; the controller itself is only
        // created later by initShake.
        this.shakeEnable = InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo);

        if (this.shakeEnable) {
            // Each copy is mutated so that tinting one green and the other white does not change
            // the other or the shared resource state; both are bounded to a 20dp square.
            this.greenShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            greenShakeDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 20.0f), DisplayUtils.dp2px(getContext(), 20.0f));
            greenShakeDrawable.setTint(getResources().getColor(R.color.tapad_color_green));
            this.whiteShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            whiteShakeDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 20.0f), DisplayUtils.dp2px(getContext(), 20.0f));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }
        // The listener from initDownloadPresenter is attached only to presenters built here;
        // providePresenter just stores the caller's presenter.
        if (presenter == null) {
            this.initDownloadPresenter(activity, adInfo);
        } else {
            this.providePresenter(presenter);
        }

        // adInfo must be set before updateInteractionLayout below, which reads its button
        // interaction info and app info.
        this.adInfo = adInfo;

        // 1.设置标题
        TextView titleTextView = findViewById(R.id.bottomSquareBannerTitleTextView);
        titleTextView.setText(adInfo.materialInfo.title);
        // 2.设置描述
        TextView descriptionTextView = findViewById(R.id.bottomSquareBannerDescriptionTextView);
        descriptionTextView.setText(adInfo.materialInfo.description);
        // 3.设置图标
        ImageView iconImageView = findViewById(R.id.bottomSquareBannerIconImageView);
        // Glide is tied to the activity, so the icon load follows that activity's lifecycle.
        Glide.with(activity).load(adInfo.appInfo.appIconImage.imageUrl).into(iconImageView);
        // 更新互动处布局
        this.updateInteractionLayout(true);

        // The download frame is visible only while the state is STARTED, so this tap cancels a
        // running download.
        this.bottomSquareBannerDownloadFrameLayout.setOnClickListener(view -> {
            if (this.downloadPresenter != null) {
                TapADLogger.e("downloadPresenter.cancel");
                this.downloadPresenter.execute(new DownloadPresenter.Cancel());
            }
        });

        this.bottomSquareBannerInteractionTextView.setOnClickListener(v -> onInteractionButtonClick(activity, 0));

        // A tap elsewhere on the card reports with the view interaction info and opens its link,
        // and does not enter the download flow.
        this.bottomSquareBannerRelativeLayout.setOnClickListener(view -> {
            ClickReporter.getInstance().report(adInfo.clickMonitorUrls, adInfo.viewInteractionInfo);
            LinkOpener.open(activity, adInfo.viewInteractionInfo, adInfo.openDeeplinkMonitorUrls);
        });

        // The score row shows only for a positive score; the "#.0" pattern keeps one decimal
        // place, so 8.66 becomes "8.7" and 0.5 becomes ".5".
        this.bottomSquareBannerScoreRelativeLayout.setVisibility(adInfo.appInfo.tapScore > 0 ? View.VISIBLE : View.GONE);

        if (adInfo.appInfo.tapScore > 0) {
            // 真实评分
            try {
                DecimalFormat dec = new DecimalFormat("#.0");
                String realScore = dec.format(adInfo.appInfo.tapScore);
                this.bottomSquareBannerRealScoreTextView.setText(realScore);
            } catch (Exception e) {
            }
        }

        // TextUtils.isEmpty treats null and "" alike, hiding the link text in both cases; the
        // listener is set anyway but a hidden view takes no taps.
        this.bottomSquareBannerDescribeTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appDescUrl) ? View.GONE : View.VISIBLE);
        this.bottomSquareBannerDescribeTextView.setOnClickListener(view -> {
            LinkOpener.open(activity, adInfo.appInfo.appDescUrl);
        });

        this.bottomSquareBannerPrivacyTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPrivacyPolicy) ? View.GONE : View.VISIBLE);
        this.bottomSquareBannerPrivacyTextView.setOnClickListener(view -> {
            LinkOpener.open(activity, adInfo.appInfo.appPrivacyPolicy);
        });

        this.bottomSquareBannerPermissionTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPermissionsLink) ? View.GONE : View.VISIBLE);
        this.bottomSquareBannerPermissionTextView.setOnClickListener(view -> {
            LinkOpener.open(activity, adInfo.appInfo.appPermissionsLink);
        });

        // The version goes into a string resource template; with no version the text is set to
        // empty so earlier content is cleared.
        if ((adInfo.appInfo.appVersion != null) && adInfo.appInfo.appVersion.length() > 0) {
            String versionTitle = String.format(getResources().getString(R.string.tapad_ad_version_title), adInfo.appInfo.appVersion);
            this.bottomSquareBannerPrivacyVersionTextView.setText(versionTitle);
        } else {
            this.bottomSquareBannerPrivacyVersionTextView.setText("");
        }

        if (adInfo.appInfo.appDeveloper != null && adInfo.appInfo.appDeveloper.length() > 0) {
            this.bottomSquareBannerSupplierTextView.setText(adInfo.appInfo.appDeveloper);
        } else {
            this.bottomSquareBannerSupplierTextView.setText("");
        }

        // bottomSquareBannerAdLogoTextView
        String defaultText = getResources().getString(R.string.tapad_str_ads);
        // A custom logo title is used only when it is 1 to 4 characters long; "AD" is shown, while
        // a 9-character title falls back to the default ads string.
        String logoTitle = (adInfo.logoInfo.logoTitle != null && adInfo.logoInfo.logoTitle.length() > 0 && adInfo.logoInfo.logoTitle.length() < 5) ? adInfo.logoInfo.logoTitle : defaultText;
        this.bottomSquareBannerAdLogoTextView.setText(logoTitle);

        // bottomSquareBannerAdLogoImageView
        bottomSquareBannerAdLogoImageView.setVisibility(adInfo.logoInfo.logoStatus == 1 ? View.VISIBLE : View.GONE);

        // 热区
        boolean isHotZone = InteractionUtils.isHotZoneEnabled(adInfo.btnInteractionInfo);
        // The hot zone shows only when enabled, and only then gets a listener that sends click id
        // 1.
        this.bottomSquareBannerViewHotZoneFrameLayout.setVisibility(isHotZone ? View.VISIBLE : View.GONE);

        if (isHotZone) {
            this.bottomSquareBannerViewHotZoneFrameLayout.setOnClickListener(v -> {
                onInteractionButtonClick(activity, 1);
            });
        }
    }

    /**
     * 更新互动处布局
     *
     * @param invokeLoadInteractionAd 是否启动摇一摇监听
     */
    public void updateInteractionLayout(boolean invokeLoadInteractionAd) {
        // This local flag shadows the field and means the current button state allows the shake
        // icon; the field means the ad supports shake.
        boolean shakeEnable = false;
        Drawable shakeDrawable = this.whiteShakeDrawable;

        // Type 1 ads show download, install or open states; every other type shows a single
        // open-style button.
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = this.downloadPresenter.getState();
            // 优先判定是否已安装
            if (downloadState != DownloadPresenter.DownloadState.STARTED
                    && PackageUtils.isInstalled(getContext(), this.adInfo.appInfo.packageName)) {
                // Installed and not downloading shows the open label in green on a light
                // background, with the green shake icon.
                this.bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                this.bottomSquareBannerDownloadFrameLayout.setVisibility(View.GONE);
                this.bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                this.bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
                shakeEnable = true;
                shakeDrawable = this.greenShakeDrawable;
            } else {
                // Not installed, or a download running, uses white text on a green background and
                // the white shake icon.
                this.bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                this.bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));
                shakeDrawable = this.whiteShakeDrawable;
                int downloadProgress = this.downloadPresenter.getProgress();

                if (downloadState == DownloadPresenter.DownloadState.DEFAULT || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    // The size is shown only when apkSize is positive and appSize passes
                    // SizeTextUtils.isShowable. Otherwise the plain download label is used.
                    if (this.adInfo.appInfo.apkSize > 0 && SizeTextUtils.isShowable(this.adInfo.appInfo.appSize)) {
                        // The size text is the appSize string formatted into the
                        // download-with-size template.
                        this.bottomSquareBannerInteractionTextView.setText(String.format(getContext().getString(R.string.tapad_banner_download_with_size), this.adInfo.appInfo.appSize));
                    } else {
                        this.bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    }
                    this.bottomSquareBannerDownloadFrameLayout.setVisibility(View.GONE);
                    this.bottomSquareBannerInteractionTextView.setVisibility(View.VISIBLE);
                    shakeEnable = true;
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    this.bottomSquareBannerDownloadFrameLayout.setVisibility(View.VISIBLE);
                    // The bar never shows less than MIN_PROGRESS: progress 3 displays as 10, while
                    // 57 stays 57.
                    this.bottomSquareBannerDownloadProgressBar.setProgress(Math.max(downloadProgress, MIN_PROGRESS));
                    // The local shake flag stays false while downloading, so no icon is drawn and
                    // the controller is stopped below.
                    this.bottomSquareBannerInteractionTextView.setVisibility(View.GONE);
                } else {
                    // Any state other than DEFAULT, ERROR or STARTED shows the install label with
                    // shake allowed.
                    this.bottomSquareBannerDownloadFrameLayout.setVisibility(View.GONE);
                    this.bottomSquareBannerInteractionTextView.setVisibility(View.VISIBLE);
                    this.bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                    shakeEnable = true;
                }
            }
        } else {
            // For non-download ads the button text is btnName when it is non-empty, else the
            // default open string.
            shakeEnable = true;
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                this.bottomSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                this.bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }

        // The icon needs five things at once: the state allows it, the ad supports shake, adInfo
        // exists, an icon was built, and the interaction info still enables shake.
        if (shakeEnable && this.shakeEnable && this.adInfo != null && shakeDrawable != null && InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            // 如果支持摇一摇
            MarginImageSpan imageSpan = new MarginImageSpan(shakeDrawable, DynamicDrawableSpan.ALIGN_BOTTOM, DisplayUtils.dp2px(getContext(), 4.0f));
            // The "$" is a placeholder covered by the image span over index 0 to 1, so "Download"
            // becomes icon plus "Download". Each path that reaches here set fresh text above, so
            // icons never pile up across redraws.
            SpannableString spannableString = new SpannableString("$" + this.bottomSquareBannerInteractionTextView.getText().toString());
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.bottomSquareBannerInteractionTextView.setText(spannableString);

            // Before initShake has created a controller only the icon is shown and no sensor work
            // starts.
            if (this.shakeController == null) {
                return;
            }

            // Shake detection runs only while the view is visible, the caller passes true and
            // destroy has not been called; download progress callbacks pass false and so stop it.
            if (getVisibility() == View.VISIBLE && invokeLoadInteractionAd && !this.isDestroyed) {
                this.shakeController.start(this.shakeDetector);
            } else {
                this.shakeController.stop();
            }
        } else {
            if (this.shakeController == null) {
                return;
            }

            // Whenever the icon is not allowed, detection is stopped so a shake cannot fire a
            // click in that state.
            this.shakeController.stop();
        }
    }

    /**
     * Only stores the reference; render calls it when the caller supplies a presenter.
     */
    private void providePresenter(DownloadPresenter presenter) {
        this.downloadPresenter = presenter;
    }

    //~ Data model of the Constant area.
    //-------------------------------------------------------------------------------------------

    public static final int MIN_PROGRESS = 10;
}
