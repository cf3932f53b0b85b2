/*
 * Acts as a singleton bridge between the host Activity and several ad and analytics libraries.
 * init(Activity) has to run first: it stores the Activity, starts AppLovin MAX and makes the h
 * calls. gameInitSuccess() then loads the bundled configuration and records the project base URL.
 * It also fetches the remote game config on a background executor and reports the plugin version,
 * login account and device identifiers to the engine through EngineCallbackSender. The Activity
 * lifecycle hooks at the end are empty.
 */
package com.miremex.pro;

import app.analytics.EventReporter;
import app.ad.BannerAd;
import app.ad.InterstitialAd;
import app.ad.RewardedAdManager;
import app.analytics.GameAnalyticsBridge;
import app.core.BackgroundExecutor;
import app.core.EngineCallbackSender;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.h;
import com.miremex.pro.model.ConfigurationModel;
import com.safedk.android.utils.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class RewardedSDK {
    private static final String TAG = "NorthwindSDK";
    /**
     * Created lazily by getInstance() and, being static, kept for the life of the process.
     */
    private static RewardedSDK instance;
    /**
     * Set only by init(); the initialisation, config request, preference, debugger and store calls
     * all use it as their Context.
     */
    private Activity activity;
    /**
     * Empty until gameInitSuccess() copies the project's base URL; the remote config URL is built
     * from it and getBaseURL() returns it.
     */
    private String baseURL = "";

    private RewardedSDK() {
    }

    // Fetches the remote game config; its "log" flag switches SDK logging on or off.
    private void getGameConfig(String urlString) {
        LogUtil.getInstance().error(TAG, "getGameConfig::" + urlString);
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // HttpURLConnection.getInputStream() throws for error statuses such as 404 or 500, so
            // those responses go to the catch block and are reported as get_server_error without
            // reaching the status check.
            InputStream in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            String responseData = buffer.toString();
            // The status is read only after the body; a 2xx or 3xx status other than 200 skips
            // parsing but still logs the body below.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = new JSONObject(responseData);
                // Only a body whose "code" is 0 is applied; optInt also yields 0 when the key is
                // absent, so such a body is applied too.
                if (jsonObject.optInt("code") == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        return;
                    }
                    // Any value other than exactly "open", including a missing key, turns logging
                    // off.
                    boolean enableLog = data.optString("log").equals("open");
                    // Stored under log_enable in addition to being applied straight away to both
                    // LogUtil and SensorsData.
                    PrefsUtil.putBoolean(activity, "log_enable", enableLog);
                    if (enableLog) {
                        LogUtil.getInstance().setEnabled(true);
                        SensorsDataAPI.sharedInstance().enableLog(true);
                        LogUtil.getInstance().error(TAG, "getGameConfig::0.0.9");
                    } else {
                        LogUtil.getInstance().setEnabled(false);
                        SensorsDataAPI.sharedInstance().enableLog(false);
                    }
                }
            }
            // Skipped only when "data" is absent, because that path returns early; the finally
            // block still closes the reader in that case.
            LogUtil.getInstance().error(TAG, responseData);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether a malformed URL, a network error or a JSON parse error, is
            // reported as a get_server_error event carrying the exception message.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("error_msg", e.getMessage());
            EventReporter.getInstance().trackEvent("get_server_error", hashMap);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock on every call, and the inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static RewardedSDK getInstance() {
        if (instance == null) {
            synchronized (RewardedSDK.class) {
                if (instance == null) {
                    instance = new RewardedSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the already-held ConfigurationModel via getConfig(); with no config or no MAX section
     * nothing is initialised. Once the SDK reports ready, it first shows the mediation debugger if
     * the MAX debug flag is set. It then configures each ad format whose unit ID is non-empty and
     * starts its first load, attaching the banner to the Activity's content view.
     */
    private void initAppLovinSDK() {
        ConfigurationModel configModel = ConfigurationModel.getConfig();
        if (configModel == null) {
            return;
        }
        ConfigurationModel.MaxConfigModel maxModel = configModel.getMaxModel();
        if (maxModel == null) {
            return;
        }
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, configuration -> {
            if (maxModel.isDebug()) {
                AppLovinSdk.getInstance(activity).showMediationDebugger();
            }
            LogUtil.getInstance().debug(TAG, "AppLovin SDK is initialized, start loading ads");
            String videoID = maxModel.getVideo();
            if (videoID != null && !videoID.isEmpty()) {
                RewardedAdManager.getInstance().setAdUnitId(videoID).load(activity);
            }
            String interID = maxModel.getInter();
            if (interID != null && !interID.isEmpty()) {
                InterstitialAd.getInstance().setAdUnitId(interID).loadAd(activity);
            }
            String bannerID = maxModel.getBanner();
            if (bannerID != null && !bannerID.isEmpty()) {
                BannerAd.getInstance().setAdUnitId(bannerID).initialize(activity, activity.findViewById(android.R.id.content));
            }
        });
    }

    private void initFB() {
        // These two calls run outside the try, so only the three reads below are guarded, and
        // their results are only logged.
        h.a(true);
        h.b(true);
        try {
            boolean fbFlag = h.i();
            String fbInfo =  h.n();
            String fbExtra = h.p();
            LogUtil.getInstance().error(TAG, "fb init success::"+fbFlag+"::"+fbInfo+"::"+fbExtra);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs init() first, since each step uses activity. A missing config or project section is
     * reported to the engine through onPluginInitFailed, and no further step runs.
     */
    public void gameInitSuccess() {
        LogUtil.getInstance().error(TAG, "gameInitSuccess");
        try {
            ConfigurationModel configModel = ConfigurationModel.load(activity);
            if (configModel == null) {
                EngineCallbackSender.getInstance().dispatch("onPluginInitFailed", "configuration is not found");
                return;
            }
            ConfigurationModel.ProjectModel project = configModel.getProject();
            if (project == null) {
                EngineCallbackSender.getInstance().dispatch("onPluginInitFailed", "configuration is not found");
                return;
            }
            GameAnalyticsBridge.getInstance().initialize(project, activity);
            // Stored before the background task is queued, because the lambda reads this field
            // when it runs rather than a value captured here.
            baseURL = project.getBaseUrl();
            BackgroundExecutor.getInstance().getExecutor().execute(() -> {
                // The URL is the base URL plus /gamec, with gaid and package query parameters; if
                // the stored advertising ID is null, Java string concatenation inserts the text
                // null.
                String url = baseURL + "/gamec?gaid=" + PrefsUtil.getString(activity, "googleAdvertisement") + "&package=" + activity.getPackageName();
                getGameConfig(url);
            });
            String packageSdk = activity.getPackageName();
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageSdk, 0);
                String versionName = packageInfo.versionName;
                EngineCallbackSender.getInstance().dispatch("onPluginInitSuccess", versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject loginObject = new JSONObject();
            // The engine receives the SensorsData distinct ID as the account in loginSuccess.
            loginObject.put("account", SensorsDataAPI.sharedInstance().getDistinctId());
            EngineCallbackSender.getInstance().dispatch("loginSuccess", loginObject.toString());

            // The stored advertising ID is sent as idfa and the Android ID as idfv. Each key is
            // added only when non-empty, and sdkIDs is dispatched only if at least one key was
            // added.
            String idfa = PrefsUtil.getString(activity, "googleAdvertisement");
            String idfv = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String adid = Adjust.getAdid();
            JSONObject idObject = new JSONObject();
            if (!TextUtils.isEmpty(idfa)) {
                idObject.put("idfa",idfa);
            }
            if (!TextUtils.isEmpty(idfv)) {
                idObject.put("idfv",idfv);
            }
            if (!TextUtils.isEmpty(adid)) {
                idObject.put("adid",adid);
            }
            if (idObject.length() != 0) {
                EngineCallbackSender.getInstance().dispatch("sdkIDs", idObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void init(Activity activity) {
        LogUtil.getInstance().error(TAG, "sdk_init::0.0.9");
        // Assigned before initAppLovinSDK, which reads activity both immediately and later in its
        // completion callback.
        this.activity = activity;
        initAppLovinSDK();
        initFB();
    }

    // True while less than one day has passed since the stored "timeMillis".
    public boolean oneDay() {
        long firstLaunchMills = PrefsUtil.getLong(this.activity, "timeMillis");
        // Example: with timeMillis at 1,000,000 the window ends at 1,000,000 + 86,400,000 =
        // 87,400,000 ms, and that last millisecond still counts as inside the day.
        long day = 24 * 60 * 60 * 1000;
        long countDay = firstLaunchMills + day;
        long currentMills = System.currentTimeMillis();
        return currentMills <= countDay;
    }

    public void showADDebug() {
        // Does nothing until AppLovin has finished initialising, so an early call is ignored
        // rather than failing.
        if (AppLovinSdk.getInstance(activity).isInitialized()) {
            AppLovinSdk.getInstance(activity).showMediationDebugger();
        }
    }

    public void toStore() {
        try {
            String packageName = activity.getPackageName();
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RewardedSDK.safedkStartActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty lifecycle hooks; forwarding Activity callbacks to them has no effect on SDK state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public void onDestroy() {
    }

    /**
     * Writes a fixed marker through the SafeDK Logger before delegating to Activity.startActivity;
     * a null intent is ignored after the log line.
     */
    public static void safedkStartActivity(Activity context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }

}
