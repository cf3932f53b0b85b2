/*
 * Keeps one AppLovin MAX rewarded ad loaded and ready, shows it on request, and forwards its
 * lifecycle to the game engine and to several analytics libraries. Callers set the unit id with
 * setAdUnitId, then call load once to build the ad, attach the listeners and start loading;
 * requestAd and show later check whether it is ready. A retry runnable on the main handler
 * re-checks every 5 seconds until the ad fills, and each close or display failure starts a new
 * load and restarts that loop. The placement field is shared state: whichever placement was passed
 * last goes out with every engine callback and placement-level event.
 */
package app.ad;

import android.app.Activity;
import android.text.TextUtils;

import app.analytics.AdEventTracker;
import app.analytics.EventReporter;
import app.core.EngineCallbackSender;
import app.core.MainHandler;
import app.util.LogUtil;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.miremex.pro.TaichiTool;
import com.gameanalytics.sdk.GameAnalytics;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdManager {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static RewardedAdManager instance = new RewardedAdManager();
    /**
     * Null until load runs with a non-empty unit id; checkAndLoad returns false while it is null.
     */
    private MaxRewardedAd rewardedAd;
    /**
     * While this is empty or null, load builds no ad.
     */
    private String adUnitId = "";
    /**
     * Listener callbacks read this when they fire, so a new request made before a callback arrives
     * changes the placement that callback reports.
     */
    private String placement = "";

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    /**
     * Shows only an ad that is already ready; otherwise checkAndLoad starts a load and the call
     * returns with nothing shown and no engine callback.
     */
    public void show(String placement) {
        this.placement = placement;
        if (checkAndLoad(placement)) {
            rewardedAd.showAd();
        }
    }

    /**
     * Returns this so calls can chain as setAdUnitId(id).load(activity); it must come before load,
     * which reads the id to create the ad.
     */
    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Cancelling first keeps at most one retry pending however often this is called.
     */
    private void scheduleRetry() {
        cancelRetry();
        MainHandler.getHandler().postDelayed(retryRunnable, 5000);
    }

    /**
     * Each run calls checkAndLoad, which issues another loadAd while the ad isn't ready, then
     * re-arms itself; the loop ends when a run finds the ad ready or onAdLoaded cancels it.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes the field back in, so a retry leaves the current placement unchanged.
            boolean status = checkAndLoad(placement);
            if (!status) {
                //广告未就绪，5秒后重试
                scheduleRetry();
            }
        }
    };
    /**
     * With an empty unit id only an error is logged; otherwise it creates the ad for this
     * activity, attaches the listener, starts the first load together with the retry loop, and
     * reports a request event.
     */
    public void load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            LogUtil.getInstance().error("NetBackRewardedAd", "unit is is empty");
        } else {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("reward_onAdLoaded", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onAdLoaded--" + ad.getAdUnitId());
                    // A fill ends the retry loop, so no further loadAd calls are made while the ad
                    // waits to be shown.
                    cancelRetry();
                    EventReporter.getInstance().trackAdEvent("fill", "video", adUnitId, ad);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    if (error != null) {
                        EventReporter.getInstance().trackAdError("reward_onAdLoadFailed", error);
                        LogUtil.getInstance().error("NetBackRewardedAd", "onAdLoadFailed--" + adUnitId + "::" + error.getCode() + "::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    //广告加载失败，5秒后重试
                    scheduleRetry();
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("reward_onAdDisplayed", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onAdDisplayed--" + ad.getAdUnitId());
                    TaichiTool.getInstance().reportImpression(ad);
                    TaichiTool.getInstance().reportThreshold(ad.getRevenue());
                    TaichiTool.getInstance().reportTotal(ad.getRevenue());
                    AdEventTracker.getInstance().trackAdEvent("reward_imp", placement, ad);
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onRewardedVideoAdClosed", placement);
                    EventReporter.getInstance().trackAdInfo("reward_onAdHidden", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onAdHidden--" + ad.getAdUnitId());
                    // Reloading right after close readies the next ad; if that load fails,
                    // onAdLoadFailed re-arms the retry loop.
                    if (rewardedAd != null) {
                        rewardedAd.loadAd();
                        scheduleRetry();
                    }
                    // Ends the VideoPlay timer started in onRewardedVideoStarted, so the recorded
                    // play length runs up to the close.
                    SensorsDataAPI.sharedInstance().trackTimerEnd("VideoPlay");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    if (error != null) {
                        EventReporter.getInstance().trackAdError("reward_onAdDisplayFailed", error);
                        LogUtil.getInstance().error("NetBackRewardedAd", "onAdDisplayFailed--" + ad.getAdUnitId() + ":::" + error.getCode() + ":::" + error.getMessage() + "::" + error.getAdLoadFailureInfo());
                    }
                    // As on hide: the engine stops waiting, and a new ad is requested.
                    EngineCallbackSender.getInstance().dispatch("onRewardedVideoAdClosed", placement);
                    if (rewardedAd != null) {
                        rewardedAd.loadAd();
                        scheduleRetry();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onRewardedVideoAdPlayClicked", placement);
                    EventReporter.getInstance().trackAdInfo("reward_onAdClicked", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onAdClicked--" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdEvent("click", "video", adUnitId, ad);
                    AdEventTracker.getInstance().trackAdEvent("reward_click", placement, ad);
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {
                    EngineCallbackSender.getInstance().dispatch("onRewardedVideoAdPlayStart", placement);
                    EventReporter.getInstance().trackAdInfo("reward_onRewardedVideoStarted", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onRewardedVideoStarted--" + ad.getAdUnitId());
                    SensorsDataAPI.sharedInstance().trackTimerStart("VideoPlay");
                    EventReporter.getInstance().trackAdEvent("impression", "video", adUnitId, ad);
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    EventReporter.getInstance().trackAdInfo("reward_onRewardedVideoCompleted", ad);
                    LogUtil.getInstance().error("NetBackRewardedAd", "onRewardedVideoCompleted--" + ad.getAdUnitId());
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    // The engine's onReward comes only from this callback, apart from the close
                    // callback it also receives.
                    EngineCallbackSender.getInstance().dispatch("onReward", placement);
                    EventReporter.getInstance().trackAdInfo("reward_onUserRewarded", ad);
                    EventReporter.getInstance().trackRewardEvent("ad_reward_complete");
                    LogUtil.getInstance().error("NetBackRewardedAd", "onUserRewarded--" + ad.getAdUnitId());
                    EventReporter.getInstance().trackAdEvent("reward", "video", adUnitId, ad);
                    AdEventTracker.getInstance().trackAdEvent("reward_complete", placement, ad);
                }
            });
            rewardedAd.loadAd();
            scheduleRetry();
            EventReporter.getInstance().trackAdEvent("request", "video", adUnitId, null);
        }
        // Also reached when the unit id was empty; with no ad there is nothing to attach the
        // revenue listener to.
        if (rewardedAd == null) {
            return;
        }
        // Each paid impression is logged, tracked and sent to GameAnalytics as a MAX impression
        // carrying country, network, unit, format, placement, creative and revenue.
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                LogUtil.getInstance().error("NetBackRewardedAd", "onAdRevenuePaid:" + ad.getAdUnitId());
                EventReporter.getInstance().trackAdInfo("reward_onAdRevenuePaid", ad);
                JSONObject object = new JSONObject();
                try {
                    // Uses the activity passed to load, captured by this listener, to reach the
                    // SDK configuration.
                    object.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
                    object.put("network_name", ad.getNetworkName());
                    object.put("adunit_id", ad.getAdUnitId());
                    object.put("adunit_format", ad.getFormat().getLabel());
                    object.put("placement", ad.getPlacement());
                    object.put("creative_id", ad.getCreativeId());
                    object.put("revenue", ad.getRevenue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, object);
            }
        });
    }

    private void cancelRetry() {
        MainHandler.getHandler().removeCallbacks(retryRunnable);
    }

    /**
     * Reports request events at unit and placement level, then returns whether an ad is ready now;
     * when it isn't, a load is started, so a later call may return true.
     */
    public boolean requestAd(String placement, String... extras) {
        EventReporter.getInstance().trackAdEvent("request", "video", adUnitId, null);
        AdEventTracker.getInstance().trackAdEvent("reward_request", placement, null);
        return checkAndLoad(placement);
    }

    /**
     * Records the placement even when it returns false, so the next callbacks carry it.
     */
    public boolean checkAndLoad(String placement) {
        this.placement = placement;
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) {
            return true;
        }
        // Not ready yet: request a load and answer false; readiness appears through isReady on a
        // later call.
        rewardedAd.loadAd();
        return false;
    }
}
