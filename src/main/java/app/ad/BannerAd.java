/*
 * Manages one bottom banner ad through a single shared instance: setAdUnitId and initialize create
 * and load the MAX banner view, show asks for it to appear, and closeBanner hides it. Two flags
 * drive what is seen. The flag hidden says whether a banner can be shown: it is cleared when a
 * view is created and when an ad loads, and it is set when a load fails. The flag closed says
 * whether the caller wants the banner on screen. updateVisibility posts view changes to the UI
 * thread and attaches the view to the given container, or to the activity content, the first time
 * it is shown.
 */
package app.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.miremex.pro.TaichiTool;

import app.analytics.EventReporter;
import app.core.EngineCallbackSender;
import app.util.LogUtil;

/**
 * Banner广告
 */
public class BannerAd {
    private static BannerAd instance = new BannerAd();

    private Activity activity = null;
    private ViewGroup container = null;

    private MaxAdView bannerView;
    private String adUnitId = "";
    /**
     * Starts true, and updateVisibility reads it to choose between GONE and VISIBLE.
     */
    private boolean hidden = true;
    /**
     * True until show() is called. onAdLoaded displays the banner on its own only when this is
     * false, so a load that finishes after show() still appears, without a second onBannerShow.
     */
    private boolean closed = true;
    /**
     * Pixel sizes for the layout params. They are filled by initialize and read only when the view
     * is first attached.
     */
    private int screenWidth;
    private int bannerHeight;

    private BannerAd() {
    }

    public static BannerAd getInstance() {
        return instance;
    }

    /**
     * With an empty unit id no view is made. A view from an earlier call stays in place and still
     * gets the revenue listener below.
     */
    private void createBannerView() {
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtil.getInstance().error("NetBackBannerAd", "unit is is empty");
        } else {
            // Clearing hidden before the load completes means a show() during loading makes the
            // view visible and attached at once, before any ad has filled it.
            hidden = false;
            // A view from an earlier initialize stops refreshing and lets its activity go.
            if (bannerView != null) {
                bannerView.destroy();
            }
            bannerView = new MaxAdView(adUnitId, activity);
            bannerView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdExpanded:" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdInfo("banner_onAdExpanded", ad);
                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdCollapsed:" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdInfo("banner_onAdCollapsed", ad);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdLoaded--" + ad.getAdUnitId());
                    hidden = false;
                    if (!closed) {
                        // 已请求显示，加载完成后直接显示
                        updateVisibility(true);
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdDisplayed:" + ad.getAdUnitId());
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("banner_onAdHidden", ad);
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdHidden:" + ad.getAdUnitId());
                    // A hidden event is handled as a close: the view goes GONE and onBannerClose
                    // is sent to the engine.
                    closeBanner();
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("banner_onAdClicked", ad);
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdClicked:" + ad.getAdUnitId());
                    EngineCallbackSender.getInstance().dispatch("onBannerClicked", "");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    if (null != maxError) {
                        LogUtil.getInstance().error("NetBackBannerAd", "load_failed--" + adUnitId + "::" + maxError.getCode() + "::" + maxError.getMessage() + "::" + maxError.getAdLoadFailureInfo());
                    }
                    // Only the visibility flag changes here; this class schedules no retry after a
                    // failed banner load.
                    hidden = true;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    if (null != maxError) {
                        EventReporter.getInstance().trackAdError("banner_onAdDisplayFailed", maxError);
                        LogUtil.getInstance().error("NetBackBannerAd", "onAdDisplayFailed:" + ad.getAdUnitId() + "::" + maxError.getCode() + "::" + maxError.getMessage() + "::" + maxError.getWaterfall());
                    }
                }
            });
            bannerView.loadAd();
        }
        if (bannerView != null) {
            // 订阅广告收益数据
            bannerView.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackBannerAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdInfo("banner_onAdRevenuePaid", ad);
                }
            });
        }
    }

    /**
     * 关闭Banner广告
     */
    public void closeBanner() {
        // closed is set at once, so a show() that follows before the UI task runs is not undone.
        if (bannerView != null) {
            closed = true;
            // View changes are posted to the UI thread, because Android views may only be touched
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.setVisibility(View.GONE);
                    EngineCallbackSender.getInstance().dispatch("onBannerClose", "");
                }
            });
        }
    }

    /**
     * Must run before show(), since it sets the activity and container that updateVisibility
     * needs; calling it again replaces the view.
     */
    public void initialize(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        container = viewGroup;
        createBannerView();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        boolean isTablet = AppLovinSdkUtils.isTablet(activity);
        // 根据不同平台获取对应的bannner高度
        bannerHeight = AppLovinSdkUtils.dpToPx(activity, isTablet ? 90 : 50);
    }


    /**
     * 根据加载状态显示或隐藏Banner广告
     *
     * @param withoutNotification 为true时不发送显示回调
     */
    private void updateVisibility(boolean withoutNotification) {
        // Does nothing before initialize, because the view and the activity are both null then.
        if (bannerView != null && hasActivity()) {
            if (hidden) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.setVisibility(View.GONE);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 显示Banner广告
                        bannerView.setVisibility(View.VISIBLE);
                        // 已添加到布局则不再添加
                        if (bannerView.getParent() != null) {
                            return;
                        }
                        if (null != container) {
                            // The layout params must match the container type. FrameLayout and
                            // RelativeLayout pin the banner to the bottom at full screen width.
                            // Any other ViewGroup gets FrameLayout params with bottom-centre
                            // gravity.
                            if (container instanceof FrameLayout) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, bannerHeight, Gravity.BOTTOM);
                                container.addView(bannerView, layoutParams);
                            } else if (container instanceof RelativeLayout) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                container.addView(bannerView, layoutParams);
                            } else {
                                FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(screenWidth, bannerHeight);
                                layout.bottomMargin = 0;
                                layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
                                container.addView(bannerView, layout);
                            }
                        } else {
                            // With no container, the banner is added on top of the activity
                            // content.
                            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(screenWidth, bannerHeight);
                            layout.bottomMargin = 0;
                            layout.gravity = Gravity.BOTTOM | Gravity.CENTER;
                            activity.addContentView(bannerView, layout);
                        }
                        // Reached only on first attach, because an attached view returns earlier;
                        // showing an attached banner again sends no onBannerShow.
                        if (!withoutNotification) {
                            EngineCallbackSender.getInstance().dispatch("onBannerShow", "");
                        }
                    }
                });
            }
        }
    }

    private boolean hasActivity() {
        return activity != null;
    }

    /**
     * Marks the banner as wanted before updating, so a load that completes later shows it through
     * onAdLoaded.
     */
    public void show() {
        closed = false;
        updateVisibility(false);
    }

    /**
     * Must be set before initialize, which reads it; returns this for chaining.
     */
    public BannerAd setAdUnitId(String unitId) {
        adUnitId = unitId;
        return this;
    }
}
