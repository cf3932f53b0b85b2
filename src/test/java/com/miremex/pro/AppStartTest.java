/*
 * Starts the app under Robolectric with Adjust calls recorded and checks what startup does. It
 * stores a first-launch time, loads the configuration, starts SensorsData and Adjust, and forwards
 * the host activity's resume and pause to Adjust. Once the advertising id is read, it goes to the
 * engine and is added as $gaid to later tracked events. A second onCreate must keep the stored
 * launch time.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.await;
import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics.EventReporter;
import app.util.PrefsUtil;

import com.adjust.sdk.AdjustConfig;
import com.miremex.pro.activity.cocos.MainActivity;
import com.miremex.pro.model.ConfigurationModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Job 1: the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppStartTest {

    @Test
    public void startLoadsConfigurationStartsSdksAndSendsTheAdId() throws Exception {
        TestSupport.AdjustRecord adjust = TestSupport.recordAdjust();
        RewardedApp app = TestSupport.installAndStartApp();
        assertTrue(PrefsUtil.getLong(app, "timeMillis") > 0);
        assertEquals("http://127.0.0.1:18480", ConfigurationModel.getConfig().getProject().getBaseUrl());
        assertTrue(logs("SensorsData").contains(
                "start http://127.0.0.1:18480/sa flushBulkSize=50 flushInterval=15000 gzip=true"));
        assertEquals("abc123def456", adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, adjust.config.environment);
        // setup runs create, start and resume, so after pause Adjust must have seen exactly init,
        // onResume and onPause.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertEquals(Arrays.asList("init", "onResume", "onPause"), adjust.calls);

        // The advertising id is read in the background, so the test waits until it is stored
        // before matching it in the Unity message and in the tracked event.
        await(() -> !PrefsUtil.getString(app, "googleAdvertisement").isEmpty());
        String adId = PrefsUtil.getString(app, "googleAdvertisement");
        await(() -> logs("Unity").contains("UnitySendMessage SDKCallbackManager sdkIDs {\"idfa\":\"" + adId + "\"}"));
        EventReporter.getInstance().trackEvent("level_start", null);
        assertTrue(logs("SensorsData").contains("track level_start {\"$gaid\":\"" + adId + "\"}"));
    }

    @Test
    public void secondStartKeepsTheFirstLaunchTime() {
        RewardedApp app = TestSupport.installAndStartApp();
        // A known value replaces the stored time, so an onCreate that wrote the time again would
        // show a different number.
        PrefsUtil.putLong(app, "timeMillis", 1234L);
        app.onCreate();
        assertEquals(1234L, PrefsUtil.getLong(app, "timeMillis"));
    }
}
