/*
 * Static entry points called by the game engine, each forwarding to an ad, analytics or logging
 * singleton. The only state held here is gameInit, which gameInitPlugin sets before notifying
 * RewardedSDK. Event calls feed two reporters, EventReporter and GameAnalyticsBridge, so a single
 * engine event reaches both. The rewarded flow has two steps: rewardADReady records a request
 * event and returns what RewardedAdManager reports, and showRewardAD records an impression only
 * when checkAndLoad passes.
 */
package com.miremex.pro;

import app.ad.BannerAd;
import app.ad.InterstitialAd;
import app.ad.RewardedAdManager;
import app.analytics.EventReporter;
import app.analytics.GameAnalyticsBridge;
import app.util.JsonUtil;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * FouraceBridge - 游戏引擎桥接适配器
 *
 * 调用方向：游戏引擎 → FouraceBridge → SDK模块
 */
public class FouraceBridge {

    // 游戏引擎初始化完成标记
    public static boolean gameInit = false;

    private static final String TAG = "FouraceBridge";

    /**
     * 游戏引擎日志输出
     */
    public static void gameLog(String message) {
        LogUtil.getInstance().verbose(TAG, message);
    }

    /**
     * 游戏初始化完成回调
     */
    public static void gameInitPlugin() {
        // The flag is set before gameInitSuccess runs, so code reading gameInit during that call
        // already sees true.
        gameInit = true;
        RewardedSDK.getInstance().gameInitSuccess();
    }

    /**
     * 横幅广告 - 显示
     */
    public static void showBanner() {
        BannerAd.getInstance().show();
    }

    /**
     * 横幅广告 - 隐藏
     */
    public static void hideBanner() {
        BannerAd.getInstance().closeBanner();
    }

    /**
     * 插屏广告 - 检测就绪状态
     *
     * @param scene 广告场景标识
     */
    public static boolean interstitialAdReady(String scene) {
        LogUtil.getInstance().verbose(TAG, "hasInterstitialAd::" + scene);
        // The second argument is always passed as an empty string from this bridge.
        return InterstitialAd.getInstance().canShowAd(scene, "");
    }

    /**
     * 插屏广告 - 展示
     *
     * @param scene 广告场景标识
     */
    public static void showInterstitialAd(String scene) {
        LogUtil.getInstance().verbose(TAG, "showInterstitialAd::" + scene);
        InterstitialAd.getInstance().showAd(scene);
    }

    /**
     * 激励广告 - 检测就绪状态
     *
     * @param scene 广告场景标识
     */
    public static boolean rewardADReady(String scene) {
        // The request event is reported on every readiness check, whether or not an ad turns out
        // to be ready.
        EventReporter.getInstance().trackRewardEvent("ad_reward_request");
        LogUtil.getInstance().verbose(TAG, "hasRewardedVideoAd::" + scene);
        // The result of requestAd is returned to the engine as the readiness answer.
        return RewardedAdManager.getInstance().requestAd(scene, "");
    }

    /**
     * 激励广告 - 展示
     *
     * @param scene 广告场景标识
     */
    public static void showRewardAD(String scene) {
        LogUtil.getInstance().verbose(TAG, "showRewardedVideoAd::" + scene);
        // When checkAndLoad returns false nothing is shown and no impression event is reported.
        if (RewardedAdManager.getInstance().checkAndLoad(scene)) {
            EventReporter.getInstance().trackRewardEvent("ad_reward_imp");
            RewardedAdManager.getInstance().show(scene);
        }
    }

    /**
     * 引导跳转应用商店
     */
    public static void toStore() {
        LogUtil.getInstance().verbose(TAG, "toStore");
        RewardedSDK.getInstance().toStore();
    }

    /**
     * 启动调试面板
     */
    public static void showADDebug() {
        RewardedSDK.getInstance().showADDebug();
    }

    /**
     * 记录预设事件
     *
     * @param name 事件名称
     */
    public static void logEvent(String name) {
        LogUtil.getInstance().verbose(TAG, "logEvent::" + name);
        // Name-only events go through trackRewardEvent, the same channel used for the ad reward
        // request and impression events.
        EventReporter.getInstance().trackRewardEvent(name);
        GameAnalyticsBridge.getInstance().logEvent(name);
    }

    /**
     * 记录带字段的事件
     *
     * @param name  事件名称
     * @param param JSON格式的事件参数
     */
    public static void logEventNormal(String name, String param) {
        LogUtil.getInstance().verbose(TAG, "logEventNormal::" + name + "::" + param);

        // "engine_info" events are logged but never reach either reporter.
        if ("engine_info".equals(name)) {
            return;
        }

        try {
            // A parse failure, or an exception from the first reporter, skips the remaining calls,
            // and the event is lost except for the printed stack trace.
            Map<String, Object> paramMap = JsonUtil.fromJsonMap(param);
            EventReporter.getInstance().trackEvent(name, paramMap);
            GameAnalyticsBridge.getInstance().trackEvent(name, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录带状态值的统计事件
     *
     * @param name  事件名称
     * @param value 状态值
     */
    public static void logEventStatus(String name, String value) {
        LogUtil.getInstance().verbose(TAG, "logEventStatus::" + name + "::" + value);

        Map<String, Object> params = new HashMap<>();
        // Example: name "level" and value "3" report event "level" with params {level="3"}.
        params.put(name, value);
        EventReporter.getInstance().trackEvent(name, params);
        GameAnalyticsBridge.getInstance().logEventWithValue(name, value);
    }

    /**
     * 错误上报（仅输出日志）
     */
    public static void reportError(String message) {
        LogUtil.getInstance().verbose(TAG, "reportError::" + message);
    }

    /**
     * 设置日志调试开关（仅输出日志）
     */
    public static void setLogDebug(boolean enabled) {
        LogUtil.getInstance().verbose(TAG, "setLogDebug");
    }
}
