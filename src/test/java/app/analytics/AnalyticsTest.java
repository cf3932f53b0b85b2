/*
 * Checks two analytics paths in the Robolectric-hosted game. Ad events fed to AdEventTracker must
 * produce new-user milestone design events in GameAnalytics. Events the game logs through
 * FouraceBridge must reach SensorsData, GameAnalytics and Firebase. Every test starts a Cocos host
 * and calls gameInitPlugin first, then reads what each analytics tag logged through
 * TestSupport.logs.
 */
package app.analytics;

import static com.miremex.pro.TestSupport.logs;
import static com.miremex.pro.TestSupport.startCocosHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.PrefsUtil;

import com.miremex.pro.FouraceBridge;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 and 11: new-user milestones and the game's own events. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Runs before each test, so every event below is sent after gameInitPlugin.
     */
    @Before
    public void startGame() {
        startCocosHost();
        FouraceBridge.gameInitPlugin();
    }

    /**
     * Keeps only GameAnalytics design events whose name starts with nuser_in24h_ and strips that
     * prefix in logged order, so "design nuser_in24h_ad_imp1" becomes "ad_imp1".
     */
    private static List<String> milestones() {
        return logs("GameAnalytics").stream().filter(m -> m.startsWith("design nuser_in24h_"))
                .map(m -> m.substring("design nuser_in24h_".length())).collect(Collectors.toList());
    }

    /**
     * The expected list shows the counting. The first reward_imp gives ad_imp1 and reward_imp1.
     * The four inter_show raise the shared impression count to 5, which gives ad_imp5, while
     * counts 2 to 4 give nothing. The rewarded click gives ad_click1 and reward_click1, and the
     * interstitial click, the second ad click, gives none.
     */
    @Test
    public void milestonesCountRewardedAndInterstitialTogetherAtTheListedCountsOnly() {
        AdEventTracker tracker = AdEventTracker.getInstance();
        tracker.trackAdEvent("reward_imp", "shop", null);
        for (int i = 0; i < 4; i++) {
            tracker.trackAdEvent("inter_show", "level_end", null);
        }
        tracker.trackAdEvent("reward_click", "shop", null);
        tracker.trackAdEvent("inter_click", "level_end", null);
        tracker.trackAdEvent("reward_complete", "shop", null);
        assertEquals(Arrays.asList("ad_imp1", "reward_imp1", "ad_imp5", "ad_click1", "reward_click1",
                "reward_complete1"), milestones());
    }

    @Test
    public void noMilestoneOnceADayHasPassed() {
        // Moves the stored first-launch time 25 hours back, past the 24 hours the milestone names
        // refer to, so events that gave milestones in the test above give none here.
        PrefsUtil.putLong(RuntimeEnvironment.getApplication(), "timeMillis",
                System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        AdEventTracker.getInstance().trackAdEvent("reward_imp", "shop", null);
        AdEventTracker.getInstance().trackAdEvent("reward_complete", "shop", null);
        assertTrue(milestones().isEmpty());
    }

    @Test
    public void gameEventsReachSensorsGameAnalyticsAndFirebase() {
        // Three bridge entry points: a bare name, a name with a JSON object of params, and a name
        // with one status value, which SensorsData receives as a param keyed by the event name
        // ("level":"3").
        FouraceBridge.logEvent("tutorial_done");
        FouraceBridge.logEventNormal("shop", "{\"item\":\"sword\"}");
        FouraceBridge.logEventStatus("level", "3");
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track tutorial_done ")));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track shop ") && m.contains("\"item\":\"sword\"")));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track level ") && m.contains("\"level\":\"3\"")));
        // GameAnalytics design ids join the name to each param as key_value, or to the status
        // value, with a colon: shop with item=sword becomes shop:item_sword.
        assertTrue(logs("GameAnalytics").containsAll(Arrays.asList("design tutorial_done",
                "design shop:item_sword {item=sword}", "design level:3")));
        // Firebase gets the bare event with an empty parameter set.
        assertTrue(logs("FirebaseAnalytics").contains("tutorial_done {}"));
    }

    @Test
    public void resourceAndProgressionParamsBecomeTheirOwnGameAnalyticsEvents() {
        // A Resource event becomes a GameAnalytics resource event: flowType source maps to Source
        // and spend to Sink. The amount is read as a number whether sent as 10 or as "4", and is
        // logged as 10.0 and 4.0.
        FouraceBridge.logEventNormal("Resource", "{\"flowType\":\"source\",\"currency\":\"coin\",\"amount\":10,"
                + "\"itemType\":\"gameReward\",\"itemId\":\"chest\"}");
        FouraceBridge.logEventNormal("Resource", "{\"flowType\":\"spend\",\"currency\":\"coin\",\"amount\":\"4\","
                + "\"itemType\":\"IAP\",\"itemId\":\"skin\"}");
        // A Progression event becomes a progression event: success maps to Complete, progression01
        // and progression02 join as world1:level3:, and the score "120" is logged as 120.0.
        FouraceBridge.logEventNormal("Progression", "{\"progressionStatus\":\"success\",\"progression01\":\"world1\","
                + "\"progression02\":\"level3\",\"score\":\"120\"}");
        assertTrue(logs("GameAnalytics").containsAll(Arrays.asList("resource Source coin 10.0 gameReward chest",
                "resource Sink coin 4.0 IAP skin", "progression Complete world1:level3: 120.0")));
    }

    @Test
    public void engineInfoAndBadJsonAreNotSent() {
        // engine_info is dropped by its name and a body that is not valid JSON is dropped as well,
        // so neither reaches SensorsData or GameAnalytics.
        FouraceBridge.logEventNormal("engine_info", "{\"fps\":\"60\"}");
        FouraceBridge.logEventNormal("broken", "{not json");
        assertFalse(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track engine_info") || m.startsWith("track broken")));
        assertFalse(logs("GameAnalytics").stream().anyMatch(m -> m.contains("engine_info") || m.contains("broken")));
    }
}
