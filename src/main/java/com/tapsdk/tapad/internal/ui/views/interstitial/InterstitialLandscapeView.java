/*
 * Renders a landscape interstitial ad card: a cover image, a description, app detail links and one
 * action button whose label, colours and progress bar follow the app's install and download state.
 * render must run first, because it stores the AdInfo and the DownloadPresenter that
 * updateInteractionLayout, onInteractionButtonClick and initShake all read. Download callbacks,
 * taps on the button or hot zone, and shake events all go through onInteractionButtonClick and
 * updateInteractionLayout. Shake is driven by a lazily built ShakeController that starts or stops
 * on each layout refresh, and destroy or detaching from the window stops it.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import java.util.List;

public class InterstitialLandscapeView
        extends RelativeLayout {

    /**
     * Lowest value the progress bar shows while a download is running, so a just-started download
     * still shows a visible sliver.
     */
    public static final int MIN_PROGRESS = 10;
    private TextView bottomSquareBannerInteractionTextView;
    private ProgressBar bottomSquareBannerDownloadProgressBar;
    private TextView bottomSquareBannerDescribeTextView;
    private TextView bottomSquareBannerPrivacyTextView;
    private TextView bottomSquareBannerPermissionTextView;
    private TextView bottomSquareBannerPrivacyVersionTextView;
    private TextView bottomSquareBannerSupplierTextView;
    private FrameLayout bottomSquareBannerDownloadFrameLayout;
    private RelativeLayout bottomSquareBannerRelativeLayout;

    private ImageView adCoverImageView;
    private View rootView;
    private HotZoneFrameLayout hotZoneFrameLayout;

    private DownloadPresenter downloadPresenter;
    private AdInfo adInfo;

    /**
     * Built once by initShake and handed to shakeController.start on each refresh that keeps shake
     * running; it stays null until initShake runs with shake enabled.
     */
    @Nullable
    private ShakeDetector shakeDetector;

    /**
     * Built once by initShake; while it is null, updateInteractionLayout only draws the shake icon
     * and never starts or stops anything.
     */
    private ShakeController shakeController;

    /**
     * Set from the button interaction in render and cleared to false by onShakeUnavailable, which
     * turns off the icon and shake on every later refresh.
     */
    private Boolean shakeEnable;

    /**
     * Separate mutated copies of the same animation drawable are kept so the green tint (installed
     * state) and the white tint (other states) do not overwrite each other.
     */
    @Nullable
    private Drawable greenShakeDrawable;
    @Nullable
    private Drawable whiteShakeDrawable;
    /**
     * Set only by destroy; once true, updateInteractionLayout no longer starts shake.
     */
    private boolean isDestroyed = false;

    private TapInterstitialAd.InterstitialAdInteractionListener interstitialAdInteractionListener;

    /**
     * Every constructor inflates the layout and looks up child views; no ad data is bound until
     * render.
     */
    public InterstitialLandscapeView(Context context) {
        super(context);
        initView();
    }

    public InterstitialLandscapeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InterstitialLandscapeView(Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public InterstitialLandscapeView(Context context, @Nullable AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 构建 InterstitialLandscapeView 的下载处理器
     *
     * @param adInfo 广告信息
     */
    @SuppressWarnings("ConstantConditions")
    private void initDownloadPresenter(@NonNull Activity activity, @NonNull AdInfo adInfo) {
        // Callbacks that pass true (install started, cancelled, error) let updateInteractionLayout
        // resume shake. Progress ticks, start and finish pass false. On finish the presenter is
        // sent the same request that is sent for an existing file.
        downloadPresenter = new DownloadPresenter(activity, new DownloadPresenter.Listener() {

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
                updateInteractionLayout(false);
                downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
            }

            @Override
            public void onDownloadCancelled() {
                updateInteractionLayout(true);
            }

            @Override
            public void onDownloadError() {
                TapADLogger.d("downloadError");
                updateInteractionLayout(true);
            }
        });
    }

    /**
     * Inflates the layout into this view and keeps references to the children that render and
     * updateInteractionLayout change later.
     */
    private void initView() {
        rootView = inflate(getContext(), R.layout.tapad_view_interstitial_half_landscape_inner, this);
        bottomSquareBannerInteractionTextView = rootView.findViewById(R.id.bottomSquareBannerInteractionTextView);
        bottomSquareBannerDownloadProgressBar = rootView.findViewById(R.id.bottomSquareBannerDownloadProgressBar);
        bottomSquareBannerDescribeTextView = rootView.findViewById(R.id.describeTextView);
        bottomSquareBannerPrivacyTextView = rootView.findViewById(R.id.privacyTextView);
        bottomSquareBannerPermissionTextView = rootView.findViewById(R.id.permissionTextView);
        bottomSquareBannerDownloadFrameLayout = rootView.findViewById(R.id.bottomSquareBannerDownloadFrameLayout);
        bottomSquareBannerPrivacyVersionTextView = rootView.findViewById(R.id.privacyVersionTextView);
        bottomSquareBannerSupplierTextView = rootView.findViewById(R.id.supplierTextView);
        bottomSquareBannerRelativeLayout = rootView.findViewById(R.id.interstitial_half_landscape_inner);
        adCoverImageView = rootView.findViewById(R.id.adCoverImage);
        hotZoneFrameLayout = rootView.findViewById(R.id.hotZoneFrameLayout);
    }

    private void providePresenter(DownloadPresenter downloadPresenter) {
        this.downloadPresenter = downloadPresenter;
    }

    /**
     * Sets the destroyed flag before stopping shake, so a later download callback cannot start the
     * controller again.
     */
    public void destroy() {
        isDestroyed = true;
        this.destroyShake();
    }

    /**
     * Exceptions thrown by stop are caught and printed so teardown keeps going.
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

    public DownloadPresenter getDownloadPresenter() {
        return downloadPresenter;
    }

    /**
     * Needs render to have run, since it reads adInfo for the shake angle. The controller and
     * detector are each made only once; later calls only refresh the layout. The detector keeps
     * its default angle unless the extracted angle is positive. The closing refresh passes true so
     * shake can start at once.
     */
    public void initShake(@NonNull final Activity activity, InteractionInfo interactionInfo) {
        if (InteractionUtils.isShakeEnabled(interactionInfo)) {

            if (shakeController == null) {
                shakeController = new ShakeController(activity, new ShakeListener() {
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

            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector();

                float angle = adInfo.btnInteractionInfo.extractShakeAngle();

                if (angle > 0) {
                    shakeDetector.setAngle(angle);
                }
            }

            updateInteractionLayout(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        destroyShake();
    }

    /**
     * Reports the click with its area attached to the monitor URLs, then acts on the interaction
     * type. Type 1 launches the app if it is installed and otherwise moves the download forward
     * based on the presenter state; other types open the interaction link through LinkOpener.
     * Needs render to have set adInfo and downloadPresenter.
     */
    public void onInteractionButtonClick(@NonNull Activity activity, int clickArea) {
        ClickReporter.getInstance().report(ClickMonitorUtils.withClickArea(adInfo.clickMonitorUrls, clickArea));

        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        if (interactionInfo.interactionType == 1) {
            if (PackageUtils.isInstalled(activity, adInfo.appInfo.packageName)) {
                // A failed launch is only logged; no download is tried instead.
                if (!PackageUtils.launch(activity, adInfo.appInfo.packageName)) {
                    TapADLogger.d("BottomBannerView 打开异常");
                }
            } else {
                DownloadPresenter.DownloadState state = downloadPresenter.getState();
                // From DEFAULT or ERROR a new download starts. The layout is refreshed first with
                // shake check on, before the Start request.
                if (state == DownloadPresenter.DownloadState.DEFAULT
                        || state == DownloadPresenter.DownloadState.ERROR) {
                    updateInteractionLayout(true);
                    downloadPresenter.execute(new DownloadPresenter.Start(adInfo));
                } else {
                    // A tap while a download is running is ignored; cancelling goes through the
                    // progress area instead.
                    if (state == DownloadPresenter.DownloadState.STARTED) {
                        return;
                    }
                    // When the file from ApkFiles is present, the same request as
                    // onDownloadFinished is sent. Otherwise a Redownload request is sent.
                    if (ApkFiles.apkFile(getContext(), adInfo).exists()) {
                        updateInteractionLayout(false);
                        downloadPresenter.execute(new DownloadPresenter.Install(adInfo));
                    } else {
                        downloadPresenter.execute(new DownloadPresenter.Redownload(adInfo));
                    }
                }
            }
        } else {
            LinkOpener.open(activity, interactionInfo,
                            adInfo.openDeeplinkMonitorUrls);
        }
    }

    /**
     * Throws AdException with the invalid-container code when the activity is null, finishing or
     * destroyed, before any state is touched. Otherwise it builds the shake icons, picks the
     * presenter, binds the texts and loads the cover. It then refreshes the button and wires every
     * click listener. An empty image list returns early, so no listeners are set and no refresh
     * happens in that case.
     */
    public void render(@NonNull final Activity activity,
            @NonNull final AdInfo adInfo,
            @Nullable DownloadPresenter downloadPresenter,
            TapInterstitialAd.InterstitialAdInteractionListener interstitialAdInteractionListener)
            throws Exception {
        if (activity == null || activity.isFinishing() ||
                activity.isDestroyed()) {
            throw new AdException(ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.getCode(),
                    ErrorCodeEnum.COMMON_INVALID_CONTAINER_ERROR.toString());
        }

        shakeEnable = InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo);
        if (shakeEnable) {
            // Each icon is 20 dp square; mutate gives each copy its own state, so setting a tint
            // on one leaves the shared resource drawable unchanged.
            greenShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            greenShakeDrawable.setBounds(0, 0,
                    DisplayUtils.dp2px(getContext(), 20f),
                    DisplayUtils.dp2px(getContext(), 20f));
            greenShakeDrawable.setTint(getResources().getColor(R.color.tapad_color_green));
            whiteShakeDrawable = getResources().getDrawable(R.drawable.tapad_anim_shake_01).mutate();
            whiteShakeDrawable.setBounds(0, 0,
                    DisplayUtils.dp2px(getContext(), 20f),
                    DisplayUtils.dp2px(getContext(), 20f));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }

        // A presenter passed in by the caller is reused, so this view shows that presenter's
        // existing download state; without one, a fresh presenter is built with callbacks that
        // refresh this view.
        if (downloadPresenter == null) {
            initDownloadPresenter(activity, adInfo);
        } else {
            this.downloadPresenter = downloadPresenter;
        }

        this.interstitialAdInteractionListener = interstitialAdInteractionListener;

        // Stored after the presenter is chosen; the listener built above uses the adInfo
        // parameter, not this field.
        this.adInfo = adInfo;

        TextView tvDescription = findViewById(R.id.bottomSquareBannerDescriptionTextView);
        tvDescription.setText(adInfo.materialInfo.description);

        final List<ImageInfo> imageInfoList = adInfo.materialInfo.imageInfoList;
        if (imageInfoList.isEmpty()) {
            Log.d("ContentValues", "广告语料异常，未携带封面图片");
            return;
        }

        // Only the first image is used. A taller-than-wide image with positive height takes the
        // posted path, scaled to 425 dp width; any other image loads at its own pixel width and
        // height without cropping.
        if (adInfo.materialInfo.imageInfoList.get(0).height > adInfo.materialInfo.imageInfoList.get(
                0).width &&
                adInfo.materialInfo.imageInfoList.get(0).height > 0) {
            // Posting runs the load after the current layout pass, and the alive check inside
            // skips Glide if the activity has gone by then.
            adCoverImageView.post(new Runnable() {
                @Override
                public void run() {
                    // The ratio is height / width. A 600x900 image gives 1.5, so the override is
                    // 425 dp by about 638 dp.
                    float heightWidthRatio =
                            imageInfoList.get(0).height * 1.0f / (imageInfoList.get(0).width * 1.0f);

                    if (ActivityUtils.isAlive(activity)) {
                        Glide.with(activity)
                                .load(imageInfoList.get(0).imageUrl)
                                .override(ScreenUtils.dp2px(activity, 425f),
                                          ScreenUtils.dp2px(activity, 425 * heightWidthRatio))
                                .centerCrop()
                                .into(adCoverImageView);
                    }
                }
            });
        } else {
            Glide.with(activity).load(adInfo.materialInfo.imageInfoList.get(0).imageUrl)
                    .override(adInfo.materialInfo.imageInfoList.get(0).width,
                              adInfo.materialInfo.imageInfoList.get(0).height)
                    .into(adCoverImageView);
        }

        // Sets the first button state with shake check on, so shake can start here if initShake
        // has already built the controller.
        updateInteractionLayout(true);
        // A tap on the progress area sends a Cancel request only if a presenter exists.
        bottomSquareBannerDownloadFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InterstitialLandscapeView.this.downloadPresenter != null) {
                    InterstitialLandscapeView.this.downloadPresenter.execute(new DownloadPresenter.Cancel());
                }
            }
        });
        // Button taps use click area 0.
        bottomSquareBannerInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onInteractionButtonClick(activity, 0);
            }
        });
        // A tap on the card body reports through the view interaction info and opens that link,
        // apart from the button flow.
        bottomSquareBannerRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickReporter.getInstance().report(adInfo.clickMonitorUrls, adInfo.viewInteractionInfo);
                LinkOpener.open(activity, adInfo.viewInteractionInfo,
                                adInfo.openDeeplinkMonitorUrls);
            }
        });
        // Each detail link (description, privacy policy, permissions) is hidden when its URL is
        // empty, and its tap opens that URL.
        bottomSquareBannerDescribeTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appDescUrl)
                                                                 ? GONE : VISIBLE);
        bottomSquareBannerDescribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appDescUrl);
            }
        });
        bottomSquareBannerPrivacyTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPrivacyPolicy)
                                                                ? GONE : VISIBLE);
        bottomSquareBannerPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appPrivacyPolicy);
            }
        });
        bottomSquareBannerPermissionTextView.setVisibility(TextUtils.isEmpty(adInfo.appInfo.appPermissionsLink)
                                                                   ? GONE : VISIBLE);
        bottomSquareBannerPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.open(activity, adInfo.appInfo.appPermissionsLink);
            }
        });
        // The version string is put into the localized title format; a null or empty version
        // clears the text, so no empty title is shown.
        if (adInfo.appInfo.appVersion != null && adInfo.appInfo.appVersion.length() > 0) {
            String versionText = getResources().getString(R.string.tapad_ad_version_title);

            String mainText = String.format(versionText, adInfo.appInfo.appVersion);

            bottomSquareBannerPrivacyVersionTextView.setText(mainText);
        } else {
            bottomSquareBannerPrivacyVersionTextView.setText("");
        }

        // Developer name is shown as is; a null or empty value leaves the text blank.
        if (adInfo.appInfo.appDeveloper != null && adInfo.appInfo.appDeveloper.length() > 0) {
            bottomSquareBannerSupplierTextView.setText(adInfo.appInfo.appDeveloper);
        } else {
            bottomSquareBannerSupplierTextView.setText("");
        }

        // The hot zone is shown and clickable only when InteractionUtils.isHotZoneEnabled passes
        // for the button interaction.
        boolean hotZoneEnable = InteractionUtils.isHotZoneEnabled(adInfo.btnInteractionInfo);
        hotZoneFrameLayout.setVisibility(hotZoneEnable ? VISIBLE : GONE);

        if (hotZoneEnable) {
            hotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hot zone taps use click area 1.
                    onInteractionButtonClick(activity, 1);
                }
            });
        }
    }

    /**
     * Sets the button text, background, colour and progress bar from the presenter state and
     * install status, then decides the shake icon and controller. The needShakeCheck argument is
     * true after installs start, cancels, errors and user taps, and false on progress ticks, start
     * and finish; only true can start shake. Needs adInfo and downloadPresenter from render.
     */
    public void updateInteractionLayout(boolean needShakeCheck) {
        Drawable shakeDrawable = whiteShakeDrawable;
        // Cleared only in the running-download branch, where the button text is hidden, so no icon
        // is added and shake is stopped.
        boolean isTextChanged = true;
        InteractionInfo interactionInfo = adInfo.btnInteractionInfo;
        if (interactionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState status = downloadPresenter.getState();
            // An installed app shows the open label in green, unless a download is running. During
            // a download the progress view stays even if the package shows as installed.
            if (status != DownloadPresenter.DownloadState.STARTED && PackageUtils.isInstalled(getContext(),
                                                                                              adInfo.appInfo.packageName)) {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
                bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_light_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources().getColor(R.color.tapad_color_green));
                shakeDrawable = greenShakeDrawable;
            } else {
                bottomSquareBannerInteractionTextView.setBackgroundResource(R.drawable.tapad_bg_reward_button_green_corner24dp);
                bottomSquareBannerInteractionTextView.setTextColor(getResources()
                                                                           .getColor(android.R.color.white));
                // Read before the state branches; only the STARTED branch uses it.
                int progress = downloadPresenter.getProgress();
                if (status == DownloadPresenter.DownloadState.DEFAULT
                        || status == DownloadPresenter.DownloadState.ERROR) {
                    // The size text is used only when apkSize is positive and appSize passes
                    // SizeTextUtils.isShowable. Otherwise the plain download label is shown.
                    if (adInfo.appInfo.apkSize > 0L && SizeTextUtils.isShowable(adInfo.appInfo.appSize)) {
                        bottomSquareBannerInteractionTextView.setText(String.format(getContext().getString(
                                                                                            R.string.tapad_banner_download_with_size),
                                                                                    adInfo.appInfo.appSize));
                    } else {
                        bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_download);
                    }
                    bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                    bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                } else {
                    if (status == DownloadPresenter.DownloadState.STARTED) {
                        bottomSquareBannerDownloadFrameLayout.setVisibility(VISIBLE);
                        // Example: progress 3 shows as 10, and progress 55 shows as 55.
                        bottomSquareBannerDownloadProgressBar.setProgress(Math.max(progress,
                                                                                   MIN_PROGRESS));
                        bottomSquareBannerInteractionTextView.setVisibility(GONE);
                        isTextChanged = false;
                    } else {
                        // Any other state, such as a finished download, shows the install label.
                        bottomSquareBannerDownloadFrameLayout.setVisibility(GONE);
                        bottomSquareBannerInteractionTextView.setVisibility(VISIBLE);
                        bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_install);
                    }
                }
            }

        } else {
            //以媒体回传为准，若空则使用TapAd默认
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                bottomSquareBannerInteractionTextView.setText(adInfo.btnName);
            } else {
                bottomSquareBannerInteractionTextView.setText(R.string.tapad_banner_open);
            }
        }

        // The icon needs all of these: the text was set here, shake has not been reported
        // unavailable, and a drawable exists, which means render found shake enabled.
        boolean shakeEnable = isTextChanged && this.shakeEnable && adInfo != null && shakeDrawable != null;
        if (InteractionUtils.isShakeEnabled(adInfo.btnInteractionInfo) && shakeEnable) {
            MarginImageSpan shakeSpan = new MarginImageSpan(shakeDrawable, DynamicDrawableSpan.ALIGN_BOTTOM,
                                                            DisplayUtils.dp2px(getContext(),
                                                                               4f));
            // A placeholder character is put in front of the label, and the image span covering
            // index 0 to 1 draws the icon in its place. Example: a label of Open becomes $Open,
            // with $ drawn as the icon and a 4 dp margin.
            SpannableString span = new SpannableString("$" +
                                                               bottomSquareBannerInteractionTextView.getText()
                                                                       .toString());
            span.setSpan(shakeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bottomSquareBannerInteractionTextView.setText(span);
            // Without a controller (initShake not yet run) the icon is drawn but nothing is
            // started or stopped.
            if (shakeController == null) {
                return;
            }

            // Shake runs only while this view is visible, the caller asked for a shake check and
            // destroy has not run; any other case stops it, for example on progress ticks.
            if (getVisibility() == View.VISIBLE && needShakeCheck && !isDestroyed) {
                shakeController.start(shakeDetector);
            } else {
                shakeController.stop();
            }
        } else if (shakeController != null) {
            shakeController.stop();
        }
    }
}
