/*
 * Drives one full-screen MAX interstitial through a shared instance: setAdUnitId, then loadAd
 * builds the ad and requests the first fill, and showAd displays it when it is ready. showAd,
 * isAdReady and canShowAd each store the placement they are given, and later engine callbacks and
 * tracking events send it, so callbacks report the most recent placement asked about. After a
 * hide, a display failure or a load failure, a retry runnable is posted on the main handler. It
 * repeats every 30 seconds until isAdReady finds an ad ready.
 */
package app.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.miremex.pro.TaichiTool;
import com.gameanalytics.sdk.GameAnalytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.AdEventTracker;
import app.analytics.EventReporter;
import app.core.EngineCallbackSender;
import app.core.MainHandler;
import app.util.LogUtil;

/**
 * 插屏广告
 */
public class InterstitialAd {
    /**
     * Epoch milliseconds, set when an ad is displayed and again when it closes.
     */
    private long lastShowTime = 0;
    private static InterstitialAd instance = new InterstitialAd();
    private String adUnitId = "";
    private String placement = "";
    private MaxInterstitialAd interstitialAd;

    private InterstitialAd() {
    }

    public void recordShowTime() {
        lastShowTime = new Date().getTime();
    }

    public static InterstitialAd getInstance() {
        return instance;
    }

    private void cancelRetry() {
        MainHandler.getHandler().removeCallbacks(retryRunnable);
    }

    /**
     * Stores the placement for the callbacks. When no ad is ready, isAdReady starts a new load and
     * nothing is shown.
     */
    public void showAd(String placement) {
        this.placement=placement;
        if (isAdReady(placement)) {
            interstitialAd.showAd();
        }
    }

    /**
     * 加载广告
     */
    public void loadAd(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtil.getInstance().error("NetBackInterAd", "unit is is empty");
        } else {
            // Each call replaces the ad object that showAd, isAdReady and the listeners use.
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("interstitial_onAdLoaded", ad);
                    LogUtil.getInstance().error("NetBackInterAd", "onAdLoaded--" + ad.getAdUnitId());
                    // Reports the unit id this class was given, not the id carried by ad.
                    EventReporter.getInstance().trackAdEvent("fill", "inter", getAdUnitId(), ad);

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onInterstitialAdShow", getPlacement());
                    EventReporter.getInstance().trackAdInfo("interstitial_onAdDisplayed", ad);
                    LogUtil.getInstance().error("NetBackInterAd", "onAdDisplayed--" + ad.getAdUnitId());
                    // Records the show time and starts a SensorsData timer. The matching
                    // trackTimerEnd is in onAdHidden, so the InterPlay event measures how long the
                    // ad was on screen.
                    recordShowTime();
                    SensorsDataAPI.sharedInstance().trackTimerStart("InterPlay");
                    EventReporter.getInstance().trackAdEvent("impression", "inter", getAdUnitId(), ad);
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                    AdEventTracker.getInstance().trackAdEvent("inter_show",getPlacement(),ad);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onInterstitialAdClose", getPlacement());
                    EventReporter.getInstance().trackAdInfo("interstitial_onAdHidden", ad);
                    LogUtil.getInstance().error("NetBackInterAd", "onAdHidden--" + ad.getAdUnitId());
                    // A new ad is requested at once and the retry timer restarts, so another ad
                    // can be ready for the next showAd.
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                        scheduleRetry();
                    }
                    recordShowTime();
                    SensorsDataAPI.sharedInstance().trackTimerEnd("InterPlay");
                    EventReporter.getInstance().trackAdEvent("close", "inter", getAdUnitId(), ad);
                    AdEventTracker.getInstance().trackAdEvent("inter_complete",getPlacement(),ad);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onInterstitialAdClicked", getPlacement());
                    EventReporter.getInstance().trackAdInfo("interstitial_onAdClicked", ad);
                    LogUtil.getInstance().error("NetBackInterAd", "onAdClicked--" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdEvent("click", "inter", getAdUnitId(), ad);
                    AdEventTracker.getInstance().trackAdEvent("inter_click", getPlacement(), ad);

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    if (null != maxError) {
                        EventReporter.getInstance().trackAdError("interstitial_onAdLoadFailed", maxError);
                        LogUtil.getInstance().error("NetBackInterAd", "onAdLoadFailed--" + adUnitId + "::" + maxError.getCode() + "::" + maxError.getMessage() + "::" + maxError.getAdLoadFailureInfo());
                    }
                    // Retries every 30 s until an ad is ready, with no limit on the number of
                    // attempts.
                    scheduleRetry();
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    if (null != maxError) {
                        EventReporter.getInstance().trackAdError("interstitial_onAdDisplayFailed", maxError);
                        LogUtil.getInstance().error("NetBackInterAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + maxError.getCode() + ":::" + maxError.getMessage() + "::" + maxError.getAdLoadFailureInfo());
                    }
                    // As on hide: the engine stops waiting, and a new ad is requested.
                    EngineCallbackSender.getInstance().dispatch("onInterstitialAdClose", getPlacement());
                    if (interstitialAd != null) {
                        interstitialAd.loadAd();
                        scheduleRetry();
                    }
                }
            });
            // Load the first ad
            interstitialAd.loadAd();
            // Counts the first request with no ad attached, so only the event name, type and unit
            // id are sent.
            EventReporter.getInstance().trackAdEvent("request", "inter", adUnitId, null);
        }
        // Only set when an ad object exists, whether made by this call or an earlier one.
        if (interstitialAd != null) {
            // 订阅广告收益数据
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    LogUtil.getInstance().error("NetBackInterAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdInfo("interstitial_onAdRevenuePaid", ad);
                    // Builds the GameAnalytics MAX impression payload. A JSON error is printed,
                    // and the partly filled object is still sent.
                    JSONObject extra = new JSONObject();
                    try {
                        // The country comes from the SDK configuration, reached through the
                        // activity passed to loadAd.
                        extra.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
                        extra.put("network_name", ad.getNetworkName());
                        extra.put("adunit_id", ad.getAdUnitId());
                        extra.put("adunit_format", ad.getFormat().getLabel());
                        extra.put("placement", ad.getPlacement());
                        extra.put("creative_id", ad.getCreativeId());
                        extra.put("revenue", ad.getRevenue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, extra);
                }
            });
        }
    }

    public InterstitialAd setAdUnitId(String adUnit) {
        adUnitId = adUnit;
        return this;
    }

    // After 30 sec, if the ad is still not ready, isAdReady() loads it again and the retry is rescheduled.
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdReady(getPlacement())) {
                scheduleRetry();
            }
        }
    };

    /**
     * Cancelling first keeps at most one retry pending, even when several callbacks schedule one.
     */
    private void scheduleRetry() {
        cancelRetry();
        MainHandler.getHandler().postDelayed(retryRunnable, 30 * 1000);
    }

    /**
     * Sends a request event on every call, whether or not an ad is ready.
     */
    public boolean canShowAd(String placement, String... args) {
        EventReporter.getInstance().trackAdEvent("request", "inter", adUnitId, null);
        return isAdReady(placement);
    }

    /**
     * Has side effects: it records the placement and, when no ad is ready, requests a load.
     * Polling it therefore starts loads, and it returns false until one completes.
     */
    public boolean isAdReady(String placement) {
        this.placement = placement;
        if (interstitialAd == null) return false;
        if (interstitialAd.isReady()) {
            return true;
        } else {
            interstitialAd.loadAd();
            return false;
        }
    }

    private String getPlacement() {
        return placement;
    }

    private String getAdUnitId() {
        return adUnitId;
    }
}
