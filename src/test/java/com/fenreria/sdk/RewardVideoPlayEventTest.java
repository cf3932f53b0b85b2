/*
 * Checks a RewardVideoPlayEvent's JSON: it has fixed module and event names, and an eventMs taken
 * at construction that must fall between the times read before and after. The data field must hold
 * the four constructor values as a JSON string, which is compared after parsing so key order does
 * not matter.
 */
package com.fenreria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** Job 17: the tracking event's JSON. */
public class RewardVideoPlayEventTest {

    @Test
    public void jsonCarriesModuleEventTimeAndTheFourFieldsAsData() {
        long before = System.currentTimeMillis();
        JsonObject json = new RewardVideoPlayEvent(true, "home", "shop", "s-1").toJsonObject().getAsJsonObject();
        assertEquals("adflysdk_rewarded_video", json.get("module").getAsString());
        assertEquals("rewardVideoPlay", json.get("event").getAsString());
        long eventMs = json.get("eventMs").getAsLong();
        assertTrue(eventMs >= before && eventMs <= System.currentTimeMillis());
        assertEquals(JsonParser.parseString("{\"cached\":true,\"source\":\"home\",\"place\":\"shop\",\"sid\":\"s-1\"}"),
                JsonParser.parseString(json.get("data").getAsString()));
    }
}
