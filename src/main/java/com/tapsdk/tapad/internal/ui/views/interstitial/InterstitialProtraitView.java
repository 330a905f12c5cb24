/*
 * Renders a portrait interstitial ad card from an AdInfo and wires its taps to click reporting,
 * link opening, or downloading, installing and launching an app. render() must run first because
 * it stores the adInfo and DownloadPresenter that updateInteractionLayout and
 * onInteractionButtonClick read. initShake then builds the shake controller and detector.
 * DownloadPresenter callbacks call updateInteractionLayout, which redraws the button from the
 * download state and installed status and starts or stops shake listening. The button, the hot
 * zone and a shake all lead to onInteractionButtonClick with area indices 0, 1 and 2, while
 * detaching from the window or destroy() stops shake.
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
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.exceptions.AdException;
import com.tapsdk.tapad.f.d.ScreenUtils;
import com.tapsdk.tapad.internal.ApkFiles;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.animation.MarginImageSpan;
import com.tapsdk.tapad.internal.animation.ShakeController;
import com.tapsdk.tapad.internal.animation.ShakeDetector;
import com.tapsdk.tapad.internal.animation.ShakeListener;
import com.tapsdk.tapad.internal.p.LinkOpener;
import com.tapsdk.tapad.internal.s.ClickReporter;
import com.tapsdk.tapad.internal.ui.views.HotZoneFrameLayout;
import com.tapsdk.tapad.internal.utils.ActivityUtils;
import com.tapsdk.tapad.internal.utils.ClickMonitorUtils;
import com.tapsdk.tapad.internal.utils.DisplayUtils;
import com.tapsdk.tapad.internal.utils.InteractionUtils;
import com.tapsdk.tapad.internal.utils.PackageUtils;
import com.tapsdk.tapad.internal.utils.SizeTextUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * A RelativeLayout that inflates its own child layout in every constructor, so all child views
 * exist before render() fills them.
 */
public class InterstitialProtraitView extends RelativeLayout {
    /**
     * Lowest value the progress bar shows while downloading, so a tiny bar stays visible; a
     * reported progress of 3 is drawn as 10.
     */
    public static final int MIN_PROGRESS = 10;

    /**
     * Child views found once in initView and reused by render() and every redraw of the button.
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

    private RelativeLayout bottomSquareBannerRelativeLayout;
    private ImageView adCoverImageView;
    private HotZoneFrameLayout hotZoneFrameLayout;

    /**
     * Set by render(); updateInteractionLayout and onInteractionButtonClick read it, so neither
     * may run before render().
     */
    private AdInfo adInfo;
    private ShakeController shakeController;
    private ShakeDetector shakeDetector;
    /**
     * Set in render() from the button interaction, and cleared to FALSE when the shake controller
     * reports shake as unavailable.
     */
    private Boolean shakeEnable;
    private DownloadPresenter downloadPresenter;
    /**
     * Two separately tinted copies of the shake icon: white sits on the green download and install
     * button, green sits on the light green open button.
     */
    private Drawable whiteShakeDrawable;
    private Drawable greenShakeDrawable;
    /**
     * Once set by destroy(), updateInteractionLayout stops shake instead of starting it.
     */
    private Boolean isDestroyed = Boolean.FALSE;
    private TapInterstitialAd.InterstitialAdInteractionListener interstitialAdInteractionListener;

    /**
     * Builds a presenter whose listener redraws the button on each download event. Cancel, install
     * start and error pass true so shake may resume, while start, progress and finish pass false
     * so shake stays stopped while the progress bar shows.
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
                // Each progress tick redraws the whole button, and that redraw also moves the
                // progress bar.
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
                updateInteractionLayout(false);
                // Sends the same DownloadPresenter.Install command that the click path uses when
                // the downloaded file already exists.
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
     * Every constructor ends in initView, so the inflated children are ready whichever constructor
     * the framework or a caller uses.
     */
    public InterstitialProtraitView(Context context) {
        super(context);
        initView();
    }

