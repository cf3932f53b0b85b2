/*
 * Feeds Adjust attribution changes to the listener the app set on its AdjustConfig and checks two
 * outputs. One is an eventCallback script sent to the Cocos engine with the attribution fields.
 * The other is an adjust event in SensorsData, whose $media_source is organic for an organic
 * network and the network name otherwise. A null attribution tells the engine false through
 * onStuffTurnChanged.
 */
package com.miremex.pro;

import static com.miremex.pro.TestSupport.cocos;
import static com.miremex.pro.TestSupport.idle;
import static com.miremex.pro.TestSupport.logs;
import static com.miremex.pro.TestSupport.startCocosHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** Job 13: attribution from Adjust. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AttributionTest {

    private OnAttributionChangedListener listener;

    @Before
    public void startAdjust() {
        // Recording starts before the app so that the config handed to Adjust, and with it the
        // listener, is captured.
        TestSupport.AdjustRecord adjust = TestSupport.recordAdjust();
        TestSupport.installAndStartApp();
        startCocosHost();
        listener = adjust.config.onAttributionChangedListener;
    }

    /**
     * Takes the last eventCallback script sent to the engine, cuts off the call wrapper with its
     * closing quote and bracket, and unescapes the inner quotes to recover the JSON argument;
     * cc.SDKCallbackManager.eventCallback("{\"a\":1}") yields {"a":1}.
     */
    private static JSONObject lastEventCallback() throws Exception {
        String script = cocos().stream().filter(s -> s.startsWith("cc.SDKCallbackManager.eventCallback("))
                .reduce((first, second) -> second).get();
        String quoted = script.substring("cc.SDKCallbackManager.eventCallback(\"".length(), script.length() - 2);
        return new JSONObject(quoted.replace("\\\"", "\""));
    }

    @Test
    public void attributionReachesTheEngineAndAnOrganicNetworkIsReportedAsOrganic() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic Search";
        attribution.campaign = "spring";
        attribution.adgroup = "group-1";
        attribution.creative = "banner-a";
        // A NaN cost is sent as 0.0. A network named Organic Search is reported to SensorsData as
        // organic, while the engine still gets the raw network name.
        attribution.costAmount = Double.NaN;
        attribution.costCurrency = "USD";
        listener.onAttributionChanged(attribution);
        idle();

        JSONObject sent = lastEventCallback();
        assertEquals("Organic Search", sent.getString("channel"));
        assertEquals("spring", sent.getString("campaign_name"));
        assertEquals("group-1", sent.getString("adgroup_name"));
        assertEquals("banner-a", sent.getString("creative_name"));
        assertEquals("0.0", sent.getString("ad_cost"));
        assertEquals("USD", sent.getString("ad_cost_currency"));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track adjust ")
                && m.contains("\"$media_source\":\"organic\"")));
    }

    @Test
    public void aPaidNetworkKeepsItsNameAndNoAttributionTellsTheEngineFalse() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Facebook Installs";
        attribution.costAmount = 0.42;
        listener.onAttributionChanged(attribution);
        // The null attribution comes after the paid one and sends no eventCallback, so the last
        // eventCallback still holds the cost 0.42.
        listener.onAttributionChanged(null);
        idle();

        assertEquals("0.42", lastEventCallback().getString("ad_cost"));
        assertTrue(logs("SensorsData").stream().anyMatch(m -> m.startsWith("track adjust ")
                && m.contains("\"$media_source\":\"Facebook Installs\"")));
        assertTrue(cocos().contains("cc.SDKCallbackManager.onStuffTurnChanged(\"false\")"));
    }
}
