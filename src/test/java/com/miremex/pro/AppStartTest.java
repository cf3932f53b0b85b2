package com.miremex.pro;

import static com.miremex.pro.TestSupport.await;
import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics.EventReporter;
import app.util.PrefsUtil;

import com.miremex.pro.model.ConfigurationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsConfigurationStartsSdksAndSendsTheAdId() throws Exception {
        RewardedApp app = (RewardedApp) RuntimeEnvironment.getApplication();
        assertTrue(PrefsUtil.getLong(app, "timeMillis") > 0);
        assertEquals("http://127.0.0.1:18480", ConfigurationModel.getConfig().getProject().getBaseUrl());
        assertTrue(logs("SensorsData").contains(
                "start http://127.0.0.1:18480/sa flushBulkSize=50 flushInterval=15000 gzip=true"));
        assertTrue(logs("Adjust").get(0).contains("Production mode"));

        await(() -> !PrefsUtil.getString(app, "googleAdvertisement").isEmpty());
        String adId = PrefsUtil.getString(app, "googleAdvertisement");
        await(() -> logs("Unity").contains("UnitySendMessage SDKCallbackManager sdkIDs {\"idfa\":\"" + adId + "\"}"));
        EventReporter.getInstance().trackEvent("level_start", null);
        assertTrue(logs("SensorsData").contains("track level_start {\"$gaid\":\"" + adId + "\"}"));
    }

    @Test
    public void secondStartKeepsTheFirstLaunchTime() {
        RewardedApp app = (RewardedApp) RuntimeEnvironment.getApplication();
        PrefsUtil.putLong(app, "timeMillis", 1234L);
        app.onCreate();
        assertEquals(1234L, PrefsUtil.getLong(app, "timeMillis"));
    }
}
