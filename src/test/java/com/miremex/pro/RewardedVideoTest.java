/*
 * Plays rewarded video through FouraceBridge on a Cocos host activity. No ad is ready before the
 * activity resumes. A shown ad sends play start, reward and closed to the engine in that order,
 * and another placement is ready right after. Request, impression and complete events reach
 * SensorsData once each across two shows. An ad shown while an interstitial is up closes without a
 * reward and is loaded again.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.cocos;
import static com.miremex.pro.TestSupport.idle;
import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miremex.pro.activity.cocos.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Test
    public void rewardedVideoPlaysRewardsReloadsAndCountsItsEventsOncePerInstall() {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).create();
        // Only created, not yet started or resumed, so no ad is ready.
        assertFalse(FouraceBridge.rewardADReady("shop"));
        host.start().resume();
        idle();
        assertTrue(FouraceBridge.rewardADReady("shop"));

        FouraceBridge.showRewardAD("shop");
        idle();
        // eventCallback scripts are left out so that only the ad callbacks are compared.
        List<String> shown = cocos().stream().filter(s -> !s.contains("eventCallback")).collect(Collectors.toList());
        assertEquals(Arrays.asList("cc.SDKCallbackManager.onRewardedVideoAdPlayStart(\"shop\")",
                "cc.SDKCallbackManager.onReward(\"shop\")",
                "cc.SDKCallbackManager.onRewardedVideoAdClosed(\"shop\")"), shown);

        assertTrue(FouraceBridge.rewardADReady("revive"));
        FouraceBridge.showRewardAD("revive");
        idle();
        assertTrue(cocos().contains("cc.SDKCallbackManager.onReward(\"revive\")"));
        // Two ads were shown yet each event is counted once, which is what once per install means
        // here.
        for (String event : new String[]{"ad_reward_request", "ad_reward_imp", "ad_reward_complete"}) {
            assertEquals(event, 1, logs("SensorsData").stream().filter(m -> m.startsWith("track " + event + " ")).count());
        }

        // An ad that fails to show, here behind an interstitial, closes for the game and loads anew.
        FouraceBridge.showInterstitialAd("level_end");
        FouraceBridge.showRewardAD("gift");
        idle();
        assertFalse(cocos().contains("cc.SDKCallbackManager.onReward(\"gift\")"));
        assertTrue(cocos().contains("cc.SDKCallbackManager.onRewardedVideoAdClosed(\"gift\")"));
        assertTrue(FouraceBridge.rewardADReady("gift"));
    }
}
