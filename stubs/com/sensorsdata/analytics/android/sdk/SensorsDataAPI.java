// Stand-in for the SensorsData SDK: events are dropped before start, then logged under the tag "SensorsData" with the super properties merged in, as they would be sent to the server.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class SensorsDataAPI {
    private static final String TAG = "SensorsData";
    private static final SensorsDataAPI instance = new SensorsDataAPI();

    private SAConfigOptions options;
    private String distinctId;
    private final JSONObject superProperties = new JSONObject();
    private final Map<String, Long> timers = new HashMap<>();

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance.options = options;
        if (instance.distinctId == null) {
            // The id here is new on each run, while the SDK keeps its anonymous id across app
            // restarts.
            instance.distinctId = UUID.randomUUID().toString();
        }
        Log.i(TAG, "start " + options.serverUrl + " flushBulkSize=" + options.flushBulkSize
                + " flushInterval=" + options.flushInterval + " gzip=" + options.gzip);
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void enableLog(boolean enabled) {
        Log.i(TAG, "enableLog " + enabled);
    }

    /**
     * Super properties live only in this object's memory here, while the SDK stores them so they
     * last across app restarts.
     */
    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(properties, superProperties);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        if (options == null) {
            return;
        }
        JSONObject sent = new JSONObject();
        merge(superProperties, sent);
        merge(properties, sent);
        Log.i(TAG, "track " + eventName + " " + sent);
    }

    public synchronized void trackTimerStart(String eventName) {
        timers.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * Tracks the event with event_duration, the seconds since its timer started.
     */
    public synchronized void trackTimerEnd(String eventName) {
        Long start = timers.remove(eventName);
        JSONObject properties = new JSONObject();
        if (start != null) {
            put(properties, "event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        }
        track(eventName, properties);
    }

    /**
     * The SDK records an installation event only once per install, but this stub tracks it again
     * on every call.
     */
    public void trackInstallation(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    public void trackAppInstall() {
        track("$AppInstall");
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(to, key, from.opt(key));
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
    }
}
