/*
 * Checks TaichiTool's Firebase revenue events by reading the FirebaseAnalytics log, where each
 * message is an event name followed by its parameters. The steps run in order and share state, so
 * each assertion sees the events of all the steps before it.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.logs;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.util.PrefsUtil;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: ad revenue to Firebase. */
@RunWith(RobolectricTestRunner.class)
public class TaichiToolTest {

    /**
     * Keeps the text before each message's first space, which is the event name.
     */
    private static List<String> firebaseEvents() {
        return logs("FirebaseAnalytics").stream().map(m -> m.substring(0, m.indexOf(' '))).collect(Collectors.toList());
    }

    @Test
    public void revenueIsReportedPerImpressionBufferedToACentAndCheckedAgainstTheDaysThresholds() {
        Application app = RuntimeEnvironment.getApplication();
        RewardedApp.thresholds = "{\"top50\":0.01,\"top40\":0.02,\"top30\":0.03,\"top20\":0.04,\"top10\":0.05}";
        TaichiTool taichi = TaichiTool.getInstance();

        taichi.reportImpression(new MaxAd("video-unit", MaxAdFormat.REWARDED, 0.006));
        assertEquals("Ad_Impression_Revenue {adFormat=Rewarded, adNetwork=AppLovin, currency=USD, value=0.006}",
                logs("FirebaseAnalytics").get(0));

        taichi.reportTotal(0.006);
        taichi.reportTotal(0.006);
        taichi.reportTotal(0.006);
        // The three 0.006 reports add up to 0.018, past one cent but short of two, so exactly one
        // cent event is expected.
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "Total_Ads_Revenue_001"), firebaseEvents());

        taichi.reportThreshold(0.015);
        taichi.reportThreshold(0.03);
        // Threshold reports accumulate: 0.015 crosses top50 (0.01), then the running 0.045 crosses
        // top40, top30 and top20 (0.04) but not top10 (0.05).
        assertEquals(Arrays.asList("Ad_Impression_Revenue", "Total_Ads_Revenue_001", "AdLTV_OneDay_Top50Percent",
                "AdLTV_OneDay_Top40Percent", "AdLTV_OneDay_Top30Percent", "AdLTV_OneDay_Top20Percent"), firebaseEvents());

        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        PrefsUtil.putLong(app, "onedaystart", yesterday - 1000);
        PrefsUtil.putLong(app, "onedayend", yesterday);
        // The stored one-day window ended a day ago, and now 0.015 alone again crosses only top50,
        // so the day's total has started over.
        taichi.reportThreshold(0.015);
        assertEquals("AdLTV_OneDay_Top50Percent", firebaseEvents().get(6));
        assertEquals(7, firebaseEvents().size());
    }
}