    public InterstitialProtraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InterstitialProtraitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public InterstitialProtraitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // With this view as parent, inflate attaches the layout's views as children, so the
        // lookups below search this view's own tree.
        View root = inflate(getContext(), R.layout.tapad_view_interstitial_half_protrait_inner, this);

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

        bottomSquareBannerRelativeLayout = root.findViewById(R.id.interstitial_half_portait_inner);
        adCoverImageView = root.findViewById(R.id.adCoverImage);
        hotZoneFrameLayout = root.findViewById(R.id.hotZoneFrameLayout);
    }

    /**
     * When a caller supplies a presenter, initDownloadPresenter is skipped, so this view registers
     * no listener of its own with that presenter.
     */
    private void providePresenter(DownloadPresenter presenter) {
        downloadPresenter = presenter;
    }

    /**
     * Returns null until render() has set or built a presenter.
     */
    public DownloadPresenter getDownloadPresenter() {
        return downloadPresenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only stops the shake controller; isDestroyed stays false, so a later
        // updateInteractionLayout(true) can start shake again.
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        TapADLogger.e("ContentValues: onDetachedFromWindow : destroyShake");
        destroyShake();
    }

    public void render(Activity activity,
                       AdInfo adInfo,
                       DownloadPresenter presenter,
                       TapInterstitialAd.InterstitialAdInteractionListener listener) throws AdException {
        // Glide loads and LinkOpener calls below use this activity, so a null, finishing or
        // destroyed one is rejected with the invalid container error code.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new AdException(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(), ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.toString());
        }

        // Decided before any drawing so updateInteractionLayout knows whether to add the shake
        // icon.
        shakeEnable = InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo);
        if (shakeEnable) {
            // mutate() gives this copy its own state, so tinting it green does not change other
            // uses of the same drawable resource; the 20dp bounds are needed because an image span
            // draws at the drawable's bounds.
            greenShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            greenShakeDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 20.0F), DisplayUtils.dp2px(getContext(), 20.0F));
            greenShakeDrawable.setTint(getResources().getColor(R.color.tapad_color_green));

            whiteShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            whiteShakeDrawable.setBounds(0, 0, DisplayUtils.dp2px(getContext(), 20.0F), DisplayUtils.dp2px(getContext(), 20.0F));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }

        // Exactly one of these paths sets downloadPresenter, which the redraw and click code use
        // without a null check.
        if (presenter != null) {
            providePresenter(presenter);
        } else {
            initDownloadPresenter(activity, adInfo);
        }

        this.interstitialAdInteractionListener = listener;
        this.adInfo = adInfo;

        //标题
        TextView titleTextView = findViewById(R.id.bottomSquareBannerTitleTextView);
        titleTextView.setText(adInfo.materialInfo.title);
        //内容
        TextView contentTextView = findViewById(R.id.bottomSquareBannerDescriptionTextView);
        contentTextView.setText(adInfo.materialInfo.description);
        //图标
        ImageView iconImageView = findViewById(R.id.bottomSquareBannerIconImageView);
        // Glide is bound to the activity, so the request follows that activity's lifecycle.
        Glide.with(activity).load(adInfo.appInfo.appIconImage.imageUrl).centerCrop().into(iconImageView);

        // 对封面图片进行处理，根据图片的宽高比来加载
        List<ImageInfo> imageInfoList = adInfo.materialInfo.imageInfoList;
        // When there is no cover image, render() returns here, so the button label, every click
        // listener, the score, the links, the version, the developer and the hot zone below are
        // left unset.
        if (imageInfoList.isEmpty()) {
            Log.d("ContentValues", "广告语料异常，未携带封面图片");
            return;
        }

        // 获取图片的宽高比
        if (imageInfoList.get(0).height > imageInfoList.get(0).width && imageInfoList.get(0).height > 0) { // 判读是否是长图
            // Posting waits for the cover view to be laid out, and the alive check skips the load
            // if the activity ended in the meantime.
            adCoverImageView.post(new Runnable() {
                @Override
                public void run() {
                    // Height over width, above 1 here: a 600x1200 image loads at 300dp by 600dp.
                    float ratio = (1.0f * imageInfoList.get(0).height) / (1.0f * imageInfoList.get(0).width);
                    if (ActivityUtils.isAlive(activity)) {
                        Glide
                                .with(activity)
                                .load(imageInfoList.get(0).imageUrl)
                                .override(ScreenUtils.dp2px(activity, 300.0F), ScreenUtils.dp2px(activity, ratio * 300.0F))
                                .centerCrop()
                                .into(adCoverImageView);
                    }
                }
            });
        } else {
            // For square or wide images, the load is sized to the cover view's measured size,
            // which is known only after the posted layout pass.
            adCoverImageView.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isAlive(activity)) {
                        Glide.with(activity)
                                .load(imageInfoList.get(0).imageUrl)
                                .override(adCoverImageView.getWidth(), adCoverImageView.getHeight())
                                .into(adCoverImageView);
                    }
                }
            });
        }

        // First draw of the button; shake starts here only if initShake already created a
        // controller.
        updateInteractionLayout(true);
        // The download frame is visible only while downloading, so tapping the progress area
        // cancels the download.
        bottomSquareBannerDownloadFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadPresenter != null) {
                    downloadPresenter.execute(new DownloadPresenter.Cancel());
                }
            }
        });
        // Area index 0 marks taps on the main button in the click report.
        bottomSquareBannerInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onInteractionButtonClick(activity, 0);
            }
        });

        // A tap on the card outside the children that handle clicks themselves reports with
        // viewInteractionInfo and opens its link, with no area index; nothing happens when
        // viewInteractionInfo is null.
        bottomSquareBannerRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adInfo.viewInteractionInfo != null) {
                    // 上报点击
                    ClickReporter.getInstance().report(adInfo.clickMonitorUrls, adInfo.viewInteractionInfo);
                    LinkOpener.open(
                            activity,
                            adInfo.viewInteractionInfo,
                            adInfo.openDeeplinkMonitorUrls);
                }
            }
        });
        // A score of zero or less hides the score row and leaves its text as it is.
        if (adInfo.appInfo.tapScore > 0) {
            bottomSquareBannerScoreRelativeLayout.setVisibility(VISIBLE);
        } else {
            bottomSquareBannerScoreRelativeLayout.setVisibility(GONE);
        }
        if (adInfo.appInfo.tapScore > 0) {
            try {
                // The pattern keeps one decimal and drops a leading zero: 4.56 shows "4.6" and 0.5
                // shows ".5".
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String score = decimalFormat.format(adInfo.appInfo.tapScore);
                bottomSquareBannerRealScoreTextView.setText(score);
            } catch (Exception ignore) { }
        }
        // 功能介绍
        bottomSquareBannerDescribeTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appDescUrl) ? GONE : VISIBLE);
        // Each of these three links is hidden when its URL is empty; the listener is still
        // attached, but a GONE view receives no taps.
        bottomSquareBannerDescribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(
                        activity,
                        adInfo.appInfo.appDescUrl);
            }
        });
        // 隐私政策
        bottomSquareBannerPrivacyTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPrivacyPolicy) ? GONE : VISIBLE);
        bottomSquareBannerPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(
                        activity,
                        adInfo.appInfo.appPrivacyPolicy);
            }
        });
        // 应用权限
        bottomSquareBannerPermissionTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPermissionsLink) ? GONE : VISIBLE);
        bottomSquareBannerPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(
                        activity,
                        adInfo.appInfo.appPermissionsLink);

            }
        });
        // 应用版本
        if (adInfo.appInfo.appVersion != null && adInfo.appInfo.appVersion.length() > 0) {
            // The template's format specifier takes the version string; with no version, the text
            // is cleared so an old value does not remain.
            String template = getResources().getString(R.string.tapad_ad_version_title);
            String versionInfo = String.format(template,  adInfo.appInfo.appVersion);
            bottomSquareBannerPrivacyVersionTextView.setText(versionInfo);
        } else {
            bottomSquareBannerPrivacyVersionTextView.setText("");
        }
        // 应用开发者
        if (adInfo.appInfo.appDeveloper != null && adInfo.appInfo.appDeveloper.length() > 0) {
            // With no developer, the text is cleared to an empty string.
            bottomSquareBannerSupplierTextView.setText(adInfo.appInfo.appDeveloper);
        } else {
            bottomSquareBannerSupplierTextView.setText("");
        }
        // The hot zone is shown and clickable only when InteractionUtils.isHotZoneEnabled accepts
        // the button interaction. It reports clicks with index 1.
        boolean hotZoneEnable = InteractionUtils.isHotZoneEnabled(adInfo.btnInteractionInfo);
        hotZoneFrameLayout.setVisibility(hotZoneEnable ? VISIBLE : GONE);
        if (hotZoneEnable) {
            hotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInteractionButtonClick(activity, 1);
                }
            });
        }
    }

    /**
     * Reads adInfo.btnInteractionInfo for the angle, so render() must run first. The controller
     * and detector are each built once and reused on later calls, and the final redraw adds the
     * shake icon and may start listening.
     */
    public void initShake(Activity context, InteractionInfo interactionInfo) {
        if (InteractionUtils.isShakeEnabled(interactionInfo)) {
            if (shakeController == null) {
                shakeController = new ShakeController(context, new ShakeListener() {
                    @Override
                    public void onShakeUnavailable() {
                        // When the controller calls back onShakeUnavailable(), shake is switched
                        // off for this view. Later redraws then drop the icon and stop shake.
                        shakeEnable = Boolean.FALSE;
                    }

                    @Override
                    public void onShake() {
                        // Area index 2 marks shake-triggered clicks in the click report.
                        onInteractionButtonClick(context, 2);
                    }
                });
            }
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector();
                float shakeThresh = adInfo.btnInteractionInfo.extractShakeAngle();
                // The detector gets the ad's angle only when it is positive; otherwise the
                // detector keeps its own default.
                if (shakeThresh > 0) {
                    shakeDetector.setAngle(shakeThresh);
                }
            }
            updateInteractionLayout(true);
        }
    }

    /**
     * Keeps the controller so shake can be restarted later; any exception from stop() is printed
     * and not rethrown.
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
     * The flag is set before stopping so that any later redraw stops shake rather than restarting
     * it.
     */
    public void destroy() {
        isDestroyed = Boolean.TRUE;
        destroyShake();
    }

    /**
     * Requires render() to have set adInfo and downloadPresenter. startShake true may start shake;
     * false always stops it.
     */
    public void updateInteractionLayout(boolean startShake) {
        // Becomes false only while downloading, when the button is hidden; that suppresses the
        // icon and stops shake.
        boolean visiable = true;
        Drawable drawable = whiteShakeDrawable;
        // Type 1 is the app button, which opens, installs or downloads; any other type shows
        // btnName or the open label.
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
            // While a download is running the progress view stays up even if the package is
            // installed; otherwise an installed package gets the open label on a light green
            // button.
            if (downloadState != DownloadPresenter.DownloadState.STARTED && PackageUtils.isInstalled(getContext(), adInfo.appInfo.packageName)) {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);

                bottomSquareBannerDownloadFrameLayout.setVisibility(View.GONE);
                // 修改颜色
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));

                drawable = greenShakeDrawable;
            } else {

                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));

                drawable = whiteShakeDrawable;
                int progress = downloadPresenter.getProgress();
                // DEFAULT and ERROR mean nothing is downloading, so the download label is shown.
                // STARTED shows the progress bar, and any other state shows the install label.
                if (downloadState != DownloadPresenter.DownloadState.DEFAULT && downloadState != DownloadPresenter.DownloadState.ERROR) {
                    if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                        bottomSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                        // Math.max keeps the bar at least at MIN_PROGRESS, so 0 shows as 10 and 57
                        // stays 57.
                        bottomSquareBannerDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                        bottomSquareBannerInteractionTextView.setVisibility(GONE);
                        visiable = false;
                    } else {
                        bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                        bottomSquareBannerInteractionTextView.setVisibility(View.VISIBLE);
                        bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                    }
                } else {
                    // The size label is used only when apkSize is positive and
                    // SizeTextUtils.isShowable accepts appSize. Otherwise the plain download label
                    // is shown.
                    if (adInfo.appInfo.apkSize > 0 && SizeTextUtils.isShowable(adInfo.appInfo.appSize)) {
                        // The size string fills the label template, so the button shows the
                        // download label with the app size.
                        bottomSquareBannerInteractionTextView.setText(String.format(getContext().getString(R.string.tapad_banner_download_with_size), adInfo.appInfo.appSize));
                    } else {
                        bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    }

                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    bottomSquareBannerInteractionTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            visiable = true;
            // An empty or null btnName falls back to the open label.
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                bottomSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }

        // Every path that reaches here with visiable true set the label earlier in this same call,
        // so the icon prefix is added to fresh text and does not pile up across redraws.
        if (visiable && shakeEnable && adInfo != null && drawable != null
                && InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            MarginImageSpan imageSpan = new MarginImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, DisplayUtils.dp2px(getContext(), 4.0F));
            // The "$" is a placeholder character that the image span at index 0 to 1 draws over,
            // so the shake icon appears before the label.
            Spannable span = new SpannableString("$" + bottomSquareBannerInteractionTextView.getText().toString());
            span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomSquareBannerInteractionTextView.setText(span);
            // Shake listens only while the view is visible, the call allows it and destroy() has
            // not run. In every other case it is stopped.
            if (getVisibility() == VISIBLE && startShake && !isDestroyed && shakeController != null) {
                shakeController.start(shakeDetector);
            } else if (shakeController != null) {
                shakeController.stop();
            }
        } else {
            if (shakeController != null) {
                shakeController.stop();
            }
        }
    }

    /**
     * index is passed with clickMonitorUrls to ClickMonitorUtils.withClickArea before the click is
     * sent. Then the button action runs.
     */
    public void onInteractionButtonClick(Activity activity, int index) {
        // The click is reported before the action, so it is counted even if launching or
        // downloading fails.
        ClickReporter.getInstance().report(ClickMonitorUtils.withClickArea(adInfo.clickMonitorUrls, index));

        // 按钮组件
        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        if (interactionInfo.interactionType == 1) {
            // 如果应用已经安装，那么执行该操作
            if (PackageUtils.isInstalled(activity, adInfo.appInfo.packageName)) {
                if (!PackageUtils.launch(activity, adInfo.appInfo.packageName)) {
                    TapADLogger.d("BottomBannerView 打开异常");
                }
            } else {
                // 应用未安装，执行下载逻辑
                DownloadPresenter.DownloadState downloadState = downloadPresenter.getState();
                // A download starts only from DEFAULT or ERROR; the button is redrawn first and
                // later states arrive through the presenter's callbacks.
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT
                        || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    updateInteractionLayout(true);
                    downloadPresenter.execute(new DownloadPresenter.Start(adInfo));
                } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                    // 正在下载中，不做处理
                } else {
                    // 如果该事件发生，需要判断该应用是否已经下载，如果已经下载则展示安装，如果未下载则展示展示下载
                    File downloadAppFile = ApkFiles.apkFile(getContext(), adInfo);
                    // A finished state whose file has since vanished gets a new download through
                    // DownloadPresenter.Redownload instead of install.
                    if (downloadAppFile.exists()) {
                        // Passing false stops shake while installing; onInstallStarted later
                        // redraws with true when this view's own listener is attached to the
                        // presenter.
                        updateInteractionLayout(false);
                        downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
                    } else { // 如果没有下载过该文件，则执行一次下载
                        downloadPresenter.execute(new DownloadPresenter.Redownload(adInfo));
                    }
                }
            }
        } else {
            // Non-app buttons open the interaction's link, passing the deeplink monitor URLs.
            LinkOpener.open(
                    activity,
                    interactionInfo,
                    adInfo.openDeeplinkMonitorUrls);
        }
    }
}
