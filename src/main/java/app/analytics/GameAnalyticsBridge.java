/*
 * Bridges the app's analytics calls to the GameAnalytics SDK. initialize configures the SDK from
 * the project's key and secret and sets a flag; until then every reporting method returns without
 * sending anything. trackEvent sends plain events as design events, sends "Resource" and
 * "Progression" events to typed SDK calls built from the params map, and folds other params into
 * the event name. trackAdAction maps the app's ad event names to GameAnalytics ad actions and ad
 * types.
 */
package app.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.miremex.pro.model.ConfigurationModel;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GAResourceFlowType;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.Map;
import java.util.Objects;

import app.util.LogUtil;

/**
 * GameAnalytics 桥接层（单例）
 *
 * - 初始化 GameAnalytics SDK（key / secret）
 * - 将游戏事件转换为 GA 事件（Design/Resource/Progression/Ad）
 */
public class GameAnalyticsBridge {

    private static GameAnalyticsBridge instance;
    /**
     * Set only after a successful initialize. Events reported before that are dropped, not queued.
     */
    private boolean initialized = false;

    public static GameAnalyticsBridge getInstance() {
        if (instance == null) {
            synchronized (GameAnalyticsBridge.class) {
                if (instance == null) {
                    instance = new GameAnalyticsBridge();
                }
            }
        }
        return instance;
    }

    private GameAnalyticsBridge() {
    }

    // ── 初始化 ──

