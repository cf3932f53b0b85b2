/*
 * Turns app and ad events into analytics records. These are SensorsData events with optional
 * properties, Facebook app events for ad clicks and impressions, and JSON strings sent to the
 * engine on the eventCallback channel. trackAdInfo and trackAdError flatten an ad or an error into
 * a property map and pass it to trackEvent. trackRewardEvent sends the three reward milestone
 * events only once, remembering each in preferences.
 */
package app.analytics;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.facebook.appevents.AppEventsLogger;
import com.miremex.pro.RewardedApp;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import app.core.EngineCallbackSender;
import app.util.LogUtil;
import app.util.PrefsUtil;

import org.json.JSONObject;

public class EventReporter {

    private static EventReporter instance;
    private AppEventsLogger appEvents;

    private EventReporter() {
        // The logger is bound to the application object from RewardedApp, so the first getInstance
        // needs it to exist.
        appEvents = AppEventsLogger.newLogger(RewardedApp.application);
    }

    /**
     * Created lazily on first use, with a lock so that only one instance is built.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    public void trackRewardEvent(String event) {
        switch (event) {
            case "ad_reward_imp":
            case "ad_reward_request":
            case "ad_reward_complete":
                // 激励广告事件只上报一次
                if (!PrefsUtil.getBoolean(RewardedApp.application, event)) {
                    trackEvent(event, null);
                    PrefsUtil.putBoolean(RewardedApp.application, event, true);
                }
                break;
            default:
                // Any other event goes to both AdEventTracker and SensorsData, with no properties.
                AdEventTracker.getInstance().trackEvent(event);
                trackEvent(event, null);
        }
    }

    public void trackAdEvent(String adEvent, String adType, String unitId, MaxAd maxAd) {
        if (TextUtils.isEmpty(adEvent)) {
            return;
        }
        if (null != appEvents) {
            // Only click and impression map to Facebook events; other ad events go only to the
            // engine.
            if ("click".equals(adEvent)) {
                appEvents.logEvent("AdClick");
            } else if ("impression".equals(adEvent)) {
                appEvents.logEvent("AdImpression");
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ad_event", adEvent);
            jsonObject.put("ad_type", adType);
            jsonObject.put("media", "max");
            jsonObject.put("media_unit_id", unitId);
            // Network, placement and revenue are added only for non-request events that have an
            // ad. A request sends just ad_event, ad_type, media and media_unit_id.
            if (!"request".equals(adEvent) && null != maxAd) {
                jsonObject.put("ad_platform", maxAd.getNetworkName());
                jsonObject.put("ad_unit_id", maxAd.getNetworkPlacement());
                jsonObject.put("ad_revenue", maxAd.getRevenue());
            }
            String param = jsonObject.toString();
            LogUtil.getInstance().debug("FouraceEventManager", "report::" + param);
            EngineCallbackSender.getInstance().dispatch("eventCallback", param);
        } catch (Exception e) {
            LogUtil.getInstance().debug("FouraceEventManager", e.getMessage());
        }
    }

    public void trackAdInfo(String eventName, MaxAd maxAd) {
        if (null == maxAd) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("label", maxAd.getFormat().getLabel());
        params.put("displayName", maxAd.getFormat().getDisplayName());
        params.put("adUnitId", maxAd.getAdUnitId());
        params.put("networkName", maxAd.getNetworkName());
        params.put("networkPlacement", maxAd.getNetworkPlacement());
        params.put("placement", maxAd.getPlacement());
        params.put("creativeId", maxAd.getCreativeId());
        params.put("revenue", maxAd.getRevenue());
        trackEvent(eventName, params);
    }

    public void trackAdError(String eventName, MaxError maxError) {
        if (null == maxError) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", maxError.getCode());
        params.put("message", maxError.getMessage());
        params.put("failureInfo", maxError.getAdLoadFailureInfo());
        trackEvent(eventName, params);
    }

    /**
     * 统计事件
     *
     * @param eventName 事件名
     * @param map       参数
     */
    public void trackEvent(String eventName, Map<String, Object> map) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null or empty map sends the event with no properties.
        if (map != null && !map.isEmpty()) {
            JSONObject jsonObject = new JSONObject(map);
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } else {
            SensorsDataAPI.sharedInstance().track(eventName);
        }
    }
}
