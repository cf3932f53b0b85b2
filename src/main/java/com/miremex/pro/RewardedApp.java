/*
 * Application entry point that runs at process start. It installs multidex, initializes Firebase
 * and records a first-launch timestamp. It then reads a configuration model to set up Sensors
 * analytics, schedule an advertising ID fetch and start Adjust attribution. A labeled block lets a
 * missing configuration, a missing project section or an empty Adjust token end the remaining
 * steps quietly. Attribution results are passed on to Sensors super properties, EventReporter, the
 * game engine through EngineCallbackSender, and the initializer's ID report.
 * AdjustLifecycleCallbacks forwards activity resume and pause to Adjust and is registered only
 * after Adjust has been created.
 */
package com.miremex.pro;

import app.core.AnalyticsInitializer;
import app.analytics.EventReporter;
import app.core.EngineCallbackSender;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.miremex.pro.model.ConfigurationModel;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RewardedApp - 应用入口点
 */
public class RewardedApp extends Application {

    private static final String TAG = "FouraceAPP";

    public static String ENGINE;

    public static String thresholds = null;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here makes classes from secondary dex files available before onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Static application reference assigned in onCreate; initAdjustSDK and the attribution
     * listener use it as their context.
     */
    public static Application application;



    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/miremex/pro/RewardedApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        AnalyticsInitializer initializer = new AnalyticsInitializer(this);
        // Firebase starts before the configuration is read, so it runs even when that
        // configuration is missing.
        initializer.initFirebase();
        MultiDex.install(this);
        // Must be assigned before initAdjustSDK, which builds its AdjustConfig from this field.
        application = this;
        // 读取项目配置文件 -> 启动初始化sdk
        if (PrefsUtil.getLong(this, "timeMillis") == 0) {
            PrefsUtil.putLong(this, "timeMillis", System.currentTimeMillis());
        }

        try {
            // Each break below leaves this block and skips every later step.
            startInitSdk:
            {
                // 1, 读取配置文件
                ConfigurationModel configuration = ConfigurationModel.load(this);
                // A null configuration ends initialization here, so neither Sensors nor Adjust is
                // started.
                if (configuration == null) break startInitSdk;
                // 2, 获取项目配置 - 构造Sensor/adjust
                ConfigurationModel.ProjectModel projectModel = configuration.getProject();
                if (projectModel == null) break startInitSdk;

                // 3, 获取Sensor - 参数 - 初始化
                initializer.initSensors(projectModel);

                // Scheduled before the token check, so the fetch happens even without an Adjust
                // token.
                initializer.scheduleAdIdFetch();

                //4，找token. adjust
                String adjustToken = projectModel.getAdjustToken();
                if (TextUtils.isEmpty(adjustToken)) break startInitSdk;
                // 5, 初始化adjust
                initAdjustSDK(adjustToken, initializer);
                // 6, 注册Adjust生命周期回调
                registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
            }
        } catch (IOException e) {
            // Only IOException is caught here; it abandons the remaining steps while the work
            // already done stays in place.
            e.printStackTrace();
        }

    }

    public void initAdjustSDK(String adjustToken, AnalyticsInitializer initializer) {
        LogUtil.getInstance().error(TAG, "initAdjust::" + adjustToken);
        AdjustConfig config = new AdjustConfig(application, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setNeedsCost(true); // 归因数据中包含广告成本信息
        config.setLogLevel(LogLevel.WARN);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (attribution == null) {
                    // A null attribution sends "onStuffTurnChanged" with "false" to the engine and
                    // reports nothing else.
                    EngineCallbackSender.getInstance().dispatch("onStuffTurnChanged", "false");
                    return;
                }

                // NaN never equals itself, so the string form is compared instead; a NaN cost
                // becomes 0.0, which later yields "0.0" for ad_cost.
                if ("NaN".equals("" + attribution.costAmount)) {
                    attribution.costAmount = 0.0;
                }

                LogUtil.getInstance().debug(TAG, attribution.toString());

                String network = attribution.network;
                // Without a network nothing is reported: no super property, no "adjust" event and
                // no engine callback.
                if (network == null) return;

                try {
                    JSONObject props = new JSONObject();
                    // The match ignores case: a network of "Organic" becomes "organic", while any
                    // other name is stored unchanged.
                    if (network.toLowerCase().contains("organic")) {
                        props.put("$media_source", "organic");
                    } else {
                        props.put("$media_source", network);
                    }
                    String adid = Adjust.getAdid();
                    PrefsUtil.putString(application, "adjust_adid", adid);
                    // Super properties attach $media_source to the Sensors events recorded after
                    // this point.
                    SensorsDataAPI.sharedInstance().registerSuperProperties(props);

                    String adjustJson = JsonUtil.toJson(attribution);
                    LogUtil.getInstance().debug(TAG, adjustJson);
                    // Serializing the attribution and parsing it back sends all of its fields as
                    // parameters of the "adjust" event.
                    Map<String, Object> params = JsonUtil.fromJsonMap(adjustJson);
                    EventReporter.getInstance().trackEvent("adjust", params);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("channel", attribution.network); // 渠道
                    jsonObject.put("campaign_name", attribution.campaign); // 广告系列
                    jsonObject.put("adgroup_name", attribution.adgroup); // 广告组
                    jsonObject.put("creative_name", attribution.creative); // 创意
                    jsonObject.put("ad_cost", "" + attribution.costAmount); // 广告费
                    jsonObject.put("ad_cost_currency", attribution.costCurrency); // 币种

                    // The engine receives the summary JSON under the "eventCallback" name.
                    EngineCallbackSender.getInstance().dispatch("eventCallback", jsonObject.toString()); // 引擎回调
                    String googleAdId = PrefsUtil.getString(application, "googleAdvertisement");
                    String adjustAdId = Adjust.getAdid();
                    // Reports the Google advertising ID read from preferences together with the
                    // Adjust ID.
                    initializer.reportSdkIds(googleAdId, adjustAdId);
                } catch (JSONException e) {
                    // A JSONException skips the remaining steps; any reports already sent stay
                    // sent.
                    e.printStackTrace();
                }
            }
        });

        // Starts Adjust with this config; the listener above runs later, whenever the attribution
        // changes.
        Adjust.onCreate(config);
    }

    /**
     * Forwards only resume and pause to Adjust; the other lifecycle callbacks do nothing.
     */
    public static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