    public void initialize(ConfigurationModel.ProjectModel project, Activity activity) {
        String key = project.getGaKey();
        String secret = project.getGaSecret();
        // A missing key or secret leaves the SDK unconfigured and the flag false, which silences
        // the whole bridge.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret)) {
            return;
        }
        GameAnalytics.setEnabledInfoLog(true);
        GameAnalytics.setEnabledVerboseLog(true);
        // The currencies and item types are set before GameAnalytics.initialize so they are in
        // place when the SDK starts.
        GameAnalytics.configureAvailableResourceCurrencies(new String[]{"coin"});
        GameAnalytics.configureAvailableResourceItemTypes("IAP", "gameReward", "gameConvert", "gameOutput",
                "adReward", "eventReward", "continuity");
        GameAnalytics.configureAutoDetectAppVersion(true);
        GameAnalytics.initialize(activity, key, secret);
        initialized = true;
    }

    public void logEvent(String event) {
        if (!initialized) {
            return;
        }
        GameAnalytics.addDesignEvent(event);
        LogUtil.getInstance().debug("FouraceGAEvent", event);
    }

    /**
     * Joins id and value with a colon, so ("level", "3") becomes the design event "level:3". An
     * empty id or value sends nothing.
     */
    public void logEventWithValue(String id, String value) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        GameAnalytics.addDesignEvent(id + ":" + value);
        LogUtil.getInstance().debug("FouraceGAEvent", id + "::" + value);
    }

    // ── 核心事件分发 ──

    /**
     * 按事件名分发到 GameAnalytics。
     *
     * @param event   事件名（Resource / Progression / 其他业务事件）
     * @param params  参数 Map
     */
    public void trackEvent(String event, Map<String, Object> params) {
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // With a null or empty map, even "Resource" and "Progression" go out as plain design
        // events, and nothing is logged locally.
        if (params == null || params.isEmpty()) {
            // 无参数，直接作为简单事件发送
            GameAnalytics.addDesignEvent(event);
            return;
        }

        // -- 资源事件 (货币流向) --
        if ("Resource".equals(event)) {
            trackResource(params);
            return;
        }

        // -- 关卡事件 --
        if ("Progression".equals(event)) {
            trackProgression(params);
            return;
        }

        // -- 其他业务事件（全部 key-value 拼入事件名） --
        StringBuilder sb = new StringBuilder(event);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(":").append(entry.getKey()).append("_").append(entry.getValue());
        }
        String fullEvent = sb.toString();
        LogUtil.getInstance().debug("FouraceGAEvent", fullEvent);
        GameAnalytics.addDesignEvent(fullEvent, params);
    }

    /**
     * 处理资源事件（货币流向）
     */

    private void trackResource(Map<String, Object> params) {
        // flowType, itemType and itemId must all be Strings, or the resource event is silently
        // skipped.
        Object flowTypeObj = params.get("flowType");
        if (!(flowTypeObj instanceof String)) {
            return;
        }
        Object itemTypeObj = params.get("itemType");
        if (!(itemTypeObj instanceof String)) {
            return;
        }
        Object itemIdObj = params.get("itemId");
        if (!(itemIdObj instanceof String)) {
            return;
        }
        // resourceCurrency falls back to currency, and then to an empty string.
        String currency = params.get("currency") != null
                ? (String) params.get("currency") : "";
        String resourceCurrency = params.get("resourceCurrency") != null
                ? (String) params.get("resourceCurrency") : currency;

        try {
            // The amount goes through its string form, so Integer 5 becomes 5.0f. A missing amount
            // becomes "null", fails to parse, is caught, and no event is sent.
            float amount = Float.parseFloat(String.valueOf(params.get("amount")));
            // Only the exact value "source" is a Source. Every other string is a Sink.
            GAResourceFlowType flowType = "source".equals(flowTypeObj) ? GAResourceFlowType.Source : GAResourceFlowType.Sink;
            GameAnalytics.addResourceEvent(flowType, resourceCurrency, amount,
                    (String) itemTypeObj, (String) itemIdObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理关卡事件 (Progression)
     */
    private void trackProgression(Map<String, Object> params) {
        Object statusObj = params.get("progressionStatus");
        if (!(statusObj instanceof String)) {
            return;
        }
        GAProgressionStatus status;
        // "success" and "complete" both map to Complete. Any other string is sent as Undefined
        // rather than dropped.
        if ("start".equals(statusObj)) status = GAProgressionStatus.Start;
        else if ("fail".equals(statusObj)) status = GAProgressionStatus.Fail;
        else if ("success".equals(statusObj)) status = GAProgressionStatus.Complete;
        else if ("complete".equals(statusObj)) status = GAProgressionStatus.Complete;
        else status = GAProgressionStatus.Undefined;

        // Missing progression parts are sent empty.
        String p01 = Objects.toString(params.get("progression01"), "");
        String p02 = Objects.toString(params.get("progression02"), "");
        String p03 = Objects.toString(params.get("progression03"), "");

        // A bad score string is caught and leaves 0.0, and the progression event is still sent
        // below.
        double score = 0.0;
        try {
            Object scoreObj = params.get("score");
            // A String score is parsed and a number taken as it is; anything else leaves 0.0.
            if (scoreObj instanceof String) {
                score = Double.parseDouble((String) scoreObj);
            } else if (scoreObj instanceof Number) {
                score = ((Number) scoreObj).doubleValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameAnalytics.addProgressionEvent(status, p01, p02, p03, score);
    }

    /**
     * 追踪广告事件（根据广告事件映射 GA 广告动作/广告类型）
     *
     * @param event   广告事件名（reward_request / reward_imp / reward_complete 等）
     * @param placement 广告位
     * @param network 广告来源
     */

    public void trackAdAction(String event, String placement, String network) {
        if (!initialized) {
            return;
        }
        // inter_complete 不上报
        if ("inter_complete".equals(event)) {
            return;
        }

        // An event that matches no case is still sent, with Undefined action and type.
        GAAdAction action = GAAdAction.Undefined;
        GAAdType adType = GAAdType.Undefined;

        // When the bridge is initialized, a null event throws a NullPointerException at this
        // switch.
        switch (event) {
            case "inter_click":
                action = GAAdAction.Clicked;
                adType = GAAdType.Interstitial;
                break;
            case "reward_click":
                action = GAAdAction.Clicked;
                adType = GAAdType.RewardedVideo;
                break;
            case "reward_imp":
                action = GAAdAction.Show;
                adType = GAAdType.RewardedVideo;
                break;
            case "reward_request":
                action = GAAdAction.Request;
                adType = GAAdType.RewardedVideo;
                break;
            case "reward_complete":
                action = GAAdAction.RewardReceived;
                adType = GAAdType.RewardedVideo;
                break;
            case "inter_show":
                action = GAAdAction.Show;
                adType = GAAdType.Interstitial;
                break;
        }
        GameAnalytics.addAdEvent(action, adType, network, placement);
    }
}
