// Stand-in for the SensorsData SDK options (no served version has enableGzip).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    int flushBulkSize;
    int flushInterval;
    boolean gzip;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Nothing is tracked by itself here.
     */
    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    /**
     * No crash is caught here.
     */
    public SAConfigOptions enableTrackAppCrash() {
        return this;
    }

    public SAConfigOptions enableLog(boolean enabled) {
        return this;
    }

    public SAConfigOptions setFlushBulkSize(int size) {
        flushBulkSize = size;
        return this;
    }

    public SAConfigOptions setFlushInterval(int intervalMillis) {
        flushInterval = intervalMillis;
        return this;
    }

    public SAConfigOptions enableGzip(boolean enabled) {
        gzip = enabled;
        return this;
    }
}
