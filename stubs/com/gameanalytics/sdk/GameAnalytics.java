// Stand-in for the GameAnalytics SDK (not served): events are dropped until initialize, then logged under the tag "GameAnalytics" as the SDK would send them.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";
    private static boolean initialized;

    public static void setEnabledInfoLog(boolean enabled) {
        Log.i(TAG, "setEnabledInfoLog " + enabled);
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        Log.i(TAG, "setEnabledVerboseLog " + enabled);
    }

    public static void configureAvailableResourceCurrencies(String... currencies) {
        Log.i(TAG, "currencies " + Arrays.toString(currencies));
    }

    public static void configureAvailableResourceItemTypes(String... itemTypes) {
        Log.i(TAG, "itemTypes " + Arrays.toString(itemTypes));
    }

    public static void configureAutoDetectAppVersion(boolean detect) {
        Log.i(TAG, "autoDetectAppVersion " + detect);
    }

    /**
     * Unlike the real SDK, which uses the secret key to sign the requests it sends, this stub
     * ignores it and never checks either key.
     */
    public static void initialize(Activity activity, String gameKey, String secretKey) {
        initialized = true;
        Log.i(TAG, "initialize " + gameKey);
    }

    public static void addDesignEvent(String eventId) {
        send("design " + eventId);
    }

    public static void addDesignEvent(String eventId, Map<String, Object> fields) {
        send("design " + eventId + " " + fields);
    }

    public static void addResourceEvent(GAResourceFlowType flowType, String currency, float amount,
                                        String itemType, String itemId) {
        // Unlike the real SDK, this stub does not check the currency or item type against the
        // lists configured above, so no event is rejected.
        send("resource " + flowType + " " + currency + " " + amount + " " + itemType + " " + itemId);
    }

    public static void addProgressionEvent(GAProgressionStatus status, String progression01,
                                           String progression02, String progression03, double score) {
        send("progression " + status + " " + progression01 + ":" + progression02 + ":" + progression03
                + " " + score);
    }

    public static void addAdEvent(GAAdAction action, GAAdType adType, String sdkName, String placement) {
        send("ad " + action + " " + adType + " " + sdkName + " " + placement);
    }

    public static void addImpressionMaxEvent(String version, JSONObject impressionData) {
        send("impression max " + version + " " + impressionData);
    }

    private static void send(String event) {
        if (initialized) {
            Log.i(TAG, event);
        }
    }
}
