/*
 * Sets up app analytics at startup: logging from a stored preference, Firebase if its classes are
 * present, and Sensors Data if the project gives a data URL. scheduleAdIdFetch polls Google Play
 * Services for the advertising ID on a background scheduler. On success it registers the ID with
 * Sensors Data, stores it, and sends the known device IDs to the game engine through
 * EngineCallbackSender. Repeated failures end in a gaid_error event.
 */
package app.core;

import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miremex.pro.RewardedApp;
import com.miremex.pro.model.ConfigurationModel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.EventReporter;
import app.util.LogUtil;
import app.util.PrefsUtil;

/**
 * 埋点初始化器：Firebase、神策埋点与广告 ID 采集
 */
public class AnalyticsInitializer {

    private final RewardedApp app;
    /**
     * Counts consecutive failed fetches. It is only changed by tasks on the single scheduler
     * thread.
     */
    private int retryCount = 0;

    public AnalyticsInitializer(RewardedApp app) {
        this.app = app;
        // Logging defaults to off unless the "log_enable" preference is true.
        boolean logEnabled = PrefsUtil.getBoolean(app, "log_enable", false);
        LogUtil.getInstance().setEnabled(logEnabled);
    }

    /**
     * Firebase 初始化
     * 反射检测 com.google.firebase.FirebaseApp 是否存在，存在则初始化
     */
    public void initFirebase() {
        boolean hasFirebase = false;
        try {
            // The reflective lookup lets the app run without Firebase on the classpath.
            // initializeApp is only reached when the class loads.
            Class.forName("com.google.firebase.FirebaseApp");
            hasFirebase = true;
        } catch (ClassNotFoundException e) {
            hasFirebase = false;
        }

        if (hasFirebase) {
            com.google.firebase.FirebaseApp.initializeApp(this.app);
        }
    }

    /**
     * 神策埋点初始化
     * 检查 DataUrl 非空，非空则配置 SAConfigOptions 并 startWithConfigOptions
     *
     * @param project 配置模型（含 DataUrl / FlushBulkSize / FlushInterval / GzipData）
     */
    public void initSensors(@NonNull ConfigurationModel.ProjectModel project) {
        String analyticsUrl = project.getDataUrl();
        if (TextUtils.isEmpty(analyticsUrl)) {
            return;
        }

        LogUtil.getInstance().error("FouraceAPPTools", analyticsUrl);

        SAConfigOptions options = new SAConfigOptions(analyticsUrl);
        options.setAutoTrackEventType(3);
        options.enableTrackAppCrash();
        options.enableLog(true);
        options.setFlushBulkSize(project.getFlushBulkSize());
        // The project interval is in seconds and the SDK takes milliseconds, so 15 becomes 15000.
        options.setFlushInterval(project.getFlushInterval() * 1000);
        options.enableGzip(project.isGzipData());
        SensorsDataAPI.startWithConfigOptions(this.app, options);
    }

    /**
     * 获取 Google Advertisement ID
     * 每 20 秒调用一次 Google Play Services 获取广告 ID，
     * 获取成功后注册为神策超级属性，并通过引擎桥发回 sdkIDs；
     * 连续 5 次失败则上报 gaid_error 并停止轮询。
     */
    public void scheduleAdIdFetch() {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        // The first attempt runs at once and later ones every 20 seconds, so the fifth failure
        // lands about 80 seconds after start.
        executor.scheduleAtFixedRate(() -> fetchAdvertisingId(executor),
                0L, 20L, TimeUnit.SECONDS);
    }

    private void fetchAdvertisingId(ScheduledExecutorService executor) {
        try {
            // Runs on the scheduler thread, because this Play Services call blocks.
            String googleAdId = AdvertisingIdClient.getAdvertisingIdInfo(this.app).getId();
            LogUtil.getInstance().error("FouraceAPPTools",
                    "googleAdvertisementID::" + googleAdId);

            JSONObject attrs = new JSONObject();
            attrs.put("$gaid", googleAdId);
            SensorsDataAPI.sharedInstance().registerSuperProperties(attrs);
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", attrs);

            PrefsUtil.putString(this.app, "googleAdvertisement", googleAdId);
            // Reads the ad ID saved under "adjust_adid" so it can go out in the same sdkIDs
            // message.
            String adjustAdId = PrefsUtil.getString(this.app, "adjust_adid");
            reportSdkIds(googleAdId, adjustAdId);

            retryCount = 0;
            // Success resets the failure count and stops the polling.
            executor.shutdown();
        } catch (IOException | GooglePlayServicesNotAvailableException |
                 GooglePlayServicesRepairableException | JSONException e) {
            // Each failed attempt records an install without the advertising ID.
            SensorsDataAPI.sharedInstance().trackAppInstall();
            retryCount++;
            // Uses ==, so the report and shutdown happen once, on exactly the fifth failure.
            if (retryCount == 5) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("localizedMessage", e.getLocalizedMessage());
                map.put("message", e.getMessage());
                EventReporter.getInstance().trackEvent("gaid_error", map);
                executor.shutdown();
            }
            e.printStackTrace();
        }
    }

    /**
     * 发回 SDK 平台 ID 给引擎（sdkIDs）
     */
    public void reportSdkIds(String googleAdvertisement, String adjustAdId) throws JSONException {
        String androidId = Settings.Secure.getString(this.app.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject params = new JSONObject();
        // Only non-empty IDs are added, and nothing is sent when all three are empty.
        if (!TextUtils.isEmpty(adjustAdId)) params.put("adid", adjustAdId);
        if (!TextUtils.isEmpty(googleAdvertisement)) params.put("idfa", googleAdvertisement);
        if (!TextUtils.isEmpty(androidId)) params.put("idfv", androidId);
        if (params.length() != 0) {
            EngineCallbackSender.getInstance().dispatch("sdkIDs", params.toString());
        }
    }
}
